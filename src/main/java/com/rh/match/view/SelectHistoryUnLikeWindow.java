package com.rh.match.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.R;
import com.rh.match.ShopDesActivity;

import java.util.ArrayList;

/**
 * Bar that Main2Activity opens when the top card is pulled down and held: the goods last swiped
 * left (settings "al_left_five", newest first, {goods_id, goods_pic_url}), each opening its
 * detail, and the button main2_close_fragmeng_top, which goes to the caller's listener to put
 * the card back. It takes no focus, so the held card can still be swiped away.
 */
public class SelectHistoryUnLikeWindow extends BottomPopupWindow {

    public SelectHistoryUnLikeWindow(final Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popup_select_history_unlike, itemsOnClick, null,
                R.id.main2_close_fragmeng_top);
        LinearLayout list = (LinearLayout) getContentView().findViewById(R.id.history_unlike_goods);
        String json = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("al_left_five", "");
        ArrayList rows = json.isEmpty() ? new ArrayList() : new Gson().fromJson(json, ArrayList.class);
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        for (Object o : rows) {
            final LinkedTreeMap row = (LinkedTreeMap) o;
            ImageView img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 8, size / 8, size / 8, size / 8);
            list.addView(img, lp);
            Glide.with(context).load("" + row.get("goods_pic_url")).asBitmap().into(img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    context.startActivity(new Intent(context, ShopDesActivity.class)
                            .putExtra("goodsId", (int) Double.parseDouble("" + row.get("goods_id")))
                            .putExtra("pic_url", "" + row.get("goods_pic_url")));
                }
            });
        }
        list.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
