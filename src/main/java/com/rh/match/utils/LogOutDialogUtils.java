/*
 * Shows a dialog whose login row closes it and opens LoginActivity. A single instance is created
 * lazily, without locking. Each call builds a new dialog that nothing else references. Outside
 * touches do not close it, but the back key can still cancel it, because setCancelable is never
 * turned off.
 */
package com.rh.match.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.rh.match.LoginActivity;
import com.rh.match.R;

public class LogOutDialogUtils {
    private static volatile LogOutDialogUtils logOutDialogUtils;

    public static LogOutDialogUtils getInstance() {
        if (logOutDialogUtils == null) {
            logOutDialogUtils = new LogOutDialogUtils();
        }
        return logOutDialogUtils;
    }

    public void showLogOutDialog(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_logout_view, null);
        LinearLayout ll_go_login = (LinearLayout)view.findViewById(R.id.ll_go_login);
        final Dialog dialog = new Dialog(context);
        Context mContext = dialog.getContext();
        int divierId = mContext.getResources().getIdentifier("android:id/titleDivider", null, null);
        // The divider id comes from getIdentifier and is 0 when the platform has no title divider.
        View divider = dialog.findViewById(divierId);
        // Themes without a title divider have no such view
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        dialog.setContentView(view);
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ll_go_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intentT = new Intent(context, LoginActivity.class);
                // If LoginActivity is already in the task, CLEAR_TOP finishes the activities above
                // it rather than stacking a new copy on top.
                intentT.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intentT);
            }
        });
        dialog.show();
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(p);
    }
}
