/*
 * Lets the user type feedback and submit it with a POST to "user/comment", along with the session
 * access token and a fixed device value of "2". doWork rejects blank text before calling
 * getUserCommendNetWork. A success code shows a toast and closes the screen, and any other code
 * shows the server's msg.
 */
package com.rh.match;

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
 * 意见和反馈
 */
public class RecommendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        // The back glyph is drawn with the typeface loaded from the iconfont asset.
        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconfont);
    }

    public void doWork(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.commit:
                // The text is trimmed first, so input made only of spaces counts as empty and
                // never reaches the server.
                if (TextUtils.isEmpty(getEText(R.id.et_commend).trim())) {
                    UI.showToast(RecommendActivity.this, "请输入您的问题再提交");
                } else {
                    getUserCommendNetWork("user/comment", getEText(R.id.et_commend).trim());
                }
                break;
        }
    }
    /**
     * 意见反馈
     */
    public void getUserCommendNetWork(String methodname, String commendStr) {
        // The trimmed text that passed the check in doWork is sent as content.
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        row.put("content", commendStr);
        row.put("device", "2");
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    UI.showToast(RecommendActivity.this, "反馈成功");
                    // The screen finishes only on success, so after a failure the typed text stays
                    // for a retry.
                    finish();
                } else {
                    UI.showToast(RecommendActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(RecommendActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                // The logout dialog is shown through runOnUiThread so it is built on the main
                // thread.
                RecommendActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(RecommendActivity.this);

                    }
                });
            }
        }, MyRow.class, this);
    }
}
