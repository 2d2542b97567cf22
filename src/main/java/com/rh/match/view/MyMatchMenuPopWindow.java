package com.rh.match.view;

import android.app.Activity;
import android.view.View;

import com.rh.match.R;

/**
 * Calendar menu of MemberCenterActivity: btn_one share, btn_two edit, btn_three clear all.
 */
public class MyMatchMenuPopWindow extends BottomPopupWindow {

    public MyMatchMenuPopWindow(Activity context, View.OnClickListener itemsOnClick, View grayBg) {
        super(context, R.layout.popup_my_match_menu, itemsOnClick, grayBg,
                R.id.btn_one, R.id.btn_two, R.id.btn_three);
    }
}
