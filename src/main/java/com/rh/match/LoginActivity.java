/*
 * Login screen offering WeChat or phone sign-in behind a consent toggle, above a three-page guide
 * pager that reports each page shown to Umeng analytics. WeChat sign-in runs in steps: weChatAuth
 * sends an SDK auth request, and an "authlogin" broadcast then triggers getAccessToken. That
 * method reads the code saved in the "WX_SP" preferences and posts it to "passport/login". A reply
 * without a phone number hands the user details to BangPhoneActivity. Otherwise the member is put
 * in BC.session.m and saved as JSON, the device is registered, and the next screen is chosen from
 * the "fromWhereToLogin" extra and the answer check. Phone sign-in goes to PhoneLoginActivity,
 * whose result codes decide how this screen closes and what result it passes back.
 */
package com.rh.match;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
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
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 登陆页面
 */
public class LoginActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Request code for the phone-binding screen. onActivityResult matches on it.
     */
    private int REQUEST_BANG_PHONE = 444;
    /**
     * Request code for the phone login screen. Its result codes RESULT_OK, 12, 321 and 0 are each
     * handled in onActivityResult.
     */
    private int REQUEST_TO_PHONE_LOGIN = 888;
    /**
     * Guide pages in pager order. Position 0 shows help3 and position 2 shows help1, matching the
     * DisplayGuideN1 to N3 events.
     */
    List<View> list = new ArrayList<>();

    private ImageView checkImg;
    /**
     * Consent state, on by default. WeChat and phone login only show a toast while it is false.
     */
    private Boolean isAgree = true;
    private ReceiveBroadCast receiveBroadCast;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MobclickAgent.onEvent(this, "DisplayLogin");  //展示登录页的次数
        // onPageSelected fires only when the page changes, so the first guide page's view is
        // counted here. Returning to page 0 later counts it again.
        MobclickAgent.onEvent(this, "DisplayGuideN1");  //展示引导页1的次数

        int[] lineIds = {R.id.line1, R.id.line2, R.id.line3};

        LayoutInflater inflator = LayoutInflater.from(this);
        View view1 = inflator.inflate(R.layout.help3, null);
        View view2 = inflator.inflate(R.layout.help2, null);
        View view3 = inflator.inflate(R.layout.help1, null);

        list.add(view1);
        list.add(view2);
        list.add(view3);

        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        MyAdapter adapter = new MyAdapter();
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(this);

        TextView tv_font_close = (TextView) findViewById(R.id.tv_font_close);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tv_font_close.setTypeface(iconFont);
        //设置右进左出页面跳转动画
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        checkImg = (ImageView) findViewById(R.id.img_agree);
        // The receiver lives from here until onDestroy. Any "authlogin" broadcast in that span
        // starts the server login with whatever code is stored.
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("authlogin");
        registerReceiver(receiveBroadCast, intentFilter);
        //初始化微信第三方登录授权
        PlatformConfig.setWeixin("", "");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            MobclickAgent.onEvent(this, "DisplayGuideN1");  //展示引导页1的次数
        } else if (position == 1) {
            MobclickAgent.onEvent(this, "DisplayGuideN2");  //展示引导页2的次数
        } else if (position == 2) {
            MobclickAgent.onEvent(this, "DisplayGuideN3");  //展示引导页3的次数
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves the prebuilt views in list. instantiateItem adds a view and returns that same view as
     * the page key, which is why isViewFromObject compares by identity.
     */
    public class MyAdapter extends PagerAdapter {

        public int getCount() {
            return list.size();
        }

        /**
         * The view is only removed from the pager. It stays in list and is added again when its
         * page comes back.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(list.get(position));
        }

        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(list.get(position));
            return list.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    public void doWork(View view) {

        Intent intent;
        switch (view.getId()) {
            case R.id.back:
                // The "getNotLoginShops" broadcast goes out before finishing, so listeners learn
                // the user left without signing in.
                sendBroadcast(new Intent("getNotLoginShops"));
                finish();
                break;
            case R.id.wx_login:
                MobclickAgent.onEvent(this, "LoginByWechat");  //微信登录按钮的点击次数
                if (isAgree) {
                    PlatformConfig.setWeixin("", "");
                    // These shared BC fields are set before the auth request is sent, so they are
                    // already in place when the WeChat flow returns.
                    BC.intoType = 2;
                    BC.WXLOGINFROM = 1;
                    weChatAuth();
                } else {
                    UI.showToast(this, "请先同意下方的服务协议！");
                }
                break;
            case R.id.phone_login:
                MobclickAgent.onEvent(this, "LoginByPhone");  //手机登录按钮的点击次数
                if (isAgree) {
                    //跳转到手机登录页
                    intent = new Intent(this, PhoneLoginActivity.class);
                    // Started for a result so the phone screen's outcome can close this one. See
                    // onActivityResult.
                    startActivityForResult(intent, REQUEST_TO_PHONE_LOGIN);
                } else {
                    UI.showToast(this, "请先同意下方的服务协议！");
                }
                break;
            case R.id.agree_two:
            case R.id.agree:
                // Flips consent and swaps the check image, so the image always matches isAgree.
                if (isAgree) {
                    isAgree = false;
                    checkImg.setImageDrawable(getResources().getDrawable(R.mipmap.unchecked));
                } else {
                    isAgree = true;
                    checkImg.setImageDrawable(getResources().getDrawable(R.mipmap.checked));
                }
                break;
            case R.id.user_match_agree:
                intent = new Intent(this, UserMatchAgreeActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Registers the app with BC.We_Chat_APPkey and sends a SendAuth request asking for the
     * user-info scope. No reply is read here; the flow resumes when the "authlogin" broadcast
     * reaches ReceiveBroadCast.
     */
    private void weChatAuth() {

        IWXAPI wx_api = WXAPIFactory.createWXAPI(this, BC.We_Chat_APPkey, true);
        wx_api.registerApp(BC.We_Chat_APPkey);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";

        wx_api.sendReq(req);

    }


    //微信授权登录
    public static IWXAPI api;

    class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "authlogin" broadcast starts the login request. The intent's contents are not
            // read.
            getAccessToken();
        }

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiveBroadCast);
    }


    /**
     * If no code was saved, an empty string is still posted to "passport/login".
     */
    public void getAccessToken() {
        Log.e("buzhou", "getAccessToken()");
        SharedPreferences WxSp = getApplicationContext().getSharedPreferences("WX_SP", Context.MODE_PRIVATE);
        String code = WxSp.getString("code", "");
        SharedPreferences.Editor editor = WxSp.edit();
        getWeChatAythNetWork(code, "passport/login");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BANG_PHONE && resultCode == Activity.RESULT_OK) {
            // From the binding screen, only an "isBack" of "1" is acted on: it shows a failure
            // toast and this screen stays open.
            if (data != null && data.getStringExtra("isBack") != null) {
                String str = data.getStringExtra("isBack");
                if ("1".equals(str)) {
                    UI.showToast(this, "登录失败");
                }
            }

        } else if (requestCode == REQUEST_TO_PHONE_LOGIN && resultCode == Activity.RESULT_OK) {
            // A successful phone login passes RESULT_OK up to this screen's caller and closes it.
            Intent intentBack = new Intent();
            setResult(Activity.RESULT_OK, intentBack);
            finish();
        } else if (requestCode == REQUEST_TO_PHONE_LOGIN && resultCode == 12) {
            // Result code 12 is passed on unchanged to this screen's caller.
            Intent intentBack = new Intent();
            setResult(12, intentBack);
            finish();
        } else if (requestCode == REQUEST_TO_PHONE_LOGIN && resultCode == 321) {
            // Code 321 closes this screen without setting a result.
            finish();
        } else if (requestCode == REQUEST_TO_PHONE_LOGIN && resultCode == 0 && data == null) {
            // a signed-in phone screen finishes with no result; its back arrow hands back isBack
            finish();
        }

    }

    // ===================================== 通过 code 得到登录数据 ======================

    private void getWeChatAythNetWork(String code, String methodname) {
        // Trades the WeChat code for a member session, then either sends the user to bind a phone
        // or saves the session and moves on.
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<>();
        row.put("code", code);
        row.put("device", "1");
        Log.e("buzhou", "getWeChatAythNetWork()");
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                String access_token;
                String nickname;
                String avatar_url;
                int id, status;
                MyRow row = (MyRow) o;
                Log.e("buzhou", "row.getDouble(code)");
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap userInfo = (LinkedTreeMap) row.get("data");
                    // In the reply's data, "id" and "status" are numbers that Gson stores as
                    // doubles. The two lines below convert them to int.
                    access_token = (String) userInfo.get("access_token");
                    nickname = (String) userInfo.get("nickname");
                    avatar_url = (String) userInfo.get("avatar_url");
                    // Gson parses the id as a double. 42.0 becomes "42.0", then the double 42.0,
                    // then the int 42.
                    id = (int) Double.parseDouble("" + userInfo.get("id"));
                    // The status goes through its text form. "1.0" has ".0" removed, giving "1",
                    // which parses as 1.
                    status = Integer.parseInt(("" + userInfo.get("status")).replace(".0", ""));
                    String wx_address = userInfo.get("province") + "" + userInfo.get("city");
                    BC.IS_NEW_MEMBER = (Boolean) userInfo.get("is_new");
                    // A missing or empty phone sends every user detail to BangPhoneActivity and
                    // returns before any session is saved.
                    if (TextUtils.isEmpty((String) userInfo.get("phone"))) {
                        Intent bang = new Intent(LoginActivity.this, BangPhoneActivity.class);
                        bang.putExtra("access_token", access_token);
                        bang.putExtra("nickname", nickname);
                        bang.putExtra("avatar_url", avatar_url);
                        bang.putExtra("id", id);
                        bang.putExtra("status", status);
                        bang.putExtra("wx_address", wx_address);
                        bang.putExtra("fromWhereToLogin", getIntent().getStringExtra("fromWhereToLogin"));
                        startActivityForResult(bang, REQUEST_BANG_PHONE);
                        return;
                    }
                    //微信登录成功回调
                    MobclickAgent.onEvent(LoginActivity.this, "LoginSuccess");  //登录成功的次数

                    // The session object is replaced, not updated, so no field from an earlier
                    // member carries over.
                    BC.session.m = new MemberInfo();
                    BC.session.m.access_token = access_token;
                    BC.session.m.name = nickname;
                    BC.session.m.avatar_url = avatar_url;
                    BC.session.m.id = id;
                    BC.session.m.status = status;
                    BC.session.m.wx_address = wx_address;
                    BC.session.m.phone = "";
                    OpenPerssimeUtils.checkP(LoginActivity.this);
                    // This runs after BC.session.m is set because the device request sends the new
                    // access_token.
                    SaveDeviceIdNetWork("user/savedevice");

                    Gson gson = new Gson();
                    String sessionStr = gson.toJson(BC.session.m);
                    // The session is saved as JSON, and the "isShowFirst" flag is set in the
                    // "APP_ID" preferences.
                    saveSetting("sessionStr", sessionStr);
                    SharedPreferences sp = LoginActivity.this.getSharedPreferences("APP_ID", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isShowFirst", true);
                    editor.commit();
                    //如果intent 带过来的fromWhereToLogin不为null,那么应该跳到对应的界面去
                    if (getIntent().getStringExtra("fromWhereToLogin") != null) {

                        if ("question".equals(getIntent().getStringExtra("fromWhereToLogin"))) {
                            checkIsAsweredNetWork("recommend/check-answer");
                        } else if ("shopDesUnLogin".equals(getIntent().getStringExtra("fromWhereToLogin"))) {
                            finish();
                        } else {
                            startActivity(new Intent(LoginActivity.this, Main2Activity.class));
                            finish();
                        }
                    } else {
                        checkIsAsweredNetWork("recommend/check-answer");
                    }
                }

            }

            @Override
            public void onFailed(Exception e) {
                Log.e("buzhou", "e");
            }

            @Override
            public void onLogOut(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(LoginActivity.this);
                    }
                });
            }

        }, MyRow.class, this);

    }

    /**
     * Registers this device's id with the new session token for platform "1". The outcome is only
     * logged and nothing depends on it.
     */
    private void SaveDeviceIdNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", BC.session.m.access_token);
        row.put("device_tokens", U.getUdid(this));
        row.put("platform", "1");
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    Log.e("Location", "succ");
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
                        LogOutDialogUtils.getInstance().showLogOutDialog(LoginActivity.this);
                    }
                });
            }

        }, MyRow.class, this);
    }


    /**
     * Sends a new member to QuestionActivity or Main2Activity based on isAnswered. A non-success
     * code leaves the user on this screen.
     */
    private void checkIsAsweredNetWork(String methodname) {

        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // The value is compared through its text form, so a Boolean false or the
                    // string "false" both count as unanswered. Anything else, including a missing
                    // key, goes to Main2Activity.
                    if ("false".equals("" + row.get("isAnswered"))) {
                        startActivity(new Intent(LoginActivity.this, QuestionActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(LoginActivity.this, Main2Activity.class));
                        finish();
                    }
                }

            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(LoginActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(LoginActivity.this);
                    }
                });
            }

        }, MyRow.class, this);
    }


}
