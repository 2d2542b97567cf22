/*
 * Only passes its layout and two button ids to BottomPopupWindow, which wires the clicks and, with
 * grayBg, the focus and dismissal rules.
 */
package com.rh.match.view;

import android.app.Activity;
import android.view.View;

import com.rh.match.R;

/**
 * Sex menu of EditUserInfoActivity: btn_one 男, btn_two 女.
 */
public class SelectPicPopupWindow extends BottomPopupWindow {

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, View grayBg) {
        super(context, R.layout.popup_select_pic, itemsOnClick, grayBg,
                R.id.btn_one, R.id.btn_two);
    }
}
