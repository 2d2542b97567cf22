/*
 * Fills in an address-book contact who has no match. It shows the contact name, loads the avatar
 * only when avatar_url is present and tags the tv_request_friend button with the contact's phone
 * number.
 */
package com.rh.match.adapter;

import android.view.View;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.rh.match.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class TongXunLuNoMatchListAdapter extends BaseAdapter {
	private BaseActivity activity;
	private MyData data;

	public TongXunLuNoMatchListAdapter(BaseActivity a, MyData data) {
		super(a, R.layout.item_my_tongxunlu_no_match_list, data);
		activity = a;
		this.data = data;
	}

	@Override
	protected void display(int position, View view, com.clubank.util.MyRow item) {
		setEText(view,R.id.tongxunlu_name,item.getString("name"));
		// Whenever avatar_url is present, the avatar is loaded from it; load errors are ignored.
		if(item.get("avatar_url")!=null){
			try{
				Glide.with(activity).load(item.getString("avatar_url")).asBitmap().into((CircleImageView)view.findViewById(R.id.headimg));
			}catch(Exception e){
				
			}
		}
		// The phone is turned into a String by concatenation, so a missing phone becomes the text
		// "null" rather than a null tag.
		view.findViewById(R.id.tv_request_friend).setTag(""+item.get("phone"));
	}

}
