/*
 * Shows the activity_real_auth_card layout; no views are wired up and no input is handled.
 */
package com.rh.match;

import android.os.Bundle;

import com.clubank.device.BaseActivity;

public class RealCardAuthActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_auth_card);
    }
}
