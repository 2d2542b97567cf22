/*
 * Collects a user's name and ID card number, checks them locally, and posts them to the
 * "union/union/auth-real-name" endpoint with the session access token. The launching intent
 * supplies goodsId, shopRow, shopType and from, which are kept in fields and used after a
 * successful check to pick the next step. When from is "editOrderThree" the activity queries the
 * goods status and may open EditOrderActivity. When it is "editOrderTwoNot" it forwards the same
 * extras to BankCardAuthActivity. A TextWatcher on both fields keeps the commit button enabled
 * only while both are non-blank and the ID has at least 15 characters, matching the first checks
 * in doWork.
 */
package com.rh.match;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.IdCardUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RealNameAuthActivity extends BaseActivity {

    private EditText person_id;
    private EditText username;
    /**
     * Defaults to 0 when the extra is missing. It is compared with BC.shopTypeFree to decide
     * whether the top tip shows, and is passed on unchanged to BankCardAuthActivity.
     */
    private int shopType;
    private int goodsId;
    private String shopRow;
    /**
     * Read from the "from" extra and null when absent. In that case a successful check only
     * updates the stored status and the user stays on this screen.
     */
    private String from;
    private TextView commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_auth);
        TextView tv_font_close = (TextView) findViewById(R.id.tv_font_close);
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tv_font_close.setTypeface(iconfont);
        // goodsId defaults to 0 when absent and is later sent as goods_id in the goods status
        // query.
        goodsId = getIntent().getIntExtra("goodsId", 0);
        shopRow = getIntent().getStringExtra("shopRow");
        MobclickAgent.onEvent(this, "IDCertificationShow");
        shopType = getIntent().getIntExtra("shopType", 0);
        // The top tip layout is shown only for the free shop type; otherwise it keeps the
        // visibility set in the layout.
        if (shopType == BC.shopTypeFree) {
            show(R.id.ll_top_tip);
        }
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        try {
            from = getIntent().getStringExtra("from");
        } catch (Exception e) {
        }

        username = (EditText) findViewById(R.id.username);
        person_id = (EditText) findViewById(R.id.person_id);
        commit = (TextView) findViewById(R.id.commit);
        // Each field gets its own watcher instance, but both run the same logic on the current
        // text of both fields, so editing either one re-evaluates the commit button.
        username.addTextChangedListener(new etWatch());
        person_id.addTextChangedListener(new etWatch());
    }

    /**
     * Handles clicks on the back icon and the commit button, matched by view id.
     */
    public void doWork(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.commit:
                // Validation runs in three stages: a blank name or ID, then an ID shorter than 15
                // characters, then IdCardUtils.isIDCard. Only input passing all three reaches the
                // network call; for example, a 14-character ID shows the format error without
                // isIDCard being called.
                if (TextUtils.isEmpty(getEText(R.id.username).trim()) || TextUtils.isEmpty(getEText(R.id.person_id).trim())) {
                    UI.showToast(RealNameAuthActivity.this, "请输入所需信息");
                } else {
                    if (getEText(R.id.person_id).trim().toString().length() < 15) {
                        UI.showToast(RealNameAuthActivity.this, "身份证号格式错误");
                    } else {
                        if (IdCardUtils.isIDCard(getEText(R.id.person_id).trim().toString())) {
                            // Trimmed values are sent, so surrounding spaces in either field never
                            // reach the server.
                            checkNameAndIdCardNetWork("union/union/auth-real-name", getEText(R.id.username).trim(), getEText(R.id.person_id).trim());
                        } else {
                            UI.showToast(RealNameAuthActivity.this, "身份证号格式错误");
                        }
                    }
                }
                break;
        }
    }
    /**
     * 查看该商品是否可用
     */
    public void checkUserGetGoodsStatus(String methodname) {
        // Asks whether goods goodsId can still be taken, using a GET with access_token and
        // goods_id. On a success code, promote_goods_status decides between opening the order
        // screen and showing a toast.
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        row.put("goods_id", goodsId + "");
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap<String, Object> lm = (LinkedTreeMap<String, Object>) row.get("data");
                    // Gson stores JSON numbers in a LinkedTreeMap as doubles, so the value is
                    // turned into a string, parsed and truncated. For example, 0.0 becomes 0, the
                    // takeable case, which opens EditOrderActivity with shopRow and finishes this
                    // screen.
                    int promote_goods_status = Double.valueOf(Double.parseDouble(lm.get("promote_goods_status") + "")).intValue();
                    // Statuses 1, 3 and 4 all show the sold-out message and 2 shows the
                    // already-received message; any other value does nothing.
                    switch (promote_goods_status) {
                        case 0://可领取
                            startActivity(new Intent(RealNameAuthActivity.this, EditOrderActivity.class).putExtra("shopRow", shopRow));
                            finish();
                            break;
                        case 1:
                        case 3:
                        case 4:
                            UI.showToast(RealNameAuthActivity.this, "手慢啦，该商品已被抢空。");
                            break;
                        case 2:
                            UI.showToast(RealNameAuthActivity.this, "该商品您已领取过");
                            break;
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(RealNameAuthActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                // The logout dialog is posted through runOnUiThread, so it is built on the main
                // thread whichever thread calls onLogOut.
                RealNameAuthActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(RealNameAuthActivity.this);

                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * 身份证号码和姓名验证
     */
    private void checkNameAndIdCardNetWork(String methodname, String userName, String idCard) {

        // Posts username, identity_card and access_token. On a success code the returned status is
        // written into BC.session.m.status before any navigation happens.
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("username", userName);
        row.put("identity_card", idCard);
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                // The server msg is toasted before the code is checked, so every parsed response
                // shows it.
                UI.showToast(RealNameAuthActivity.this, "" + row.getString("msg"));
                if (row.getDouble("code") == BC.SUCCCODE) {
                    MobclickAgent.onEvent(RealNameAuthActivity.this, "IDCertificationSuccess");
                    UI.showToast(RealNameAuthActivity.this, row.getString("msg"));
                    LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) row.get("data");
                    String statusTemp = map.get("status") + "";
                    // The status arrives as text like "1.0"; removing ".0" leaves "1" for
                    // Integer.parseInt.
                    int status = Integer.parseInt(statusTemp.replace(".0", ""));
                    BC.session.m.status = status;
                    // Only the two known from values lead to another screen; any other value, or
                    // null, leaves the user here after the status update.
                    if (from != null && "editOrderThree".equals(from)) {
                        checkUserGetGoodsStatus("order/promote-goods-status");
                    } else if (from != null && "editOrderTwoNot".equals(from)) {
                        // shopRow, shopType and goodsId are forwarded so the bank card step keeps
                        // the same order context.
                        startActivity(new Intent(RealNameAuthActivity.this, BankCardAuthActivity.class)
                                .putExtra("shopRow", shopRow)
                                .putExtra("shopType", shopType)
                                .putExtra("goodsId", goodsId));
                        finish();
                    }
                } else if (row.getInt("code") == 1) {
                    UI.showToast(RealNameAuthActivity.this, "身份证号和姓名不匹配");
                    MobclickAgent.onEvent(RealNameAuthActivity.this, "IDCertificationFinish");
                } else {
                    MobclickAgent.onEvent(RealNameAuthActivity.this, "IDCertificationFinish");
                    UI.showToast(RealNameAuthActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                Log.e("e", "onFailed");
                UI.showToast(RealNameAuthActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                RealNameAuthActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(RealNameAuthActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Recomputes the commit button state after each edit; only afterTextChanged does any work.
     */
    private class etWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is gray and disabled while either field is blank or the ID is under 15
            // characters, and red and enabled otherwise. The full ID format check is left to
            // doWork.
            if (TextUtils.isEmpty(getEText(R.id.username).trim()) || TextUtils.isEmpty(getEText(R.id.person_id).trim())) {
                commit.setTextColor(getResources().getColor(R.color.button_gray_match));
                commit.setEnabled(false);
            } else {
                if (getEText(R.id.person_id).trim().toString().length() < 15) {
                    commit.setTextColor(getResources().getColor(R.color.button_gray_match));
                    commit.setEnabled(false);
                } else {
                    commit.setTextColor(getResources().getColor(R.color.my_red));
                    commit.setEnabled(true);
                }
            }
        }
    }
}
