package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the umeng share library (com.umeng.socialize): a picture to share, given by URL.
 */
public class UMImage {

    final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
