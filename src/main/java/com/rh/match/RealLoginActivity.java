/*
 * Login screen with no network work: onCreate sets the layout, a slide-in transition and the icon
 * font for the back glyph. doWork handles clicks: back closes the screen, the login button only
 * shows a "login success" toast, and forgot-password opens ForgetPswdActivity.
 */
package com.rh.match;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.UI;

public class RealLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_login);
        //页面切换的动画
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        TextView back_shop_des = (TextView)findViewById(R.id.back_shop_des);//顶仅头部（返回）图标
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);
    }

    /**
     * Handles three view ids; a click on any other view does nothing.
     */
    public void doWork(View v) {
        switch (v.getId()) {
            //返回
            case R.id.icon_back:
                finish();
                break;
            case R.id.to_login:
                UI.showToast(this, "登录成功");
                break;
            case R.id.forget_pswd:
                startActivity(new Intent(this, ForgetPswdActivity.class));
                break;
        }
    }
}
