/*
 * Collects a bank card number, a phone number and an SMS code, and enables the commit button only
 * while the card and phone fields pass the watcher's checks. Tapping get_yzm asks the server to
 * text a code and, on success, runs a 60-second countdown: each Timer tick lowers timess on the UI
 * thread and hands the value to mHandler, which updates the label, until stopTimer restores it.
 * Commit posts the card data; on success it stores the returned status in BC.session.m.status and
 * then asks for the promote status of goodsId, opening EditOrderActivity with shopRow only when
 * that status is 0. Every request's logout callback shows the logout dialog on the UI thread.
 */
package com.rh.match;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.utils.PhoneAuthUtils;
import com.rh.match.view.HPEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 银行卡认证
 */
public class BankCardAuthActivity extends BaseActivity {

    private HPEditText bang_card_no;
    private EditText phone;
    private EditText yzm;
    private TextView commit;
    private TextView get_yzm;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left in the countdown: startTimer sets it to 60, each tick lowers it by one on the
     * UI thread, and reaching 0 calls stopTimer.
     */
    private int timess;
    private int goodsId;
    private String shopRow;
    private int shopType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_auth);
        // Both int extras fall back to 0 when absent; goodsId is sent later as goods_id, and
        // shopRow is only handed on to EditOrderActivity.
        goodsId = getIntent().getIntExtra("goodsId", 0);
        shopRow = getIntent().getStringExtra("shopRow");
        shopType = getIntent().getIntExtra("shopType", 0);
        MobclickAgent.onEvent(this, "UnionPayCertificationShow");
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        bang_card_no = (HPEditText) findViewById(R.id.bang_card_no);
        phone = (EditText) findViewById(R.id.phone);
        yzm = (EditText) findViewById(R.id.yzm);
        commit = (TextView) findViewById(R.id.commit);
        get_yzm = (TextView) findViewById(R.id.get_yzm);
        // Each field gets its own watcher, but every one runs the same check of the card and phone
        // fields, so typing in yzm only repeats that check.
        bang_card_no.addTextChangedListener(new etWatch());
        phone.addTextChangedListener(new etWatch());
        yzm.addTextChangedListener(new etWatch());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running countdown so no more ticks are posted after the activity is
        // destroyed.
        stopTimer();
    }

    /**
     * Routes clicks by view id: back closes the screen, get_yzm requests an SMS code, commit
     * validates and submits; any other id does nothing.
     */
    public void doWork(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.get_yzm:
                // An empty number and a malformed number get the same toast. The code is asked
                // for only when isMobileNO accepts the number; the countdown starts once it is sent.
                if (TextUtils.isEmpty(getEText(R.id.phone).trim())) {
                    UI.showToast(this, "手机号码格式不正确");
                } else {
                    boolean isPhone = PhoneAuthUtils.isMobileNO(getEText(R.id.phone));
                    if (isPhone) {
                        SendYZMNetWork(getEText(R.id.phone).trim(), "user/user-hand-binding");
                    } else {
                        UI.showToast(this, "手机号码格式不正确");
                    }
                }
                break;
            case R.id.commit:
                // Only card and phone must be non-empty here; the code field is not checked, so an
                // empty code is sent as an empty phone_code.
                if (!TextUtils.isEmpty(getEText(R.id.bang_card_no).trim()) && !TextUtils.isEmpty(getEText(R.id.phone).trim())) {
                    // This length counts the spaces the watcher ignores: "6222 0200 1234 56" is 17
                    // characters and passes here, while the watcher sees 14 digits, below its 16,
                    // and keeps commit disabled.
                    if (getEText(R.id.bang_card_no).trim().toString().length() < 15) {
                        UI.showToast(this, "银行卡号格式不对");
                    } else {
                        boolean isPhone = PhoneAuthUtils.isMobileNO(getEText(R.id.phone));
                        if (isPhone) {
                            saveUnionInfoNetWork("union/union/save-union-info", getEText(R.id.bang_card_no).trim(), getEText(R.id.phone).trim(), getEText(R.id.yzm).trim());
                        } else {
                            UI.showToast(this, "手机号码格式不正确");
                        }
                    }
                } else {
                    UI.showToast(this, "请输入所有信息");
                }
                break;
        }
    }

    /**
     * All spaces are stripped from the card number before sending, so "6222 0200" is sent as
     * "62220200". The SMS code sent to the phone goes with it, for the server to check.
     */
    private void saveUnionInfoNetWork(String methodname, String cardNO, String cardMoblie, String code) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<>();
        row.put("union_card", cardNO.replaceAll(" ", ""));
        row.put("union_mobile", cardMoblie);
        row.put("phone_code", code);
        row.put("access_token", BC.session.m.access_token);
        Log.e("e", "e");
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    MobclickAgent.onEvent(BankCardAuthActivity.this, "UnionPayCertificationSuccess");
                    UI.showToast(BankCardAuthActivity.this, row.getString("msg"));
                    LinkedTreeMap map = (LinkedTreeMap) row.get("data");
                    // Gson stores JSON numbers in a LinkedTreeMap as Double, so a status of 2
                    // arrives as 2.0; "" + gives "2.0", and dropping ".0" leaves "2" for parseInt.
                    int status = Integer.parseInt(("" + map.get("status")).replace(".0", ""));
                    BC.session.m.status = status;
                    // The goods check starts only from this success branch, so a rejected card
                    // never reaches the order screen.
                    checkUserGetGoodsStatus("order/promote-goods-status");
                } else {
                    // Any code other than BC.SUCCCODE logs the finish event and shows the server's
                    // msg instead.
                    MobclickAgent.onEvent(BankCardAuthActivity.this, "UnionPayCertificationFinish");
                    UI.showToast(BankCardAuthActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                // A network failure is only logged: no toast, and the screen stays as it is.
                Log.e("e", "onFailed");
            }

            @Override
            public void onLogOut(Object o) {
                // Posting with runOnUiThread shows the dialog on the main thread whatever thread
                // delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(BankCardAuthActivity.this);
                    }
                });
            }

        }, MyRow.class, this);
    }

    /**
     * Asks by GET, with the token and goodsId as text, whether this user may take the goods, and
     * acts on promote_goods_status; a non-success code or a status outside 0 to 3 does nothing.
     */
    public void checkUserGetGoodsStatus(String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap row = new HashMap();
        row.put("access_token", BC.session.m.access_token);
        row.put("goods_id", goodsId + "");
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap lm = (LinkedTreeMap) row.get("data");
                    // The value goes through text and double so both 1 and 1.0 work: "1.0" parses
                    // to 1.0 and intValue gives 1.
                    int promote_goods_status = Double.valueOf(Double.parseDouble(lm.get("promote_goods_status") + "")).intValue();
                    switch (promote_goods_status) {
                        case 0:
                            // finish removes this screen, so going back from the order screen
                            // skips the card form.
                            startActivity(new Intent(BankCardAuthActivity.this, EditOrderActivity.class).putExtra("shopRow", shopRow));
                            finish();
                            break;
                        case 1:
                            UI.showToast(BankCardAuthActivity.this, "该商品未投送");
                            break;
                        case 2:
                            UI.showToast(BankCardAuthActivity.this, "该商品您已领取过");
                            break;
                        case 3:
                            UI.showToast(BankCardAuthActivity.this, "该商品不符合您的标签");
                            break;
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                // Unlike the save request, a failure here shows a toast.
                UI.showToast(BankCardAuthActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(BankCardAuthActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Asks the server to send the SMS code to the phone; the countdown starts once it is sent.
     */
    private void SendYZMNetWork(String phone, String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<>();
        // The phone number is sent under the key content, together with the access token.
        row.put("content", phone);
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    UI.showToast(BankCardAuthActivity.this, "发送成功");
                    // The countdown starts only after the server confirms the send; a rejection
                    // shows its msg and leaves get_yzm enabled.
                    startTimer();
                } else {
                    UI.showToast(BankCardAuthActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
            }

            @Override
            public void onLogOut(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(BankCardAuthActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Created with no Looper argument while the activity is built, so it handles messages on the
     * main thread; what 0 carries the seconds left in obj and refreshes the label, the tip and the
     * disabled state.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //倒计时更新
                case 0:
                    Integer data = (Integer) msg.obj;
                    try {
                        get_yzm.setText(data + "s");
                        findViewById(R.id.get_yzm_tip).setVisibility(View.VISIBLE);
                        get_yzm.setEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * The first tick comes one second after scheduling, then one per second: the label shows 60s
     * at once, 59s after a second, and the sixtieth tick brings timess to 0 and calls stopTimer.
     */
    private void startTimer() {
        timess = 60;
        get_yzm.setEnabled(false);
        get_yzm.setText(timess + "s");
        findViewById(R.id.get_yzm_tip).setVisibility(View.VISIBLE);
        // An existing task and timer are reused; stopTimer nulls both, so after a finished
        // countdown new ones are built here.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The decrement and the stop run on the UI thread, so timess and the views are
                    // only touched there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timess--;
                            if (timess <= 0) {
                                stopTimer();
                            } else {
                                mHandler.sendEmptyMessage(0);
                                Message msg = new Message();
                                msg.obj = timess;
                                mHandler.sendMessage(msg);
                            }
                        }
                    });
                }
            };
        }

        if (timer == null)
            timer = new Timer();

        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Both are nulled after cancel because a cancelled java.util.Timer or TimerTask cannot be
     * scheduled again; the next startTimer then creates fresh ones.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // Restores the idle state: button enabled, original label, tip hidden; onDestroy reaches
        // this too.
        findViewById(R.id.get_yzm).setEnabled(true);
        get_yzm.setText("获取验证码");
        findViewById(R.id.get_yzm_tip).setVisibility(View.GONE);
    }

    /**
     * Only afterTextChanged acts; it sets commit's colour and enabled state from the current card
     * and phone text.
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
            int noLength = getEText(R.id.bang_card_no).trim().toString().length();
            Log.e("noLength", noLength + "");
            // Commit turns red and enabled only when the card is non-empty, has at least 16
            // characters once spaces are removed, and the phone passes isMobileNO; any failed
            // check grays and disables it.
            if (TextUtils.isEmpty(getEText(R.id.bang_card_no).trim()) || TextUtils.isEmpty(getEText(R.id.phone).trim())) {
                commit.setTextColor(getResources().getColor(R.color.gray_match));
                commit.setEnabled(false);
            } else if (getEText(R.id.bang_card_no).trim().replaceAll(" ","").toString().length() < 16) {
                commit.setTextColor(getResources().getColor(R.color.gray_match));
                commit.setEnabled(false);
            } else if (!PhoneAuthUtils.isMobileNO(getEText(R.id.phone))) {
                commit.setTextColor(getResources().getColor(R.color.gray_match));
                commit.setEnabled(false);
            } else {
                commit.setTextColor(getResources().getColor(R.color.my_red));
                commit.setEnabled(true);
            }
        }
    }
}
