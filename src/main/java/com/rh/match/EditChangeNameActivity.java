/*
 * Renames a match goods category. The old title is shown as a hint, and saving posts the new name,
 * along with the goods ids and category id from the launching intent, to user/match-goods-save. On
 * a success code the screen returns the trimmed name under "name" with RESULT_OK and closes. Other
 * codes only show the server message.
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
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;

import java.util.HashMap;

public class EditChangeNameActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_change_name);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        String oldTitle = getIntent().getStringExtra("old_title");
        EditText et_change_name = (EditText) findViewById(R.id.et_nike_name);
        et_change_name.setHint(oldTitle);
        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);
    }

    private void editMatchTypeNameNetWork(String methodname, final String typeName) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        // goods_id_arr is passed through unchanged from the caller.
        row.put("goods_id_arr", getIntent().getStringExtra("goods_id_arr"));
        row.put("cat_name", typeName);
        // A missing id extra is sent as "0", and sort is always sent as "0".
        row.put("id", getIntent().getIntExtra("id", 0) + "");
        row.put("sort", "0");
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow m = (MyRow) o;
                if (m.getDouble("code") == BC.SUCCCODE) {
                    UI.showToast(EditChangeNameActivity.this, m.getString("msg"));
                    Intent intent = new Intent();
                    // This re-reads the field rather than using typeName, so the caller receives
                    // whatever the field holds when the response arrives.
                    intent.putExtra("name", getEText(R.id.et_nike_name).trim());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    UI.showToast(EditChangeNameActivity.this, m.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
            }

            @Override
            public void onLogOut(Object row) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(EditChangeNameActivity.this);
                    }
                });

            }
        }, MyRow.class, this);

    }

    public void doWork(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.ll_save:
                // Empty or whitespace-only input is rejected before any request is sent.
                if (TextUtils.isEmpty(getEText(R.id.et_nike_name).trim())) {
                    UI.showToast(this, "新的名称不能为空");
                    return;
                } else {
                    editMatchTypeNameNetWork("user/match-goods-save", getEText(R.id.et_nike_name).trim());
                }
                break;

        }
    }
}
