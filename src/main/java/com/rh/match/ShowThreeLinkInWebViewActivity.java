/*
 * Shows a web page whose address arrives in the "three_link_url" Intent extra inside a WebView,
 * with a shortened form of that address as the title. The JavaScript "android" bridge is added
 * only when the page is on the same host as the app's backend. Links that contain certain keywords
 * are handed to the system as VIEW intents instead of being loaded in the page. Back handling
 * depends on the "isLogined" extra: "true" asks the server whether the questions were answered,
 * "false" opens login, and no extra just closes the screen.
 */
package com.rh.match;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.clubank.device.BaseActivity;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.rh.match.callback.JavaScriptinterface;
import com.rh.match.domain.BC;
import com.rh.match.swipecards.QuestionActivity;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.utils.NotchSupportUtils;
import com.rh.match.utils.ScreenUtils;

import java.util.HashMap;

public class ShowThreeLinkInWebViewActivity extends BaseActivity {
    private String url;
    /**
     * Created with the activity, so the runnable it posts runs on the main thread.
     */
    Handler myHandler = new Handler();
    /**
     * Opens the page address stored in the url field, not any later link, in an external app
     * through a VIEW intent.
     */
    Runnable runable = new Runnable() {
        @Override
        public void run() {
            Intent intentT = new Intent();
            intentT.setAction("android.intent.action.VIEW");
            Uri content_urlT = Uri.parse(url);
            intentT.setData(content_urlT);
            startActivity(intentT);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_adv_in_webview);
        // A positive notch height moves the 44 dp title bar down; for example, 80.3 gives a top
        // margin of Math.round(80.8) = 81 px.
        float f = NotchSupportUtils.notchsupport(this);
        if (f > 0) {
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(this,44));
            l.setMargins(0,Math.round(0.5f+f),0,0);
            findViewById(R.id.ll_layout_mar_top_all).setLayoutParams(l);
        }
        // The same address feeds the title text, the bridge check and the first page load.
        url = getIntent().getStringExtra("three_link_url");
        setEText(R.id.tv_title_url, changeUrlText(url));
        WebView webView = (WebView) findViewById(R.id.web);
        webView.getSettings().setDomStorageEnabled(true);
        WebSettings websettings = webView.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setBuiltInZoomControls(true);
        // The bridge is registered before the first load, and only when the starting page's
        // authority matches the backend's.
        if (isOwnPage(url)) {
            webView.addJavascriptInterface(new JavaScriptinterface(this), "android");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any navigation to another host removes the bridge from this WebView.
                if (!isOwnPage(url)) {
                    view.removeJavascriptInterface("android");
                }
                // Only URLs containing one of these keywords go to the system; the rest reach the
                // final super call and load inside the WebView.
                if (url.contains("alipay") ||url.contains("jingdong") || url.contains("weixin") || url.contains("163.") || url.contains("weidian")) {
                    //包含这些关键字时，交给系统处理
                    try {
                        // Returning true tells the WebView the link is handled, so the page itself
                        // does not navigate.
                        if (url.contains("alipays://platformapi")) {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            startActivity(intent);

                            return true;
                        } else if (url.contains("jingdong") ) {
                            //转跳到京东app
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } else if (url.contains("weixin")) {
                            //转跳到微信app
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } else if (url.contains("163.")) {
                            //转跳到网易严选app
                            Uri content_url = Uri.parse(url);
                            Intent intent = new Intent("android.intent.action.VIEW", content_url);
                            startActivity(intent);
                            return true;
                        } else if (url.contains("weidian")) {
                            //转跳到微店app
                            Uri content_url = Uri.parse(url);
                            Intent intent = new Intent("android.intent.action.VIEW", content_url);
                            startActivity(intent);
                            return true;
                        } else {
                            view.loadUrl(url);
                            return true;
                        }
                    } catch (Exception e) {
                        // If starting the activity throws, for example when no installed app
                        // handles the URL, the WebView loads the link itself.
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Activity.setProgress uses a 0 to 10000 scale, so the WebView's 0 to 100 progress
                // is multiplied by 100; 45 becomes 4500.
                setProgress(newProgress * 100);
            }


        });
        webView.loadUrl(url);
    }

    /**
     * 是否回答过问题
     * */
    private void checkIsAswerQuestion(String methodname) {
        // Decides the next screen after a logged-in user leaves this page; non-success codes do
        // nothing, so the page stays open.
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // The value is compared as text, so only "false" opens the questions; true, a
                    // missing key ("null") or anything else opens Main2Activity.
                    if ("false".equals(row.get("isAnswered") + "")) {
                        startActivity(new Intent(ShowThreeLinkInWebViewActivity.this, QuestionActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(ShowThreeLinkInWebViewActivity.this, Main2Activity.class));
                        finish();
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(ShowThreeLinkInWebViewActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(ShowThreeLinkInWebViewActivity.this);
                    }
                });
            }
        }, MyRow.class, ShowThreeLinkInWebViewActivity.this);
    }
    /**
     * The app's own pages, those on its backend's host, are the only ones given the "android" bridge.
     */
    private boolean isOwnPage(String url) {
        // Authorities include the port, so the same host on another port does not count as an own
        // page; a null url or backend host gives false.
        String host = Uri.parse(BC.INTERNET_URL).getAuthority();
        return url != null && host != null && host.equals(Uri.parse(url).getAuthority());
    }

    /**
     * Shortens the title: longer than 21 characters becomes the first 16 plus "..." (a
     * 30-character address shows as 19), 21 or fewer is kept, and null or empty becomes "".
     */
    public String changeUrlText(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.length() > 21) {
                url = url.substring(0, 16) + "...";
                return url;
            } else {
                return url;
            }
        } else {
            url = "";
            return url;
        }
    }
    /**
     * Back key: "true" starts the server check and "false" opens login, both consuming the key;
     * with no extra the screen closes, and other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getIntent().getStringExtra("isLogined") != null) {
                if (getIntent().getStringExtra("isLogined").equals("true")) {
                    checkIsAswerQuestion("recommend/check-answer");
                    return true;
                } else if (getIntent().getStringExtra("isLogined").equals("false")) {
                    startActivity(new Intent(ShowThreeLinkInWebViewActivity.this, LoginActivity.class));
                    finish();
                    return true;
                } else {
                    // Any other "isLogined" value consumes the back key and does nothing, so the
                    // screen stays open.
                    return true;
                }
            } else {
                finish();
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * The toolbar back icon follows the same rules as the back key, except that an unknown
     * "isLogined" value falls through to the break.
     */
    public void doWork(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                if (getIntent().getStringExtra("isLogined") != null) {
                    if (getIntent().getStringExtra("isLogined").equals("true")) {
                        checkIsAswerQuestion("recommend/check-answer");
                    } else if (getIntent().getStringExtra("isLogined").equals("false")) {
                        startActivity(new Intent(ShowThreeLinkInWebViewActivity.this, LoginActivity.class));
                        finish();
                    }
                } else {
                    finish();
                }
                break;
        }
    }
    /**
     * scheme解析方法
     */
    public boolean parseScheme(String url) {
        // Returns true only for "platformapi/startapp" links and cancels any pending external
        // open; "web-other" links schedule one and return false.
        boolean res = false;
        if (url.contains("platformapi/startapp")) {
            //取消定时器
            res = true;
            myHandler.removeCallbacks(runable);
        } else if (url.contains("web-other")) {
            // A zero delay still runs the runnable on a later pass of the main looper, which opens
            // the activity's url field, not the url argument.
            myHandler.postDelayed(runable, 0);
        }
        return res;
    }
}
