/*
 * Fills in an address-book contact who is also a user. It shows the nickname (masked when it is a
 * mobile number), the contact name and the avatar or a default head icon. A follow button is
 * styled by type: 1 is white-on-red add-follow, 2 is black already-following, 3 is red
 * mutual-follow with its own background. The button's tag carries the type and id.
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

public class TongXunLuMatchListAdapter extends BaseAdapter {
	private BaseActivity activity;
	private MyData data;

	public TongXunLuMatchListAdapter(BaseActivity a, MyData data) {
		super(a, R.layout.item_my_tongxunlu_match_list, data);
		activity = a;
		this.data = data;
	}

	@Override
	protected void display(int position, View view, com.clubank.util.MyRow item) {
		// A mobile-number nickname keeps its first three and last four characters, so 12345678901
		// becomes 123****8901.
		if(PhoneAuthUtils.isMobileNO(item.getString("nickname"))){
			setEText(R.id.match_nikename,item.getString("nickname").substring(0, 3)+"****"+item.getString("nickname").substring(7, 11));
		}else{
			setEText(R.id.match_nikename, item.getString("nickname"));
		}
		
		setEText(view,R.id.tongxunlu_name,item.getString("name"));
		// The avatar loads only when avatar_url is present, and load errors are ignored so the row
		// still binds. Without one, the default head icon replaces what a recycled row showed.
		if(item.get("avatar_url")!=null){
			try{
				Glide.with(activity).load(item.getString("avatar_url")).asBitmap().into((CircleImageView)view.findViewById(R.id.headimg));
			}catch(Exception e){
				
			}
		}else{
			Glide.with(activity).load(R.mipmap.deft_head_icon).asBitmap().into((CircleImageView)view.findViewById(R.id.headimg));
		}
		// type is compared as a double here but stored in the tag as an int, so a value of 2.0
		// matches case 2 and is tagged as 2. Any other value leaves the button unchanged.
		if(item.getDouble("type")==1){
			setEText(view,R.id.tv_follow_status,"  加关注  ");
			((TextView)view.findViewById(R.id.tv_follow_status)).setTextColor(activity.getResources().getColor(R.color.white));
			view.findViewById(R.id.tv_follow_status).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.red_radio_btn));
			
		}else if(item.getDouble("type")==2){
			setEText(view,R.id.tv_follow_status,"  已关注  ");
			((TextView)view.findViewById(R.id.tv_follow_status)).setTextColor(activity.getResources().getColor(R.color.black_match));
			view.findViewById(R.id.tv_follow_status).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.buy_no_rent_black));
		}else if(item.getDouble("type")==3){
			setEText(view,R.id.tv_follow_status,"互相关注");
			((TextView)view.findViewById(R.id.tv_follow_status)).setTextColor(activity.getResources().getColor(R.color.my_red));
			view.findViewById(R.id.tv_follow_status).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.red_radio_btn_reant));
		}
		// The click handler needs the current type to know which follow action to take and the id
		// to know which user it applies to.
		MyRow row = new MyRow();
		row.put("type", item.getInt("type"));
		row.put("id", item.getInt("id"));
		view.findViewById(R.id.tv_follow_status).setTag(row);
	}

}
