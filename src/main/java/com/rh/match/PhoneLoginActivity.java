/*
 * Phone-number login screen that can also finish a WeChat authorization. For phone login, the user
 * asks for an SMS code from passport/sms, which starts a 60-second countdown (a Timer that posts
 * to the UI thread and mHandler), and then submits the phone and code to passport/login. For
 * WeChat login, weChatAuth sends the authorization request; a later "authloginTwo" broadcast calls
 * getAccessToken, which posts the stored code to the same endpoint. Both success paths replace
 * BC.session.m, register the device, persist the session and route on the "fromWhereToLogin"
 * extra. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.rh.match;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.MD5;
import com.clubank.util.MyRow;
import com.clubank.util.U;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.domain.BC;
import com.rh.match.domain.MemberInfo;
import com.rh.match.swipecards.QuestionActivity;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.utils.OpenPerssimeUtils;
import com.rh.match.utils.PhoneAuthUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机号登录界面
 */

public class PhoneLoginActivity extends BaseActivity {
    private EditText et_phone;
    private EditText et_yzm;
    /**
     * Container of the login button, enabled only by etPhoneWatch. The field shares its name with
     * finish(), but plain finish() calls still reach Activity.finish().
     */
    private LinearLayout finish;
    private TextView tv_finish;
    private TextView get_yzm;
    private ImageView right_icon_to_login_register;
    /**
     * Seconds left in the SMS countdown; startTimer sets it to 60 and each tick decrements it on
     * the UI thread.
     */
    private int timess;
    private int REQUEST_BANG_PHONE=444;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this,"BindWithPhone");
        setContentView(R.layout.activity_phone_login_and_register);

        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);//顶仅头部（返回）图标
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        get_yzm = ((TextView) findViewById(R.id.get_yzm));
        finish = ((LinearLayout) findViewById(R.id.finish));
        tv_finish = (TextView)findViewById(R.id.tv_finish);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        right_icon_to_login_register = (ImageView)findViewById(R.id.right_icon_to_login_register);

        // One watcher class is attached to both fields, so an edit in either re-checks phone and
        // code together.
        et_phone.addTextChangedListener(new etPhoneWatch());
        et_yzm.addTextChangedListener(new etPhoneWatch());
        //receiveBroadCast 微信授权后通知获取accesstoken
        receiveBroadCast = new ReceiveBroadCast();
        filter = new IntentFilter();
        // Only broadcasts with this action reach getAccessToken, which starts the WeChat half of
        // the login.
        filter.addAction("authloginTwo");
        registerReceiver(receiveBroadCast, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending ticks so no countdown callback touches views after the activity is gone.
        if(timer!=null) timer.cancel();
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(receiveBroadCast);
    }

    /**
     * 得到微信accessToken
     */
    public void getAccessToken(){
        Log.e("buzhou","getAccessToken()");
        SharedPreferences WxSp=getApplicationContext().getSharedPreferences("WX_SP", Context.MODE_PRIVATE);
        // The code is read from the "WX_SP" preferences; if none is stored, the empty default is
        // still sent.
        String code=WxSp.getString("code", "");
        WxSp.edit();
        // Same endpoint as phone login, but with a WeChat code and device flag instead of phone
        // and SMS code.
        getWeChatAythNetWork(code, "passport/login");
    }

    /**
     * 保存设备信息到服务器
     */
    private void SaveDeviceIdNetWork(String methodname){
        //==============联网
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        // Needs BC.session.m to be filled already, so it is only called from the login success
        // paths after the session is built.
        row.put("access_token", BC.session.m.access_token);
        row.put("device_tokens", U.getUdid(this));
        row.put("platform", "1");
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                // Only success is logged; a non-success code or onFailed leaves no trace and does
                // not block login.
                if (row.getDouble("code") == BC.SUCCCODE) {
                    Log.e("Location","succ");
                }
            }

            @Override
            public void onFailed(Exception e) {

            }

            @Override
            public void onLogOut(Object o) {
                // Posted to the UI thread because the dialog works with views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(PhoneLoginActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }


    /**
     * 微信登录
     */
    private void getWeChatAythNetWork(String code, String methodname){
        //==============联网
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("code", code);
        row.put("device", "1");
        Log.e("buzhou","getWeChatAythNetWork()");
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                Log.e("row",""+o.toString());
                Log.e("buzhou","row.getDouble(code)");
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // Gson yields a LinkedTreeMap for the nested object, and JSON numbers arrive
                    // as Double, hence the parsing below.
                    LinkedTreeMap data = (LinkedTreeMap) row.get("data");
                    final String access_token= (String) data.get("access_token");
                    final String nickname = (String) data.get("nickname");
                    final String avatar_url = (String) data.get("avatar_url");
                    // Number to text and back, e.g. Double 42.0 becomes "42.0", parses to 42.0 and
                    // casts to id 42.
                    final int id = (int) Double.parseDouble(data.get("id") + "");
                    // Strips ".0" before integer parsing, e.g. 1.0 becomes "1.0", then "1", then
                    // status 1; 10.0 becomes "10", then 10.
                    final int status = Integer.parseInt((data.get("status") + "").replace(".0", ""));
                    // Province and city are joined with no separator, e.g. "Guangdong" and
                    // "Shenzhen" give "GuangdongShenzhen"; a missing field adds the text "null".
                    final String wx_address =data.get("province")+""+data.get("city");

                    // The value is cast directly here; the phone path wraps the same cast in a
                    // try.
                    BC.IS_NEW_MEMBER= (Boolean) data.get("is_new");
                    MobclickAgent.onEvent(PhoneLoginActivity.this,"LoginSuccess");
                    // A fresh MemberInfo replaces any earlier session, and phone is reset to empty
                    // for this login.
                    BC.session.m = new MemberInfo();
                    BC.session.m.access_token = access_token;
                    BC.session.m.name = nickname;
                    BC.session.m.avatar_url = avatar_url;
                    BC.session.m.id = id;
                    BC.session.m.status = status;
                    BC.session.m.wx_address = wx_address;
                    BC.session.m.phone="";
                    OpenPerssimeUtils.checkP(PhoneLoginActivity.this);

                    //保存设备信息
                    SaveDeviceIdNetWork("user/savedevice");
                    String json = new Gson().toJson(BC.session.m);
                    // The session is stored as JSON under "sessionStr" so it can be rebuilt from
                    // settings.
                    saveSetting("sessionStr", json);
                    SharedPreferences sp = getSharedPreferences("APP_ID",MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // Marks "isShowFirst" in the "APP_ID" preferences; commit writes it
                    // synchronously before navigation.
                    editor.putBoolean("isShowFirst",true);
                    editor.commit();

                    // Routing: "question" or no extra checks whether the quiz is answered;
                    // "shopDesUnLogin" returns result 321 to the caller; any other value opens
                    // Main2Activity.
                    if (getIntent().getStringExtra("fromWhereToLogin") != null) {
                        if ("question".equals(getIntent().getStringExtra("fromWhereToLogin"))) {
                            checkIsAsweredNetWork("recommend/check-answer");
                        } else if ("shopDesUnLogin".equals(getIntent().getStringExtra("fromWhereToLogin"))) {
                            Log.e("登录界面答题判断", "false");
                            Intent i = new Intent();
                            setResult(321, i);
                            finish();
                        } else {
                            startActivity(new Intent(PhoneLoginActivity.this, Main2Activity.class));
                            finish();
                        }
                    } else {
                        checkIsAsweredNetWork("recommend/check-answer");
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                Log.e("buzhou","e");
            }

            @Override
            public void onLogOut(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(PhoneLoginActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * 判断是否答题
     */
    private void checkIsAsweredNetWork(String methodname){
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // The value is turned into text, so both Boolean false and the string "false"
                    // open QuestionActivity; anything else, including a missing value ("null"),
                    // opens Main2Activity.
                    if ("false".equals("" + row.get("isAnswered"))) {
                        startActivity(new Intent(PhoneLoginActivity.this,QuestionActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(PhoneLoginActivity.this,Main2Activity.class));
                        finish();
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                // Network failure only shows a toast, and the screen stays open.
                UI.showToast(PhoneLoginActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(PhoneLoginActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }
    /**
     * 微信授权
     */
    private void weChatAuth() {
        // The app is registered with the key before sendReq; the result comes back later through
        // the "authloginTwo" broadcast.
        IWXAPI wx_api = WXAPIFactory.createWXAPI(this, BC.We_Chat_APPkey, true);
        wx_api.registerApp(BC.We_Chat_APPkey);
        //发送授权请求
        SendAuth.Req req = new SendAuth.Req();
        //授权读取用户信息
        req.scope = "snsapi_userinfo";
        //自定义信息
        req.state = "wechat_sdk_demo_test";
        //向微信发送请求
        wx_api.sendReq(req);
    }


    public void doWork(View v) {
        switch (v.getId()) {
            //返回
            case R.id.icon_back:
                // Clears the countdown before leaving so no tick runs against a finished activity.
                if(timer!=null) timer.cancel();
                timer=null;
                timerTask=null;
                Intent i = new Intent();
                i.putExtra("isBack","1");
                // Result code 0 plus "isBack"="1" tells the caller the user backed out without
                // logging in.
                setResult(0,i);
                finish();
                break;
            case R.id.get_yzm:
                //发送验证码

                if(TextUtils.isEmpty(getEText(R.id.et_phone).trim())){
                    UI.showToast(this, "手机号码格式不正确");
                }else{
                    // The format check runs on the raw text, while the request below sends the
                    // trimmed number.
                    boolean isPhone = PhoneAuthUtils.isMobileNO(getEText(R.id.et_phone));
                    if (isPhone) {
                        SendYZMNetWork(getEText(R.id.et_phone).trim(), "passport/sms");
                    } else {
                        UI.showToast(this, "手机号码格式不正确");
                    }
                }

                break;

            case R.id.finish:
                if (!TextUtils.isEmpty(getEText(R.id.et_phone).trim()) && PhoneAuthUtils.isMobileNO(getEText(R.id.et_phone).trim())) {
                    // A code shorter than BC.AUTHCODELENGTH is rejected here, which is the same
                    // rule etPhoneWatch uses to enable the button.
                    if(TextUtils.isEmpty(getEText(R.id.et_yzm).trim())||getEText(R.id.et_yzm).trim().length()<BC.AUTHCODELENGTH){
                        UI.showToast(this, "验证码格式不正确");
                    }else{
                        checkYZMNetWork(getEText(R.id.et_phone).trim(), getEText(R.id.et_yzm).trim(), "passport/login");

                    }
                } else {
                    UI.showToast(this, "手机号码格式不正确finish");
                }
                break;
            case R.id.ll_wx_login:
                //点击微信登录
                MobclickAgent.onEvent(this,"LoginByWechat");
                // Set to 2 before authorizing, so the WeChat result can be attributed to this
                // screen.
                BC.WXLOGINFROM =2;
                PlatformConfig.setWeixin("", "");
                weChatAuth();
                break;
        }
    }

    /**
     * 校验验证码
     */
    private void checkYZMNetWork(String phone,String code, String methodname){
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("phone", phone);
        row.put("code", code);
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                // On any other code the failure event is logged and the server's "msg" is shown as
                // a toast.
                if (row.getDouble("code") == BC.SUCCCODE) {
                    MobclickAgent.onEvent(PhoneLoginActivity.this,"LoginByPhoneSuccess");
                    LinkedTreeMap data = (LinkedTreeMap) row.get("data");
                    final String access_token= (String) data.get("access_token");
                    final String nickname = (String) data.get("nickname");
                    final String avatar_url = (String) data.get("avatar_url");
                    final int id = (int) Double.parseDouble(data.get("id") + "");
                    final int status = Integer.parseInt((data.get("status") + "").replace(".0", ""));
                    final String wx_address =data.get("province")+""+data.get("city");

                    BC.session.m = new MemberInfo();
                    BC.session.m.access_token = access_token;
                    BC.session.m.name = nickname;
                    BC.session.m.avatar_url = avatar_url;
                    BC.session.m.id = id;
                    BC.session.m.status = status;
                    BC.session.m.wx_address = wx_address;
                    BC.session.m.phone="";

                    // Any exception from this cast or assignment is swallowed, so login goes on
                    // even if "is_new" is missing or not a Boolean.
                    try{
                        BC.IS_NEW_MEMBER= (Boolean) data.get("is_new");
                    }catch (Exception e){

                    }


                    OpenPerssimeUtils.checkP(PhoneLoginActivity.this);
                    //保存设备信息
                    SaveDeviceIdNetWork("user/savedevice");

                    String json = new Gson().toJson(BC.session.m);
                    saveSetting("sessionStr", json);
                    SharedPreferences sp = getSharedPreferences("APP_ID", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean("isShowFirst", true);
                    edit.commit();

                    // Same routing rules as the WeChat success path.
                    if (getIntent().getStringExtra("fromWhereToLogin") != null) {
                        if ("question".equals(getIntent().getStringExtra("fromWhereToLogin"))) {
                            checkIsAsweredNetWork("recommend/check-answer");
                        } else if ("shopDesUnLogin".equals(getIntent().getStringExtra("fromWhereToLogin"))) {
                            Log.e("登录界面答题判断", "false");
                            Intent i = new Intent();
                            setResult(321, i);
                            finish();
                        } else {
                            startActivity(new Intent(PhoneLoginActivity.this, Main2Activity.class));
                            finish();
                        }
                    } else {
                        checkIsAsweredNetWork("recommend/check-answer");
                    }

                }else {
                    MobclickAgent.onEvent(PhoneLoginActivity.this,"LoginByPhoneFailed");
                    UI.showToast(PhoneLoginActivity.this, row.getString("msg"));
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
                        LogOutDialogUtils.getInstance().showLogOutDialog(PhoneLoginActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * 发送验证码
     */
    private void SendYZMNetWork(String phone, String methodname){
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap row = new HashMap();

        try {
            row.put("phone", phone);
            // The signature is an MD5 of a fixed prefix joined to the phone; if hashing throws,
            // the catch still lets the request go out, possibly without "sign".
            row.put("sign", MD5.getMD5("SMS_SIGN_SALT_PLACEHOLDER" + phone));
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    UI.showToast(PhoneLoginActivity.this, "发送成功");
                    // The countdown starts only when the server confirms the SMS was sent.
                    startTimer();
                }else {
                    UI.showToast(PhoneLoginActivity.this, row.getString("msg"));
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
                        LogOutDialogUtils.getInstance().showLogOutDialog(PhoneLoginActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    private TimerTask timerTask;
    private Timer timer;
    private void startTimer(){
        // Each start resets the count to 60 and disables the button right away, before the first
        // tick.
        timess=60;
        get_yzm.setEnabled(false);
        get_yzm.setText(timess+"s");
        findViewById(R.id.get_yzm_tip).setVisibility(View.VISIBLE);
        // An existing task is reused; stopTimer nulls both the task and the timer, so every
        // finished countdown gets fresh ones next time.
        if(timerTask==null){
            timerTask=new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's thread, so the count and views are only
                    // touched inside runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timess--;
                            // After 60 one-second ticks the count reaches 0 and stopTimer restores
                            // the button.
                            if(timess<=0){
                                stopTimer();
                            }else{
                                // Two messages are sent, both with what 0: the empty one has a
                                // null obj and only keeps the tip visible and the button disabled;
                                // the second carries the count, e.g. 59 shows "59s".
                                mHandler.sendEmptyMessage(0);
                                Message msg = new Message();
                                msg.obj=timess;
                                mHandler.sendMessage(msg);
                            }
                        }
                    });
                }
            };
        }
        if(timer==null){
            timer=new Timer();
        }
        // First tick after 1 s, then every 1 s, so 60 counts down to 0 in about 60 s.
        timer.schedule(timerTask,1000,1000);
    }
    private void stopTimer(){
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        if(timerTask!=null){
            timerTask.cancel();
            timerTask=null;
        }
        // Re-enables the button and restores the "get code" label, undoing what startTimer set.
        findViewById(R.id.get_yzm).setEnabled(true);
        get_yzm.setText("获取验证码");
        findViewById(R.id.get_yzm_tip).setVisibility(View.GONE);
    }

    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // obj is null for sendEmptyMessage, which is why the text update checks data
                    // for null.
                    Integer data = (Integer) msg.obj;
                    try {
                            if(data!=null) get_yzm.setText(data+"s");
                            findViewById(R.id.get_yzm_tip).setVisibility(View.VISIBLE);
                            get_yzm.setEnabled(false);

                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    break;
            }
        }
    };
    private IntentFilter filter;
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Registered only for "authloginTwo"; every delivery starts a new access-token request.
     */
    class ReceiveBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
           getAccessToken();
        }
    }

    private class etPhoneWatch implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button stays gray and disabled unless the phone is non-empty and valid and the
            // code is at least BC.AUTHCODELENGTH long; only then does it turn red and become
            // enabled.
            if(TextUtils.isEmpty(getEText(R.id.et_phone).trim())||TextUtils.isEmpty(getEText(R.id.et_yzm).trim())){
                tv_finish.setTextColor(getResources().getColor(R.color.button_gray_match));
                right_icon_to_login_register.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_right));
                finish.setEnabled(false);
            }else{
                if (!PhoneAuthUtils.isMobileNO(getEText(R.id.et_phone).trim())) {
                    tv_finish.setTextColor(getResources().getColor(R.color.button_gray_match));
                    right_icon_to_login_register.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_right));
                    finish.setEnabled(false);
                } else {
                    if (getEText(R.id.et_yzm).trim().length()<BC.AUTHCODELENGTH) {
                        tv_finish.setTextColor(getResources().getColor(R.color.button_gray_match));
                        right_icon_to_login_register.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_right));
                        finish.setEnabled(false);
                    } else {
                        // Valid state: red text, red arrow, and the button accepts clicks.
                        tv_finish.setTextColor(getResources().getColor(R.color.my_red));
                        right_icon_to_login_register.setImageDrawable(getResources().getDrawable(R.mipmap.right_red));
                        finish.setEnabled(true);
                    }
                }
            }
        }
    }

}
