package com.rh.match.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the app's menu windows: a full-width PopupWindow made from a small layout whose
 * buttons go to the caller's listener. With a gray overlay view the window takes focus, a tap
 * outside or back closes it, and closing it hides the overlay; without one (null) it takes no
 * focus and touches outside pass through.
 * The window is held rather than extended: against the full framework jar a subclass makes the
 * callers' showAtLocation(findViewById(..), ..) ambiguous with the hidden
 * showAtLocation(IBinder, ..).
 */
public class BottomPopupWindow {
    protected PopupWindow window;

    BottomPopupWindow(Activity context, int layout, View.OnClickListener itemsOnClick, final View grayBg, int... buttonIds) {
        View view = LayoutInflater.from(context).inflate(layout, null);
        for (int id : buttonIds) {
            view.findViewById(id).setOnClickListener(itemsOnClick);
        }
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        if (grayBg != null) {
            window.setFocusable(true);
            window.setOutsideTouchable(true);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    grayBg.setVisibility(View.GONE);
                }
            });
        }
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        window.dismiss();
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public View getContentView() {
        return window.getContentView();
    }
}
