package com.rh.match;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;

import java.util.HashMap;

/**
 * A member recommends goods of their own: name, link and reason, published as a recommendation
 * (type 1, no pictures). RESULT_OK tells MemberCenterActivity to reload its recommend list.
 */
public class UserAddSkuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_add_sku);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);
    }

    public void doWork(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.commit:
                if (TextUtils.isEmpty(getEText(R.id.et_goods_name).trim())
                        || TextUtils.isEmpty(getEText(R.id.et_link).trim())
                        || TextUtils.isEmpty(getEText(R.id.et_des).trim())) {
                    UI.showToast(this, "请填写商品名称、链接和推荐理由");
                } else {
                    hideSoftKeyboard();
                    v.setEnabled(false);
                    publishRecNetWork("relation/publish-rec");
                }
                break;
        }
    }

    private void publishRecNetWork(String medthName) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", BC.session.m.access_token);
        row.put("type", "1");
        row.put("goods_name", getEText(R.id.et_goods_name).trim());
        row.put("goods_url", getEText(R.id.et_link).trim());
        row.put("describe", getEText(R.id.et_des).trim());
        row.put("pic_list", "[]");
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    UI.showToast(UserAddSkuActivity.this, "推荐成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    findViewById(R.id.commit).setEnabled(true);
                    UI.showToast(UserAddSkuActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                findViewById(R.id.commit).setEnabled(true);
                UI.showToast(UserAddSkuActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                findViewById(R.id.commit).setEnabled(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(UserAddSkuActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }
}
