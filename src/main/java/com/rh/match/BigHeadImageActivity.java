/*
 * Shows the image given by the img extra, loaded by Glide as a bitmap into the img view, and
 * closes when the all view is clicked.
 */
package com.rh.match;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;

public class BigHeadImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_head_image);
        Glide.with(this).load(getIntent().getStringExtra("img")).asBitmap().into((ImageView) findViewById(R.id.img));
    }

    public void doWork(View view) {
        switch (view.getId()){
            case R.id.all:
                finish();
                break;
        }
    }
}
