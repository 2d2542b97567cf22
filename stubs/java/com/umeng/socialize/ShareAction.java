package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the umeng share library (com.umeng.socialize): collects the picture and platform
 * of one share; share() records the share in the log and sends nothing off the machine. The app
 * passes no share listener, so there is no result to report.
 */
public class ShareAction {

    private final Activity activity;
    private UMImage media;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public void share() {
        Log.i("ShareAction", activity.getClass().getSimpleName() + " shares " + media + " to "
                + platform + " (WeChat app id " + PlatformConfig.weixinAppId + ")");
    }
}
