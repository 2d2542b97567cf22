/*
 * Routes taps on the settings screen: back closes it, and the two rows open the about and feedback
 * screens.
 */
package com.rh.match;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.clubank.device.BaseActivity;

/**
 * 系统设置: rows to AboutWeActivity and RecommendActivity (feedback).
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        // One icon-font typeface serves the back glyph and both row arrows, which are text views
        // drawing glyphs from iconfont.ttf.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        ((TextView) findViewById(R.id.back_shop_des)).setTypeface(iconFont);
        ((TextView) findViewById(R.id.right_return_icon1)).setTypeface(iconFont);
        ((TextView) findViewById(R.id.right_return_icon2)).setTypeface(iconFont);
    }

    public void doWork(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.ll_about_we:
                // Each row starts a new screen and leaves this one on the back stack.
                startActivity(new Intent(this, AboutWeActivity.class));
                break;
            case R.id.ll_feedback:
                startActivity(new Intent(this, RecommendActivity.class));
                break;
        }
    }
}
