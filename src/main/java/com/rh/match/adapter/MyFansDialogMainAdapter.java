/*
 * Binds rows of a dialog's user list: avatar, masked or plain nickname, match score, and a follow
 * button whose text, color and background follow the type code. The follow button is tagged with a
 * MyRow of type and id, and the head-image container is tagged with the id alone.
 */
package com.rh.match.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.rh.match.R;
import com.rh.match.utils.PhoneAuthUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyFansDialogMainAdapter extends BaseAdapter {
	private MyData data;
	private Context context;

	public MyFansDialogMainAdapter(BaseActivity activity, MyData data) {
		super(activity, R.layout.item_shop_des_user_match_main, data);
		this.context = activity;
		this.data = data;
	}

	@Override
	protected void display(int position, View v, MyRow o) {
		// The avatar URL is loaded with no presence check and no catch around the load.
		Glide.with(context).load(o.getString("avatar_url")).asBitmap().into((CircleImageView) v.findViewById(R.id.headimg));
		// An 11-character mobile-number nickname keeps its first three and last four characters
		// around ****.
		if (PhoneAuthUtils.isMobileNO(o.getString("nickname"))) {
			setEText(R.id.matchusername,o.getString("nickname").substring(0, 3)+
					"****"+o.getString("nickname").substring(7, 11));
		}else {
			setEText(R.id.matchusername,o.getString("nickname"));
		}
		setEText(v, R.id.matchvalue, "Match值:    " + o.getString("match_score"));
		
		// type is read as a double and compared with 1, 2 and 3, while the tag stores it through
		// getInt. Type 3 here uses the red mutual style; other values keep the recycled styling.
		if (o.getDouble("type") == 1) {
			setEText(v,R.id.tv_follow_status,"  加关注  ");
			((TextView)v.findViewById(R.id.tv_follow_status)).setTextColor(context.getResources().getColor(R.color.white));
			v.findViewById(R.id.tv_follow_status).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_radio_btn));
		}else if (o.getDouble("type") == 2) {
			setEText(v,R.id.tv_follow_status,"  已关注  ");
			((TextView)v.findViewById(R.id.tv_follow_status)).setTextColor(context.getResources().getColor(R.color.black_match));
			v.findViewById(R.id.tv_follow_status).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.buy_no_rent_black));
		}else if (o.getDouble("type") == 3) {
			setEText(v,R.id.tv_follow_status,"互相关注");
			((TextView)v.findViewById(R.id.tv_follow_status)).setTextColor(context.getResources().getColor(R.color.my_red));
			v.findViewById(R.id.tv_follow_status).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_radio_btn_reant));
		}
		MyRow row = new MyRow();
		row.put("type", o.getInt("type"));
		row.put("id",o.getInt("id"));
		v.findViewById(R.id.tv_follow_status).setTag(row);
		// The id is stored as a boxed Integer tag, separate from the MyRow tag on the follow
		// button.
		v.findViewById(R.id.ll_dialog_head_img).setTag(o.getInt("id"));
	}
}
