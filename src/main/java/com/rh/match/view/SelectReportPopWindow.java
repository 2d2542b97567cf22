package com.rh.match.view;

import android.app.Activity;
import android.view.View;

import com.rh.match.R;

/**
 * Report menu of OtherMemberCenterActivity: btn_one shows the two reasons in ll_jubao_two_btn,
 * btn_two (report type 1) and btn_three (report type 2).
 */
public class SelectReportPopWindow extends BottomPopupWindow {

    public SelectReportPopWindow(Activity context, View.OnClickListener itemsOnClick, View grayBg) {
        super(context, R.layout.popup_select_report, itemsOnClick, grayBg,
                R.id.btn_one, R.id.btn_two, R.id.btn_three);
    }
}
