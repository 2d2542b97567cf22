/*
 * Binds small square cover tiles, sized so four fit across the screen. Each tile opens
 * ShowAllTypeActivity with the adapter-level row passed at construction, not the tapped item's own
 * data. The "from" extra is -1 when that row's id is -1, and 1 otherwise.
 */
package com.rh.match.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.rh.match.R;
import com.rh.match.ShowAllTypeActivity;
import com.rh.match.utils.ScreenUtils;
import com.rh.match.view.XCRoundRectImageView;

class MyLikeSmallAdapter extends BaseAdapter {
	private BaseActivity activity;
	private MyData data;
	private MyRow row;
	
	public MyLikeSmallAdapter(BaseActivity activity, MyData data , MyRow row) {
		super(activity, R.layout.item_my_like_small, data);
		this.activity = activity;
		this.data = data;
		this.row = row;
	}

	@Override
	protected void display(int position, View v, MyRow o) {
		XCRoundRectImageView ig = (XCRoundRectImageView) v.findViewById(R.id.img_my_like);
		// Clears any tag on the image view before Glide targets it, since Glide keeps its own
		// request in the view's tag.
		ig.setTag(null);
		Glide.with(activity).load(o.getString("cover_pic")).asBitmap().into(ig);
		// Subtracts 40dp margins on both sides and three 10dp gaps, then divides by four. On a
		// 1080px screen at density 3 that is (1080 - 240 - 90) / 4 = 187px.
		int itemWidth = (ScreenUtils.getScreenWidth(activity)-ScreenUtils.dp2px(activity, 40f)*2
				-ScreenUtils.dp2px(activity, 10f)*3)/4;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemWidth,itemWidth);
		ig.setLayoutParams(param);
		v.findViewById(R.id.img_my_like).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,ShowAllTypeActivity.class);
				// row's id is read when the tap happens. Both branches send the same DATA bundle
				// and differ only in the "from" extra.
				if (row.getInt("id") == -1) {
					Bundle bundle = new Bundle();
					intent.putExtra("from", -1);
					bundle.putSerializable("DATA", row);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				} else {
					Bundle bundle = new Bundle();
					intent.putExtra("from", 1);
					bundle.putSerializable("DATA", row);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			}
		});
	}
}
