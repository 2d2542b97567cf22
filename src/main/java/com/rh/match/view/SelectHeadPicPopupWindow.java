package com.rh.match.view;

import android.app.Activity;
import android.view.View;

import com.rh.match.R;

/**
 * Avatar menu of EditUserInfoActivity: btn_carme takes a photo, btn_pics picks one from the album.
 */
public class SelectHeadPicPopupWindow extends BottomPopupWindow {

    public SelectHeadPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, View grayBg) {
        super(context, R.layout.popup_select_head_pic, itemsOnClick, grayBg,
                R.id.btn_carme, R.id.btn_pics);
    }
}
