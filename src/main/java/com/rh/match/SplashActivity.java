/*
 * Launch screen: fades in its artwork, then after 1.2 seconds restores any saved session into
 * BC.session.m and fetches an opening advert. An advert appears in a full-screen dialog, where the
 * countdown, the skip button or a tap on the picture decides what comes next; with no advert the
 * user is routed at once. Routing opens LoginActivity when there is no saved session; otherwise a
 * check-answer request chooses QuestionActivity or Main2Activity. The two Handlers carry the
 * timing and are cleared in onDestroy. Separately, getUserLocation reads a cached fix,
 * reverse-geocodes it off the main thread and posts country, province and city to user-info.
 */
package com.rh.match;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.util.JsonUtil;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.domain.BC;
import com.rh.match.swipecards.QuestionActivity;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.utils.OpenPerssimeUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SplashActivity extends BaseActivity {
    /**
     * Countdown tick period in milliseconds, used both for the first tick and for each reschedule.
     */
    public static final int INTERNAL_TIME = 1000;
    /**
     * The what value of countdown messages on mHandler; removing messages with this code is how
     * the dialog buttons stop the countdown.
     */
    public static final int MSG_UPDATE_TIME = 1;
    /**
     * Request code passed with the web-view launch when the advert picture is tapped.
     */
    public static final int REQUEST_SPLASH_ADV = 567;
    /**
     * Seconds left in the advert countdown; it starts at 5, drops by one per tick and is never
     * reset, so it counts down only once per activity instance.
     */
    private int mCountDownTime = 5;
    /**
     * Countdown label inside the advert dialog. It is assigned in showSpalAdvDialog before the
     * first tick is posted, because mHandler writes to it on every tick.
     */
    protected TextView mCountDownTv;
    private int count = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Turns on logging for the analytics SDK configured through UMConfigure; the call that
        // follows records an AppOpen event.
        UMConfigure.setLogEnabled(true);

        //友盟统计启动
        MobclickAgent.onEvent(this, "AppOpen");

        // Both images fade from transparent to opaque over 1200 ms and each animator is started on
        // its own; the delayed message below fires as the fades end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.splsh_top_woman_img), "alpha", new float[]{0F, 1.0F});
        animator.setDuration(1200);
        animator.start();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(findViewById(R.id.splsh_font_img), "alpha", new float[]{0F, 1.0F});
        animator2.setDuration(1200);
        animator2.start();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, animator2);

        // 1.2秒后跳转到具体页面
        handler.sendEmptyMessageDelayed(99, 1200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both Handlers are anonymous inner objects tied to this activity. Dropping their pending
        // messages stops the delayed routing message or a countdown tick from starting screens
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Considers enabled providers only and prefers network over GPS. It returns null when neither
     * is enabled (for example, only the passive provider is on), which makes getUserLocation
     * return null.
     */
    private String judgeProvider(LocationManager locationManager) {
        List<String> prodiverlist = locationManager.getProviders(true);
        if (prodiverlist.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        } else if (prodiverlist.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 321 re-runs getUserLocation whatever grantResults hold; that method re-checks
            // both permissions itself, so a denial simply yields null. Any other request code is
            // ignored.
            case 321:
                getUserLocation();
                break;
        }
    }

    /**
     * Either fine or coarse permission is enough. When a last known fix exists it is also
     * reverse-geocoded (on a thread of its own, as the geocoder blocks) and uploaded; the returned
     * Location comes from a second lookup.
     */
    public Location getUserLocation() {
        //获取地理位置管理器
        final LocationManager lm = (LocationManager) getSystemService(
                this.LOCATION_SERVICE);

        // A null provider means there is no usable source, so the method returns null before any
        // permission check.
        String provider = judgeProvider(lm);

        if (provider != null) {
            //有权限
            if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
            ) {
                // Only the cached fix is read and no updates are requested, so a device with no
                // cached fix returns null and nothing is uploaded.
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) {
                    final Double lat = l.getLatitude();
                    final Double lon = l.getLongitude();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getAddress(lat, lon);
                        }
                    }).start();
                }
                return lm.getLastKnownLocation(provider);
            }

        }
        return null;
    }

    /**
     * Runs on the worker thread started by getUserLocation. Only the first of at most one result
     * is used: its country, admin area (sent as province) and locality (sent as city) go to
     * user-info. An IOException is printed and nothing is sent.
     */
    public void getAddress(final double latitude, final double longitude) {
        //geocoder:地址与经纬度的转换
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        //最多返回一个结果
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                Address ad = addresses.get(0);
                String countryName = ad.getCountryName();
                String adminArea = ad.getAdminArea();
                String cityName = ad.getLocality();
                sendLocationNetWork("user/user-info", countryName, adminArea, cityName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //用户信息更新
    public void sendLocationNetWork(String methodname, String countryName, String perviodName, String cityName) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<>();
        Log.e("LocationNetWork", countryName + "---" + perviodName + "---" + cityName + "---" + BC.session.m.access_token);
        // Country falls back to a fixed default when the geocoder gives null or the literal text
        // null; province and city are sent as given, even when null.
        if (countryName != null && !"null".equals(countryName)) {
            row.put("country", countryName);
        } else {
            row.put("country", "中国");
        }
        row.put("province", perviodName);
        row.put("city", cityName);
        row.put("access_token", BC.session.m.access_token);
        // On success with the success code the request only logs; other codes and failures are
        // silent. A logout signal posts the logout dialog through runOnUiThread, since this method
        // is reached from the geocoding thread and a dialog must be shown on the main thread.
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                //网络请求成功，更新界面
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    //请求成功
                    Log.e("Location", "succ");
                } else {
                    //请求失败
                }
            }

            //请求失败
            @Override
            public void onFailed(Exception e) {
            }

            @Override
            public void onLogOut(Object s) {
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(SplashActivity.this);
                    }
                });
            }
        }, MyRow.class, SplashActivity.this);
    }


    /**
     * Asks check-answer with the current token and routes a signed-in user. It is reached from the
     * advert fallbacks and the skip button, and both routing outcomes finish this activity.
     */
    private void checkIsAsweredNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                //网络请求成功，更新界面
                MyRow row = (MyRow) o;
                // A missing isAnswered becomes "null" through concatenation, so only a false or
                // "false" value leads to the questions. Non-success codes do nothing and a failure
                // shows a toast; the splash screen stays open.
                if (row.getDouble("code") == BC.SUCCCODE) {
                    //请求成功
                    if ("false".equals("" + row.get("isAnswered"))) {
                        //未回答问题跳转到问题页面
                        startActivity(new Intent(SplashActivity.this, QuestionActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(SplashActivity.this, Main2Activity.class));
                        finish();
                    }
                } else {
                    //请求失败
                }
            }

            //请求失败
            @Override
            public void onFailed(Exception e) {
                UI.showToast(SplashActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object s) {
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(SplashActivity.this);
                    }
                });
            }
        }, MyRow.class, SplashActivity.this);
    }


    /**
     * Handles the delayed message from onCreate. msg.what is not checked, so any message delivered
     * here starts the same flow.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any non-empty stored sessionStr counts as signed in, even when its access_token is
            // empty. The token check only decides whether session fields are copied and whether
            // OpenPerssimeUtils.checkP runs.
            if (!TextUtils.isEmpty(settings.getString("sessionStr", ""))) {
                Log.e("session", "" + settings.getString("sessionStr", ""));
                String sessionStr = settings.getString("sessionStr", "");
                // sessionStr is parsed as a JSON object: its access_token, nickname, avatar_url,
                // id, status and wx_address fill BC.session.m, and phone is cleared to an empty
                // string.
                MyRow sessionRow = JsonUtil.getRow(sessionStr);
                if (!TextUtils.isEmpty(sessionRow.getString("access_token"))) {
                    BC.session.m.phone = "";//用户名
                    BC.session.m.access_token = sessionRow.getString("access_token");//token
                    BC.session.m.name = sessionRow.getString("nickname");//昵称
                    BC.session.m.avatar_url = sessionRow.getString("avatar_url");//头像路径
                    BC.session.m.id = sessionRow.getInt("id");//用户ID
                    BC.session.m.status = sessionRow.getInt("status");
                    BC.session.m.wx_address = sessionRow.getString("wx_address");
                    OpenPerssimeUtils.checkP(SplashActivity.this);
                }
                //判断登陆成功进行跳转
                getSplashAdvNetWork("getad/open", true);

            } else {
                getSplashAdvNetWork("getad/open", false);
            }
        }
    };


    /**
     * Fetches the opening advert. isLogined is carried unchanged into every branch, so the dialog
     * and the fallbacks know whether to call check-answer or to open LoginActivity.
     */
    private void getSplashAdvNetWork(String medthName, boolean isLogined) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap<String, String> row = new HashMap<>();
        // The token is attached only when BC.session.m exists and holds a non-empty token;
        // otherwise the request goes out without it.
        if (BC.session.m != null) {
            if (!TextUtils.isEmpty(BC.session.m.access_token)) {
                row.put("access_token", BC.session.m.access_token);
            }
        }
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                // Only a success code continues. Any other code shows the server's msg and routes
                // nowhere, leaving the splash screen open; a request failure likewise just shows a
                // toast.
                if (row.getDouble("code") == (BC.SUCCCODE)) {
                    // data is read as the LinkedTreeMap that Gson produces for a JSON object, and
                    // its pic_url decides the branch.
                    LinkedTreeMap lm = (LinkedTreeMap) row.get("data");
                    // Three cases take the same fallback as having no advert: pic_url is absent,
                    // its text is null, or it is empty. For example, an empty pic_url skips the
                    // dialog and calls check-answer when signed in, or else opens LoginActivity.
                    // Any other text shows the dialog.
                    if (lm.get("pic_url") != null) {
                        if (!"null".equals("" + lm.get("pic_url"))) {
                            if (!TextUtils.isEmpty("" + lm.get("pic_url"))) {
                                String picUrl = "" + lm.get("pic_url");
                                // go_url is concatenated as well, so a missing go_url becomes the
                                // text null and is passed on as the link.
                                String go_url = "" + lm.get("go_url");
                                showSpalAdvDialog(SplashActivity.this, picUrl, go_url, isLogined);
                            } else {
                                if (isLogined) {
                                    checkIsAsweredNetWork("recommend/check-answer");
                                } else {
                                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                    finish();
                                }

                            }
                        } else {
                            if (isLogined) {
                                checkIsAsweredNetWork("recommend/check-answer");
                            } else {
                                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                finish();
                            }
                        }
                    } else {
                        if (isLogined) {
                            checkIsAsweredNetWork("recommend/check-answer");
                        } else {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                } else {
                    //失败提示
                    UI.showToast(SplashActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(SplashActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object s) {
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(SplashActivity.this);
                    }
                });
            }
        }, MyRow.class, SplashActivity.this);
    }


    // 启动广告弹窗
    public void showSpalAdvDialog(final Context context, String pic_url, final String go_url, final boolean isLogined) {
        // The first countdown tick is posted here, before the dialog is shown, so mCountDownTv
        // must be assigned first because that tick writes to it.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_splash_adv, null);
        mCountDownTv = (TextView) view.findViewById(R.id.time_splash);
        ImageView splash_adv_img = (ImageView) view.findViewById(R.id.splash_adv_img);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, INTERNAL_TIME);

        // 跳过
        LinearLayout confirm = (LinearLayout) view.findViewById(R.id.ll_tiaoguo);
        ImageView iv = (ImageView) view.findViewById(R.id.splash_adv_img);
        // Exceptions thrown by the Glide call are swallowed, so the dialog still shows even when
        // the picture cannot be loaded.
        try {
            Glide.with(context).load(pic_url).asBitmap().into(iv);
        } catch (Exception e) {

        }
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        // Tapping the picture dismisses the dialog and stops the countdown, then opens the advert
        // link with isLogined passed as the text true or false; this activity then finishes.
        splash_adv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mHandler.removeMessages(MSG_UPDATE_TIME);
                Intent intentT = new Intent(SplashActivity.this, ShowThreeLinkInWebViewActivity.class);
                intentT.putExtra("three_link_url", go_url);
                intentT.putExtra("isLogined", "" + isLogined);
                startActivityForResult(intentT, REQUEST_SPLASH_ADV);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                SplashActivity.this.finish();
            }
        });
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Skip dismisses the dialog and removes the pending tick first, so the countdown cannot
        // route a second time, then routes like the no-advert case.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳过
                dialog.dismiss();
                mHandler.removeMessages(MSG_UPDATE_TIME);
                if (isLogined) {
                    checkIsAsweredNetWork("recommend/check-answer");
                } else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            }
        });
        dialog.show();
        // Size and fullscreen flags are applied after show(): the attributes are taken from the
        // window, set to MATCH_PARENT in both directions and written back with setAttributes.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Touches outside the content do not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(p);

    }

    /**
     * Countdown driver for the advert dialog; only MSG_UPDATE_TIME messages act.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TIME://更新倒计时的时间
                    // With mCountDownTime at 5 and a 1000 ms period, the ticks at 1 to 5 seconds
                    // show 4, 3, 2, 1 and 0. The tick at about 6 seconds finds 0, routes the user
                    // and posts no further tick.
                    if (mCountDownTime > 0) {
                        mCountDownTv.setText(--mCountDownTime + "");
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, INTERNAL_TIME);
                    } else {
                        // Unlike handler, this path neither calls checkP nor reloads the advert.
                        // Any non-empty sessionStr goes to the check-answer request, while an
                        // empty one opens LoginActivity.
                        if (!TextUtils.isEmpty(settings.getString("sessionStr", ""))) {
                            Log.e("session", "" + settings.getString("sessionStr", ""));
                            String sessionStr = settings.getString("sessionStr", "");
                            MyRow sessionRow = JsonUtil.getRow(sessionStr);
                            if (!TextUtils.isEmpty(sessionRow.getString("access_token"))) {
                                BC.session.m.phone = "";//用户名
                                BC.session.m.access_token = sessionRow.getString("access_token");//token
                                BC.session.m.name = sessionRow.getString("nickname");//昵称
                                BC.session.m.avatar_url = sessionRow.getString("avatar_url");//头像路径
                                BC.session.m.id = sessionRow.getInt("id");//用户ID
                                BC.session.m.status = sessionRow.getInt("status");
                                BC.session.m.wx_address = sessionRow.getString("wx_address");
                            }
                            //判断登陆成功进行跳转
                            checkIsAsweredFiveAfterNetWork("recommend/check-answer");
                        } else {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                    break;


            }
            // Returning true marks every message as handled, including any unknown what value.
            return true;
        }
    });

    /**
     * Same request and routing as checkIsAsweredNetWork, but reached only when the countdown runs
     * out. A non-success code does nothing and a failure shows a toast, leaving the screen open.
     */
    private void checkIsAsweredFiveAfterNetWork (String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                //网络请求成功，更新界面
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    //请求成功
                    if ("false".equals("" + row.get("isAnswered"))) {
                        //未回答问题跳转到问题页面
                        startActivity(new Intent(SplashActivity.this, QuestionActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(SplashActivity.this, Main2Activity.class));
                        finish();
                    }
                } else {
                    //请求失败
                }
            }

            //请求失败
            @Override
            public void onFailed(Exception e) {
                UI.showToast(SplashActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object s) {
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(SplashActivity.this);
                    }
                });
            }
        }, MyRow.class, SplashActivity.this);
    }
}
