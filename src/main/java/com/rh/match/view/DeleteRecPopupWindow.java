package com.rh.match.view;

import android.app.Activity;
import android.view.View;

import com.rh.match.R;

/**
 * Menu of one of the member's own recommendations (MemberCenterActivity): btn_one deletes it.
 */
public class DeleteRecPopupWindow extends BottomPopupWindow {

    public DeleteRecPopupWindow(Activity context, View.OnClickListener itemsOnClick, View grayBg) {
        super(context, R.layout.popup_delete_rec, itemsOnClick, grayBg,
                R.id.btn_one);
    }
}
