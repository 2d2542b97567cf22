/*
 * Binds each liked member item to a rounded cover image from "cover_pic" and shows an overlay
 * layer only when status is 5. The layout differs from MyLikeAdapter, and the binding steps are
 * the same.
 */
package com.rh.match.adapter;

import android.view.View;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.rh.match.R;
import com.rh.match.view.XCRoundRectImageView;

public class MyLikeMemberAdapter extends BaseAdapter {
	private BaseActivity activity;
	public MyLikeMemberAdapter(BaseActivity activity, MyData data) {
		super(activity, R.layout.item_my_like_member, data);
		this.activity = activity;
	}

	@Override
	protected void display(int position, View v, MyRow o) {
		XCRoundRectImageView ig = (XCRoundRectImageView) v.findViewById(R.id.img_my_like);
		Glide.with(activity).load(o.getString("cover_pic")).asBitmap().into(ig);
		// Setting GONE in the else branch clears an overlay left on a recycled view.
		if (o.getInt("status") == 5) {
			v.findViewById(R.id.ll_is_out_shop_meng_ban).setVisibility(View.VISIBLE);
		}else {
			v.findViewById(R.id.ll_is_out_shop_meng_ban).setVisibility(View.GONE);
		}
	}
}
