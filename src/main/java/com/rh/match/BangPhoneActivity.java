/*
 * Binds a phone number to the account whose access token arrives in the launching Intent. The user
 * enters a number, requests a verification code, then submits the code. Text watchers on both
 * fields enable the finish button only when both inputs are valid. A successful code request
 * starts a 60-second countdown: a Timer ticks, the tick is moved to the UI thread and relayed
 * through mHandler. A successful bind builds BC.session.m from the Intent extras, saves it as JSON
 * and registers the device, then either just finishes or opens Main2Activity. A permission result
 * can also start a location lookup, which uploads country, province and city and then opens
 * Main2Activity.
 */
package com.rh.match;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.MyRow;
import com.clubank.util.U;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.rh.match.domain.BC;
import com.rh.match.domain.MemberInfo;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.utils.OpenPerssimeUtils;
import com.rh.match.utils.PhoneAuthUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BangPhoneActivity extends BaseActivity {
    private TextView get_yzm;
    /**
     * The timer and its task are created lazily by startTimer and nulled by stopTimer and by both
     * back paths, so a null field means no countdown is running.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left in the countdown; it is only changed on the UI thread.
     */
    private int timess;
    /**
     * The submit button; its label tv_finish turns gray or red to match its enabled state. Java
     * keeps fields and methods apart, so finish() below still calls Activity.finish.
     */
    private LinearLayout finish;
    private TextView tv_finish;
    private EditText et_phone;
    private EditText et_yzm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bang_phone);
        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        // The back label draws its glyph from the bundled icon font rather than from plain text.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        get_yzm=(TextView)findViewById(R.id.get_yzm);
        finish=(LinearLayout)findViewById(R.id.finish);
        tv_finish=(TextView)findViewById(R.id.tv_finish);
        et_phone=(EditText)findViewById(R.id.et_phone);
        et_yzm=(EditText)findViewById(R.id.et_yzm);
        // Both fields share one watcher class because afterTextChanged reads both fields,
        // whichever one changed.
        et_phone.addTextChangedListener(new etPhoneWatch());
        et_yzm.addTextChangedListener(new etPhoneWatch());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer thread from posting ticks to the views of a destroyed
        // activity.
        if (timer != null) timer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the icon_back case in doWork. It stops the
        // countdown and returns RESULT_OK with isBack = "1" instead of a bind result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (timer != null) timer.cancel();
            timer = null;
            timerTask = null;
            Intent i = new Intent();
            i.putExtra("isBack", "1");
            setResult(RESULT_OK, i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Click handler that dispatches on the id of the clicked view.
     */
    public void doWork(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                if (timer != null) timer.cancel();
                timer = null;
                timerTask = null;
                Intent i = new Intent();
                i.putExtra("isBack", "1");
                setResult(RESULT_OK, i);
                finish();
                break;
            case R.id.get_yzm:
                // An empty or blank number is rejected before the format check. Only a number that
                // passes PhoneAuthUtils.isMobileNO is sent, trimmed, to request a code.
                if (TextUtils.isEmpty(getEText(R.id.et_phone).trim())) {
                    UI.showToast(BangPhoneActivity.this, "手机号码格式不正确");
                } else {
                    boolean isPhone = PhoneAuthUtils.isMobileNO(getEText(R.id.et_phone));
                    if (isPhone) {
                        SendYZMNetWork(getEText(R.id.et_phone).trim(),"user/user-hand-binding");
                    } else {
                        UI.showToast(BangPhoneActivity.this, "手机号码格式不正确");
                    }
                }
                break;
            case R.id.finish:
                // The number is checked again here even though the watcher disables the button, so
                // this branch never submits an invalid number.
                if (!TextUtils.isEmpty(getEText(R.id.et_phone).trim())&&PhoneAuthUtils.isMobileNO(getEText(R.id.et_phone).trim())) {
                    // A code shorter than BC.AUTHCODELENGTH is rejected; longer codes are passed
                    // through to the server.
                    if (TextUtils.isEmpty(getEText(R.id.et_yzm).trim())||getEText(R.id.et_yzm).trim().length()<BC.AUTHCODELENGTH) {
                        UI.showToast(BangPhoneActivity.this, "验证码格式不正确");
                    } else {
                        checkYZMnetWork(getEText(R.id.et_yzm).trim(),getEText(R.id.et_phone).trim(),"user/user-empower");
                    }
                } else {
                    UI.showToast(BangPhoneActivity.this, "手机号码格式不正确finish");
                }
                break;
        }
    }

    /**
     * Resets the count to 60 and disables the button, showing "60s". The first tick comes after
     * one second and then one per second. Tick 1 leaves 59 and shows "59s"; tick 60 brings the
     * count to 0 and calls stopTimer, so the button is re-enabled after about 60 seconds.
     */
    private void startTimer() {
        timess = 60;
        get_yzm.setEnabled(false);
        get_yzm.setText(timess + "s");
        findViewById(R.id.get_yzm_tip).setVisibility(View.VISIBLE);
        if (timerTask == null) {
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's own thread, so the decrement and
                    // stopTimer are moved onto the UI thread, where the views may be touched.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            timess--;
                            if (timess <= 0) {
                                stopTimer();
                            } else {
                                // Both messages have what = 0. The empty one carries a null obj,
                                // so the handler only keeps the tip visible and the button
                                // disabled; the second message carries the new count for the
                                // label.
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

        if (timer == null) {
            timer = new Timer();
        }
        // Timer.schedule throws for a cancelled timer or a task that is already scheduled. A
        // restart therefore relies on stopTimer having nulled both fields, so that fresh ones are
        // built above.
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Cancels and nulls both the timer and its task so the next startTimer begins from a clean
     * state, then restores the button text and hides the tip.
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
        findViewById(R.id.get_yzm).setEnabled(true);
        ((TextView) findViewById(R.id.get_yzm)).setText("获取验证码");
        findViewById(R.id.get_yzm_tip).setVisibility(View.GONE);
    }

    /**
     * Created during field initialisation on the main thread, so the handler delivers its messages
     * on the main looper.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Integer data = (Integer) msg.obj;
                    try {
                        // The null check skips the empty tick message, whose obj is null.
                        if (data != null) get_yzm.setText(data + "s");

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
     * Posts the number, the code, bind_type "2" and the Intent's access token. On success it sets
     * up the session; on any other code it shows the server's msg.
     */
    private void checkYZMnetWork(String yzm, String phone,String methodname) {
        String wsUrl = BC.INTERNET_URL+methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("phone", phone);
        row.put("phone_code", yzm);
        row.put("bind_type", "2");
        row.put("access_token", getIntent().getStringExtra("access_token"));
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                Log.e("e", "onSuccess");
                // The response code is read as a double and compared with BC.SUCCCODE.
                if (row.getDouble("code") == BC.SUCCCODE) {
                    MobclickAgent.onEvent(BangPhoneActivity.this, "BindSuccess");
                    MobclickAgent.onEvent(UMSLEnvelopeBuild.mContext, "LoginSuccess");
                    String access_token=getIntent().getStringExtra("access_token");
                    String nickname=getIntent().getStringExtra("nickname");
                    String avatar_url=getIntent().getStringExtra("avatar_url");
                    int id=getIntent().getIntExtra("id",0);
                    int status=getIntent().getIntExtra("status",0);
                    String wx_address=getIntent().getStringExtra("wx_address");
                    // A new MemberInfo replaces any previous session member. Its fields come from
                    // the Intent extras, with id and status defaulting to 0 when absent, and phone
                    // is the number just bound.
                    BC.session.m=new MemberInfo();
                    BC.session.m.access_token=access_token;
                    BC.session.m.name=nickname;
                    BC.session.m.avatar_url=avatar_url;
                    BC.session.m.id=id;
                    BC.session.m.status=status;
                    BC.session.m.wx_address=wx_address;
                    BC.session.m.phone=phone;
                    OpenPerssimeUtils.checkP(BangPhoneActivity.this);
                    // Must run after BC.session.m is filled in, because SaveDeviceIdNetWork reads
                    // the access token from it.
                    SaveDeviceIdNetWork("user/savedevice");
                    String sessionStr = new Gson().toJson(BC.session.m);
                    // The session is stored as JSON under "sessionStr" through saveSetting.
                    BangPhoneActivity.this.saveSetting("sessionStr", sessionStr);
                    SharedPreferences.Editor ed = getSharedPreferences("APP_ID", MODE_PRIVATE).edit();
                    ed.putBoolean("isShowFirst",true);
                    // commit writes synchronously, so the flag is on disk before the activity
                    // moves on.
                    ed.commit();
                    // For "question" or "shopDesUnLogin" the activity only finishes, returning to
                    // whatever launched it. Any other value, or none, opens Main2Activity.
                    if(getIntent().getStringExtra("fromWhereToLogin")!=null) {
                        if ("question".equals(getIntent().getStringExtra("fromWhereToLogin"))) {
                            finish();
                            return;
                        }else if ("shopDesUnLogin".equals(getIntent().getStringExtra("fromWhereToLogin"))) {
                            finish();
                            return;
                        }
                    }

                    BangPhoneActivity.this.startActivity(new Intent(BangPhoneActivity.this, Main2Activity.class));
                    finish();
                } else {
                    UI.showToast(BangPhoneActivity.this, "" + row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                // A failure is only logged: no toast is shown and the inputs stay as they were, so
                // the user can press finish again.
                Log.e("e", "onFailed");
            }

            @Override
            public void onLogOut(Object o) {
                // The logout dialog is posted with runOnUiThread so it is shown on the main
                // thread, whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(BangPhoneActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }
    /**
     * Registers this device, using the id from U.getUdid and platform "1", against the session
     * token. Success is only logged and failure is ignored.
     */
    private void SaveDeviceIdNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL+methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        row.put("device_tokens", U.getUdid(BangPhoneActivity.this));
        row.put("platform", "1");
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    Log.e("Location","succ");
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
                        LogOutDialogUtils.getInstance().showLogOutDialog(BangPhoneActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }
    /**
     * Fetches whether the user has answered and stores the result in the global BC.ASWERDED; it
     * changes nothing unless the code is SUCCCODE.
     */
    private void checkIsAnswerTotNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // The value is compared as a string, so only a literal false clears the flag.
                    // A missing value becomes "null" and sets the flag to true.
                    if ("false".equals(row.get("isAnswered") + "")) {
                        BC.ASWERDED = false;
                    } else {
                        BC.ASWERDED = true;
                    }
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
                        LogOutDialogUtils.getInstance().showLogOutDialog(BangPhoneActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }
    /**
     * Any result for request 321 calls getUserLocation without reading grantResults. Permissions
     * are checked again inside getUserLocation, so a denial just returns null there.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 321:
                getUserLocation();
                break;
        }
    }

    /**
     * Makes a blocking geocoder call, which is why getUserLocation runs it on a thread of its own.
     * It asks for at most one address. An empty list sends nothing, so no navigation happens, and
     * an IOException is only printed.
     */
    public void getAddress(double latitude, double longitude) {
        //创建地理编码对象
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            //地理编码查询
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                Address ad = addresses.get(0);
                //获取当前国家
                String countryName = ad.getCountryName();
                //获取当前省级
                String perviodName = ad.getAdminArea();
                //获取当前市级
                String cityName = ad.getLocality();
                // From here the upload's callbacks decide the navigation to Main2Activity.
                sendLocationNetWork("user/user-info",countryName,perviodName,cityName);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the place names with the Intent's access token. Success, an error code and a failure
     * all open Main2Activity and finish; only logout behaves differently.
     */
    public void sendLocationNetWork( String methodname,String countryName, String perviodName, String cityName) {
        String wsUrl = BC.INTERNET_URL+methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("country", countryName);
        row.put("province", perviodName);
        row.put("city", cityName);
        row.put("access_token", getIntent().getStringExtra("access_token"));
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    BangPhoneActivity.this.startActivity(new Intent(BangPhoneActivity.this, Main2Activity.class));
                    finish();
                } else {
                    BangPhoneActivity.this.startActivity(new Intent(BangPhoneActivity.this, Main2Activity.class));
                    finish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                BangPhoneActivity.this.startActivity(new Intent(BangPhoneActivity.this, Main2Activity.class));
                finish();
            }

            @Override
            public void onLogOut(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(BangPhoneActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Returns null when no provider is enabled, when neither location permission is granted, or
     * when there is no last fix. A non-null fix also starts the address lookup (on a thread of its
     * own, as the geocoder blocks) and upload, which opens Main2Activity.
     */
    public Location getUserLocation() {
        Location location = null;
        //获取LocationManger
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        //判断什么方式，用什么方式获得当前位置
        String provider = judgeProvider(lm);
        if (provider != null) {
            // Either the fine or the coarse location permission is enough to read the last known
            // fix.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                {
                    //获取当前位置
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null) {
                        // Final copies let the anonymous Runnable capture the coordinates for the
                        // geocoding thread.
                        final Double lat = l.getLatitude();
                        final Double lon = l.getLongitude();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getAddress(lat, lon);
                            }
                        }).start();
                    }
                    location = lm.getLastKnownLocation(provider);
                }
            }
        }
        return location;
    }

    /**
     * Picks from enabled providers only and prefers network over GPS. It returns null when neither
     * is enabled, for example when only the passive provider is on.
     */
    private String judgeProvider(LocationManager locationManager) {
        List<String> prodiverlist = locationManager.getProviders(true);
        if (prodiverlist.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        } else if (prodiverlist.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        } else {
            return null;
        }
    }

    /**
     * Sends the number under "content" with the Intent's access token. Success starts the
     * countdown. A network failure is silent and leaves the button enabled, so the user can simply
     * tap again.
     */
    private void SendYZMNetWork(String phone,String methodname) {
        String wsUrl = BC.INTERNET_URL+methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("content", phone);
        row.put("access_token", getIntent().getStringExtra("access_token"));
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    UI.showToast(BangPhoneActivity.this, "发送成功");
                    startTimer();
                } else {
                    UI.showToast(BangPhoneActivity.this, row.getString("msg"));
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
                        LogOutDialogUtils.getInstance().showLogOutDialog(BangPhoneActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Recomputes the submit button's state after every edit to either field.
     */
    private class etPhoneWatch implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any empty field, an invalid number, or a code shorter than BC.AUTHCODELENGTH leaves
            // the button gray and disabled. For example, a valid number with a code one character
            // short stays gray, and adding that character turns it red and enables it.
            if(!TextUtils.isEmpty(getEText(R.id.et_phone).trim())&&!TextUtils.isEmpty(getEText(R.id.et_yzm).trim())){
                if(!PhoneAuthUtils.isMobileNO(getEText(R.id.et_phone).trim())){
                    tv_finish.setTextColor(getResources().getColor(R.color.button_gray_match));
                    finish.setEnabled(false);
                }else{
                    if(getEText(R.id.et_yzm).trim().length()<BC.AUTHCODELENGTH){
                        tv_finish.setTextColor(getResources().getColor(R.color.button_gray_match));
                        finish.setEnabled(false);
                    }else {
                        tv_finish.setTextColor(getResources().getColor(R.color.my_red));
                        finish.setEnabled(true);
                    }
                }
            }else{
                tv_finish.setTextColor(getResources().getColor(R.color.button_gray_match));
                finish.setEnabled(false);
            }
        }
    }
}
