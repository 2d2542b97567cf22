/*
 * Shows a full-screen overlay that slides in from the right. The acknowledge button opens
 * Main2Activity and finishes this screen, so Back does not return to it.
 */
package com.rh.match;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.clubank.device.BaseActivity;

public class Splash2Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_zhezhao);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Receives clicks; only the i_know_it id navigates, and any other view id falls through and
     * does nothing.
     */
    public void doWork(View v) {
        switch (v.getId()){
            case R.id.i_know_it:
                startActivity(new Intent(this, Main2Activity.class));
                finish();
                break;
        }
    }
}
