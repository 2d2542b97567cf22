/*
 * Shows a grid of goods by cover_pic; a tap logs two analytics events and opens the goods detail
 * screen, and status 5 lays a cover over the item.
 */
package com.rh.match.adapter;

import android.content.Intent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.rh.match.R;
import com.rh.match.ShopDesActivity;
import com.rh.match.view.XCRoundRectImageView;
import com.umeng.analytics.MobclickAgent;

public class MemberCenterMyMatchAdapter  extends BaseAdapter {

    private BaseActivity activity;
    private MyData data;

    public MemberCenterMyMatchAdapter(BaseActivity context, MyData data){
        super(context, R.layout.item_my_like, data);
        this.activity = context;
        this.data = data;
    }

    @Override
    protected void display(int position, View v, final MyRow o) {
        XCRoundRectImageView ig = (XCRoundRectImageView) v.findViewById(R.id.img_my_like);
        Glide.with(activity).load(o.getString("cover_pic")).asBitmap().into(ig);

        // A fresh listener on each bind captures this row's o, so a recycled view opens the goods
        // it now shows.
        v.findViewById(R.id.fl_gv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "ClickOtherMatch");
                MobclickAgent.onEvent(activity, "ClickOthersLikeDetail");
                // goodsId is parsed from the string form of id; a value that is not a plain
                // integer string makes parseInt throw.
                activity.startActivity(new Intent(activity, ShopDesActivity.class).putExtra("pic_url", o.getString("cover_pic"))
                        .putExtra("goodsId", Integer.parseInt(o.get("id") + "")));
            }
        });
        // Other statuses hide the cover explicitly so a recycled view does not keep it.
        if ( o.getInt("status") == 5) {
            v.findViewById(R.id.ll_is_out_shop_meng_ban).setVisibility(View.VISIBLE);
            XCRoundRectImageView im= (XCRoundRectImageView) v.findViewById(R.id.img_meng_ban);
        } else {
            v.findViewById(R.id.ll_is_out_shop_meng_ban).setVisibility(View.GONE);
        }
    }



}
