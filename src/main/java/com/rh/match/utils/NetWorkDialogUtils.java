/*
 * Shows a dialog with a frame-animated progress image and dismisses it on request. A single
 * instance is created lazily by double-checked locking on its own class. The dialog field holds
 * only the dialog from the latest show, so cancel can dismiss only that one. No setOneShot call is
 * made here, so whether the frames loop depends on the drawable resource.
 */
package com.rh.match.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rh.match.R;

public class NetWorkDialogUtils {
    private static final String TAG = "NetWorkDialogUtils";
    private static volatile NetWorkDialogUtils instance;

    private NetWorkDialogUtils() {
    }
    private Dialog dialog;

    public static NetWorkDialogUtils getInstance() {
        if (instance == null) {
            synchronized (NetWorkDialogUtils.class) {
                if (instance == null) {
                    instance = new NetWorkDialogUtils();
                }
            }
        }
        return instance;
    }

    public void showNetWorkDialog(Context mContext){
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_network_proccess, null);
        ImageView gif_img=(ImageView)view.findViewById(R.id.m_gif_network_process);
        gif_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.m_network_process_gif_pics));
        try {
            // If the drawable is not an AnimationDrawable, the cast fails silently and the dialog
            // shows a still image.
            AnimationDrawable frameAnim = (AnimationDrawable)gif_img.getDrawable();
            frameAnim.start();
        } catch (Exception e) {
        }



        dialog = new Dialog(mContext);
        Context context =dialog.getContext();
        // getIdentifier returns 0 when the platform has no title divider id.
        int divierId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        // Themes without a title divider have no such view
        View divider = dialog.findViewById(divierId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
		dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
		dialog.show();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setAttributes(p);
    }

    /**
     * Does nothing when no dialog has been shown or it is already gone.
     */
    public void cancleNetWorkDialogCancle(){
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
