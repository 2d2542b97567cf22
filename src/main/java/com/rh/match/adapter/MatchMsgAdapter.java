/*
 * Shows each row's pic_url picture in a rounded image view through Glide; no other field is bound.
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

public class MatchMsgAdapter extends BaseAdapter {


    private BaseActivity activity;
    private MyData data;

    public MatchMsgAdapter(BaseActivity context, MyData data) {
        super(context, R.layout.item_match_msg, data);
        this.activity = context;
        this.data = data;
    }

    @Override
    protected void display(int position, View v, final MyRow o) {
        // Without pic_url the view is left as is, so a recycled item keeps its earlier picture;
        // load exceptions are swallowed.
        if (o.get("pic_url") != null) {
            try {
                Glide.with(activity).load(o.getString("pic_url")).asBitmap().into((XCRoundRectImageView) v.findViewById(R.id.img));
            } catch (Exception e) {
            }
        }

    }
}
