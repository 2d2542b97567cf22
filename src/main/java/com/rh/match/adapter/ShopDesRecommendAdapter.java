/*
 * Fills in a recommended-user row in the same way as the matched-user list: a circular avatar, the
 * nickname (masked when it is a mobile number), the Match score, and a follow button styled by
 * type. Type 1 is white-on-red add-follow, 2 is gray following and 3 is gray mutual. The only
 * difference is that this layout's button id is tv_follow_status_recommend, and the type and id
 * tag goes there.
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

public class ShopDesRecommendAdapter extends BaseAdapter {
	private BaseActivity activity;
	private MyData data;

	public ShopDesRecommendAdapter(BaseActivity a, MyData data) {
		super(a, R.layout.item_shop_des_user_recommend, data);
		activity = a;
		this.data = data;
	}

	@Override
	protected void display(int position, View view, com.clubank.util.MyRow item) {
		Glide.with(activity).load(item.getString("avatar_url")).asBitmap().into((CircleImageView)view.findViewById(R.id.headimg));
		// For an 11-digit mobile nickname the middle four digits are replaced by asterisks, so
		// 12345678901 becomes 123****8901. Nicknames shorter than 11 characters would make
		// substring(7, 11) throw.
		if(PhoneAuthUtils.isMobileNO(item.getString("nickname"))){
			setEText(R.id.matchusername,item.getString("nickname").substring(0, 3)+"****"+item.getString("nickname").substring(7, 11));
		}else{
			setEText(R.id.matchusername, item.getString("nickname"));
		}
		setEText(view, R.id.matchvalue, "Match值:    "+item.getString("match_score"));
		
		// Any type outside 1 to 3 leaves the button as it was.
		if(item.getInt("type")==1){
			setEText(view,R.id.tv_follow_status_recommend,"  加关注  ");
			((TextView)view.findViewById(R.id.tv_follow_status_recommend)).setTextColor(activity.getResources().getColor(R.color.white));
			view.findViewById(R.id.tv_follow_status_recommend).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.red_radio_btn));
			
		}else if(item.getInt("type")==2){
			setEText(view,R.id.tv_follow_status_recommend,"  已关注  ");
			((TextView)view.findViewById(R.id.tv_follow_status_recommend)).setTextColor(activity.getResources().getColor(R.color.gray_match));
			view.findViewById(R.id.tv_follow_status_recommend).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.buy_no_rent_black_new));
		}else if(item.getInt("type")==3){
			setEText(view,R.id.tv_follow_status_recommend,"互相关注");
			((TextView)view.findViewById(R.id.tv_follow_status_recommend)).setTextColor(activity.getResources().getColor(R.color.gray_match));
			view.findViewById(R.id.tv_follow_status_recommend).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.buy_no_rent_black_new));
		}
		
		// The click handler can read the type to tell follow from unfollow and the id to know
		// which user to act on.
		MyRow row = new MyRow();
		row.put("type", item.getInt("type"));
		row.put("id", item.getInt("id"));
		view.findViewById(R.id.tv_follow_status_recommend).setTag(row);
	}

}
