/*
 * Fills in a matched-user row. It loads the avatar into a circular image, shows the nickname
 * (masked when it is a mobile number) and the Match score, and styles a follow button by type.
 * Type 1 is a white-on-red add-follow button, 2 is gray already-following and 3 is gray
 * mutual-follow. The button's tag carries the type and id for whatever handles the click.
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

public class ShopDesMatchAdapter extends BaseAdapter {
	private BaseActivity activity;
	private MyData data;

	public ShopDesMatchAdapter(BaseActivity a, MyData data) {
		super(a, R.layout.item_shop_des_user_match, data);
		activity = a;
		this.data = data;
	}

	@Override
	protected void display(int position, View view, com.clubank.util.MyRow item) {
		Glide.with(activity).load(item.getString("avatar_url")).asBitmap().into((CircleImageView)view.findViewById(R.id.headimg));
		// When PhoneAuthUtils accepts the nickname as a mobile number, the first three and last
		// four characters are kept, so 12345678901 becomes 123****8901. substring(7, 11) needs at
		// least 11 characters.
		if(PhoneAuthUtils.isMobileNO(item.getString("nickname"))){
			setEText(R.id.matchusername,item.getString("nickname").substring(0, 3)+"****"+item.getString("nickname").substring(7, 11));
		}else{
			setEText(R.id.matchusername, item.getString("nickname"));
		}
		setEText(view, R.id.matchvalue, "Match值:    "+item.getString("match_score"));
		
		// Types other than 1, 2 or 3 leave the button's previous text, color and background.
		if(item.getInt("type")==1){
			setEText(view,R.id.tv_follow_status,"  加关注  ");
			((TextView)view.findViewById(R.id.tv_follow_status)).setTextColor(activity.getResources().getColor(R.color.white));
			view.findViewById(R.id.tv_follow_status).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.red_radio_btn));
			
		}else if(item.getInt("type")==2){
			setEText(view,R.id.tv_follow_status,"  已关注  ");
			((TextView)view.findViewById(R.id.tv_follow_status)).setTextColor(activity.getResources().getColor(R.color.gray_match));
			view.findViewById(R.id.tv_follow_status).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.buy_no_rent_black_new));
		}else if(item.getInt("type")==3){
			setEText(view,R.id.tv_follow_status,"互相关注");
			((TextView)view.findViewById(R.id.tv_follow_status)).setTextColor(activity.getResources().getColor(R.color.gray_match));
			view.findViewById(R.id.tv_follow_status).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.buy_no_rent_black_new));
		}
		
		// A fresh MyRow per bind means the tag always reflects the row now shown, not an earlier
		// occupant of the view.
		MyRow row = new MyRow();
		row.put("type", item.getInt("type"));
		row.put("id", item.getInt("id"));
		view.findViewById(R.id.tv_follow_status).setTag(row);
	}

}
