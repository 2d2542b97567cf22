/*
 * Fills in a tile of liked items. It loads cover_pic into a rounded image and shows the
 * ll_is_out_shop_meng_ban overlay only when status is 5. The selected flag shows or hides both the
 * check icon and the ll_meng_ban overlay.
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

public class ShowAllTypeAdapter extends BaseAdapter {
	private BaseActivity activity;
	private MyData data;

	public ShowAllTypeAdapter(BaseActivity a,MyData data) {
		super(a, R.layout.item_all_type_like_item, data);
		activity = a;
		this.data=data;
	}

	@Override
	protected void display(int position, View view, MyRow item) {
		XCRoundRectImageView ig=(XCRoundRectImageView) view.findViewById(R.id.img_my_like);
		Glide.with(activity).load(item.getString("cover_pic")).asBitmap().into(ig);
		// Both branches treat the selection the same way. Status only decides the extra overlay,
		// so a status-5 item that is selected shows both overlays.
		if(item.getInt("status")==5){
			view.findViewById(R.id.ll_is_out_shop_meng_ban).setVisibility(View.VISIBLE);
			if(item.getBoolean("selected")){
				view.findViewById(R.id.duigou_icon).setVisibility(View.VISIBLE);
				view.findViewById(R.id.ll_meng_ban).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.duigou_icon).setVisibility(View.GONE);
				view.findViewById(R.id.ll_meng_ban).setVisibility(View.GONE);
			}
		}else{
			view.findViewById(R.id.ll_is_out_shop_meng_ban).setVisibility(View.GONE);
			if(item.getBoolean("selected")){
				view.findViewById(R.id.duigou_icon).setVisibility(View.VISIBLE);
				view.findViewById(R.id.ll_meng_ban).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.duigou_icon).setVisibility(View.GONE);
				view.findViewById(R.id.ll_meng_ban).setVisibility(View.GONE);
			}
		}
		
	}

}
