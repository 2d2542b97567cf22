package com.rh.match.callback;

import android.webkit.JavascriptInterface;

import com.rh.match.ShowThreeLinkInWebViewActivity;

/**
 * Bridge added as "android" to the app's own web pages (on its backend's host). A page calls
 * window.android.parseScheme(url): an app link (platformapi/startapp) stops the pending browser
 * hand-off, and a "web-other" link opens the page's url in the browser.
 */
public class JavaScriptinterface {
    private ShowThreeLinkInWebViewActivity activity;

    public JavaScriptinterface(ShowThreeLinkInWebViewActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void parseScheme(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.parseScheme(url);
            }
        });
    }
}
