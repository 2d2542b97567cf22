/*
 * Only passes its layout and three button ids to BottomPopupWindow; a click on any of them reaches
 * the caller's listener, which tells them apart by id.
 */
package com.rh.match.view;

import android.app.Activity;
import android.view.View;

import com.rh.match.R;

/**
 * Category menu of MyLoveAllTypeActivity: into_object, change_name, delete_this_type.
 */
public class SelectTypeMorePopupWindow extends BottomPopupWindow {

    public SelectTypeMorePopupWindow(Activity context, View.OnClickListener itemsOnClick, View grayBg) {
        super(context, R.layout.popup_select_type_more, itemsOnClick, grayBg,
                R.id.into_object, R.id.change_name, R.id.delete_this_type);
    }
}
