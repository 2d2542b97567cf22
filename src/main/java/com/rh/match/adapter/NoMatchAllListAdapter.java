/*
 * Binds each contact row to a name, an optional round avatar and a check mark drawn with an icon
 * font, whose glyph and colour follow the row's isChecked flag.
 */
package com.rh.match.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.rh.match.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 无穿搭通讯录名单
 */

public class NoMatchAllListAdapter extends BaseAdapter {
	private BaseActivity activity;
	private MyData data;

	public NoMatchAllListAdapter(BaseActivity activity, MyData data) {
		super(activity, R.layout.item_no_match_all_list, data);
		this.activity = activity;
		this.data = data;
	}

	@Override
	protected void display(int position, View v, MyRow o) {
		setEText(v, R.id.tongxunlu_name, o.getString("name"));
		/**
		 * 头像
		 */
		if (o.get("avatar_url") != null) {
			// Glide errors are caught and ignored, so a failing avatar load does not fail the
			// bind; a null avatar_url skips loading altogether.
			try {

				Glide.with(activity).load(o.getString("avatar_url")).
						asBitmap().into(((CircleImageView) v.findViewById(R.id.headimg)));
			} catch (Exception e) {
			}
		}

		/**
		 * 是否已选择
		 */
		final TextView tv_checkstatus_icon_font = (TextView) v.findViewById(R.id.tv_checkstatus_icon_font);
		// The icon font is loaded from assets on every bind; the check and uncheck glyphs come
		// from string resources and render as icons only with this font.
		Typeface font = Typeface.createFromAsset(activity.getAssets(), "iconfont.ttf");
		tv_checkstatus_icon_font.setTypeface(font);
		// Both branches set the colour and the glyph, so a recycled row never keeps the previous
		// check state.
		if (o.getBoolean("isChecked")) {
			tv_checkstatus_icon_font.setTextColor(activity.getResources().getColor(R.color.my_red));
			tv_checkstatus_icon_font.setText(activity.getResources().getString(R.string.check_icon_font));
		} else {
			tv_checkstatus_icon_font.setTextColor(activity.getResources().getColor(R.color.gray));
			tv_checkstatus_icon_font.setText(activity.getResources().getString(R.string.uncheck_icon_font));
		}
	}
}
