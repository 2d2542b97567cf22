/*
 * Binds rows of users with a masked or plain nickname, fan and follow counts, a round avatar, and
 * a follow button styled by type. Glide loads here without asBitmap. Every bind tags the button
 * with the row's type and id.
 */
package com.rh.match.adapter;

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

public class MyFlowersAdapter extends BaseAdapter {
	private MyData data;
	private BaseActivity activity;

	public MyFlowersAdapter(BaseActivity activity, MyData data) {
		super(activity, R.layout.item_my_flowers, data);
		this.activity = activity;
		this.data = data;
	}

	@Override
	protected void display(int position, View v, MyRow o) {
		// An 11-character mobile-number nickname keeps its first three and last four characters
		// around ****.
		if (PhoneAuthUtils.isMobileNO(o.getString("nickname"))) {
			setEText(R.id.fansname,o.getString("nickname").substring(0, 3)+
					"****"+o.getString("nickname").substring(7, 11));
		}else {
			setEText(R.id.fansname,o.getString("nickname"));
		}
		
		setEText(v,R.id.fansnumber,"粉丝"+o.getString("fans_count")+"    关注"+o.getString("follow_count"));
		// Load errors are swallowed so the rest of the row is still bound.
		if (o.get("avatar_url") != null) {
			try {
				Glide.with(activity).load(o.getString("avatar_url")).into((CircleImageView)v.findViewById(R.id.headimg));  
			} catch (Exception e) {
			}
		} else {
			// No avatar: the default head icon replaces what a recycled row showed.
			Glide.with(activity).load(R.mipmap.deft_head_icon).into((CircleImageView)v.findViewById(R.id.headimg));
		}
		// Types 1 to 3 choose the label, text color and background. Any other value leaves
		// whatever styling the recycled view carried.
		if (o.getInt("type") == 1) {
			setEText(v,R.id.tv_follow_status,"  加关注  ");
			((TextView)v.findViewById(R.id.tv_follow_status)).setTextColor(activity.getResources().getColor(R.color.white));
			v.findViewById(R.id.tv_follow_status).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.red_radio_btn));
		}else if (o.getInt("type") == 2) {
			setEText(v,R.id.tv_follow_status,"  已关注  ");
			((TextView)v.findViewById(R.id.tv_follow_status)).setTextColor(activity.getResources().getColor(R.color.gray_match));
			v.findViewById(R.id.tv_follow_status).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.buy_no_rent_black_new));
		}else if (o.getInt("type") == 3) {
			setEText(v,R.id.tv_follow_status,"互相关注");
			((TextView)v.findViewById(R.id.tv_follow_status)).setTextColor(activity.getResources().getColor(R.color.gray_match));
			v.findViewById(R.id.tv_follow_status).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.buy_no_rent_black_new));
		}
		// The tag is a fresh MyRow with just type and id, replacing a recycled row's tag on each
		// bind.
		MyRow row = new MyRow();
		row.put("type", o.getInt("type"));
		row.put("id",o.getInt("id"));
		v.findViewById(R.id.tv_follow_status).setTag(row);
	}
}
