/*
 * Collects a new nickname without contacting the server. The old nickname is shown as a hint, and
 * saving returns the trimmed text under "nikeName" with RESULT_OK for the caller to apply.
 */
package com.rh.match;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.UI;

public class EditNikeNameActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nike_name);
        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        // TextUtils.isEmpty already covers null, so the hint is set only for a non-empty old name.
        if (getIntent().getStringExtra("oldNike") != null && !TextUtils.isEmpty(getIntent().getStringExtra("oldNike"))) {
            EditText et = (EditText) findViewById(R.id.et_nike_name);
            et.setHint(getIntent().getStringExtra("oldNike"));
        }
    }

    public void doWork(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.ll_save:
                // Whitespace-only input counts as empty and keeps the screen open with a toast.
                if (TextUtils.isEmpty(getEText(R.id.et_nike_name).trim())) {
                    UI.showToast(this, "昵称不能为空");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("nikeName", getEText(R.id.et_nike_name).trim());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
