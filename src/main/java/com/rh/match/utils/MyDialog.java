package com.rh.match.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * Plain dialog that callers fill with setContentView, as Main2Activity does for its update and
 * tip dialogs.
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        super(context);
    }
}
