/*
 * Shows a looping frame-animation loading dialog and later dismisses every one it has shown. A
 * single instance is created lazily by double-checked locking on a volatile field. Each
 * playLoadingAnimation call creates, shows and records a new Dialog in the dialogs list.
 * hideLoadingDialog empties that list on a new thread. Both methods lock the list itself, so a
 * hide cannot walk it while a show is adding to it. The dialog field keeps only the most recent
 * dialog.
 */
package com.rh.match.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.clubank.device.MyApplication;
import com.rh.match.R;

import java.util.ArrayList;

public class LoadingAnimationUtils {
    private static final String TAG = "HttpUtils";
    private static volatile LoadingAnimationUtils instance;



    public static Handler handler = new Handler();

    private LoadingAnimationUtils() {
    }

    private Dialog dialog;
    /**
     * Holds every dialog shown since the last hide; access it only while holding its own monitor.
     */
    ArrayList<Dialog> dialogs = new ArrayList<>();

    public static LoadingAnimationUtils getInstance() {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new LoadingAnimationUtils();
                }
            }
        }
        return instance;
    }

    public void playLoadingAnimation(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.loading_animation, null);
        ImageView m_gif_network_process=(ImageView)view.findViewById(R.id.m_gif_network_process);
        m_gif_network_process.setImageDrawable(MyApplication.getAppContext().getResources()
                .getDrawable(R.drawable.m_network_process_gif_pics));
        final AnimationDrawable frameAnim = (AnimationDrawable)m_gif_network_process.getDrawable();
        // Turning one-shot off makes the frames loop until the dialog goes away.
        frameAnim.setOneShot(false);
        frameAnim.start();
        // Building a Dialog needs a Looper on the calling thread, so one is prepared when the
        // caller runs on a thread without one.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
         dialog = new Dialog(context);
        Context mContext =dialog.getContext();
        // Looks up the platform title divider id by name; getIdentifier gives 0 when no such id
        // exists.
        int divierId = mContext.getResources().getIdentifier("android:id/titleDivider", null, null);
        // Any exception from here through showing is swallowed, so the caller gets no signal and
        // the dialog may not be recorded.
        try {
            View divider = dialog.findViewById(divierId);
            // Themes without a title divider have no such view
            if (divider != null) {
                divider.setBackgroundColor(0);
            }
            dialog.setContentView(view);
            // A transparent window background leaves only the inflated layout visible.
            dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(p);


        if (dialog != null
                && !dialog.isShowing()) {
            dialog.show();
            android.view.WindowManager.LayoutParams params = dialog.getWindow()
                    .getAttributes();

            Window window = dialog.getWindow();
            params.gravity = Gravity.CENTER;
            params.alpha = 1.0f;
            window.setAttributes(params);
            synchronized (dialogs) {
                dialogs.add(dialog);
            }
        }

        } catch (Exception e) {

        }
    }

    public void hideLoadingDialog(){
        try {

            // Dialogs are dismissed from a new thread. Dialog.dismiss passes the work to the
            // dialog's own thread when called from another one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (dialogs) {
                        if(dialogs.size()>0){
                            // walk backwards so removing an entry does not skip the next one
                            for(int i=dialogs.size()-1;i>=0;i--){
                                dialogs.get(i).dismiss();
                                dialogs.remove(i);
                            }
                        }
                    }

                }
            }).start();


        } catch (Exception e) {

        }
    }


}
