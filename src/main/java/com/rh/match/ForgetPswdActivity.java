/*
 * Shows the forgot-password layout with a slide-in transition and an icon font on its back label;
 * doWork closes the screen on back and, on finish, only shows a success toast without reading
 * input or sending a request.
 */
package com.rh.match;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.UI;

public class ForgetPswdActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pswd);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        // iconfont.ttf must exist in the app's assets; the typeface is loaded again on every
        // onCreate.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);
    }

    public void doWork(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.finish:
                UI.showToast(ForgetPswdActivity.this, "操作成功");
                break;
            default:
                break;
        }
    }
}
