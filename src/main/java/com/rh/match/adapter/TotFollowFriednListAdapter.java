/*
 * Fills in a friend row. It shows the nickname, masked to its first three and last four characters
 * when it is a mobile number, and loads the avatar from avatar_url or falls back to the default
 * head icon.
 */
package com.rh.match.adapter;

import android.view.View;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.rh.match.R;
import com.rh.match.utils.PhoneAuthUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class TotFollowFriednListAdapter extends BaseAdapter{
	private BaseActivity activity;
	private MyData data;

	public TotFollowFriednListAdapter(BaseActivity a, MyData data) {
		super(a, R.layout.item_my_tot_follow_friend, data);
		activity = a;
		this.data = data;
	}

	@Override
	protected void display(int position, View view, com.clubank.util.MyRow item) {
		// The masking needs an 11-character nickname, so 12345678901 shows as 123****8901.
		if(PhoneAuthUtils.isMobileNO(item.getString("nickname"))){
			setEText(R.id.nike_name,item.getString("nickname").substring(0, 3)+"****"+item.getString("nickname").substring(7, 11));
		}else{
			setEText(R.id.nike_name, item.getString("nickname"));
		}
		// The avatar loads only if avatar_url exists, and Glide errors are ignored.
		// Without one, the default head icon replaces what a recycled row showed.
		if(item.get("avatar_url")!=null){
			try{
				Glide.with(activity).load(item.getString("avatar_url")).asBitmap().into((CircleImageView)view.findViewById(R.id.headimg));
			}catch(Exception e){
				
			}
		}else{
			Glide.with(activity).load(R.mipmap.deft_head_icon).asBitmap().into((CircleImageView)view.findViewById(R.id.headimg));
		}
	}
}
