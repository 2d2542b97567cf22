package com.rh.match.view;

import android.app.Activity;
import android.view.View;

import com.rh.match.R;

/**
 * Bar that Main2Activity opens when the top card is pulled down and held. Its one button,
 * main2_close_fragmeng_top, goes to the caller's listener, which puts the card back. It takes
 * no focus, so the held card can still be swiped away.
 */
public class SelectHistoryUnLikeWindow extends BottomPopupWindow {

    public SelectHistoryUnLikeWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popup_select_history_unlike, itemsOnClick, null,
                R.id.main2_close_fragmeng_top);
    }
}
