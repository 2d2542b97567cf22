package com.rh.match.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rh.match.R;

/**
 * Share window: the poster above two buttons, wx_share_orcle (WeChat Moments) and
 * wx_share_friend (a WeChat friend).
 */
public class SelectSharePlaceWindow extends BottomPopupWindow {
    private Activity context;
    private ImageView postImg;

    public SelectSharePlaceWindow(Activity context, View.OnClickListener itemsOnClick, View grayBg) {
        super(context, R.layout.popup_select_share_place, itemsOnClick, grayBg,
                R.id.wx_share_orcle, R.id.wx_share_friend);
        this.context = context;
        postImg = (ImageView) getContentView().findViewById(R.id.share_post_img);
    }

    /**
     * Shows the poster at this URL; "" clears the one left from the last share.
     */
    public void setPostImg(String url) {
        if (TextUtils.isEmpty(url)) {
            postImg.setImageDrawable(null);
        } else {
            Glide.with(context).load(url).into(postImg);
        }
    }
}
