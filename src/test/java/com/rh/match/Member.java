package com.rh.match;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.clubank.util.MyRow;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.domain.BC;
import com.rh.match.domain.MemberInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

/**
 * Signs in a fresh member by phone through the stand-in (passport/sms, the code from GET /sms,
 * passport/login) and keeps the session as PhoneLoginActivity does: BC.session.m and the
 * "sessionStr" setting. Call Backend.start() first. Also: the phone's SMS inbox, the next screen started,
 * the thread that starts a screen's loading animation.
 */
public final class Member {

    /** A new member; returns BC.session.m. */
    public static MemberInfo signIn() throws Exception {
        return signIn("139" + (10000000 + new Random().nextInt(89999999)));
    }

    public static MemberInfo signIn(String phone) throws Exception {
        post("passport/sms", "phone", phone);
        LinkedTreeMap d = (LinkedTreeMap) post("passport/login", "phone", phone, "code", sms(phone)).get("data");
        BC.session.m = new MemberInfo();
        BC.session.m.access_token = (String) d.get("access_token");
        BC.session.m.name = (String) d.get("nickname");
        BC.session.m.avatar_url = (String) d.get("avatar_url");
        BC.session.m.id = ((Number) d.get("id")).intValue();
        BC.session.m.status = ((Number) d.get("status")).intValue();
        BC.session.m.wx_address = d.get("province") + "" + d.get("city");
        BC.session.m.phone = "";
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("sessionStr", new Gson().toJson(BC.session.m)).commit();
        return BC.session.m;
    }

    /** The last SMS code the stand-in sent to the phone (the phone's inbox). */
    public static String sms(String phone) throws Exception {
        return read(new URL("http://127.0.0.1:" + Backend.PORT + "/sms?phone=" + phone).openConnection()).getString("code");
    }

    /** Runs the looper until the app starts a screen (permission prompts passed over); its intent. */
    public static Intent nextIntent(Activity a) throws Exception {
        Intent[] next = new Intent[1];
        Backend.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** Counts the starts of the screen's loading animation from now on: {on the main thread, off it}. */
    public static int[] animationStarts(Activity a) {
        final int[] n = {0, 0};
        ((ImageView) a.findViewById(R.id.m_gif_network_process)).setImageDrawable(new AnimationDrawable() {
            @Override
            public void start() {
                n[Looper.myLooper() == Looper.getMainLooper() ? 0 : 1]++;
                super.start();
            }
        });
        return n;
    }

    /** The class name of the next screen started (see nextIntent). */
    public static String next(Activity a) throws Exception {
        return nextIntent(a).getComponent().getClassName();
    }

    /** Saves answers for the signed-in member, so that recommend/check-answer says answered. */
    public static void answer() throws Exception {
        post("recommend/save-answer", "access_token", BC.session.m.access_token, "data",
                "{\"label_sex\":[1],\"label_age\":[2],\"label_concept\":[3]}");
    }

    /** Merges JSON into the stand-in's settings, e.g. {"launch_ad": {"enabled": false}}. */
    public static void settings(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.PORT + "/settings").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        read(c);
    }

    /** POSTs a form (key, value, key, value...) to an API method; returns the answer. */
    public static MyRow post(String method, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(BC.INTERNET_URL + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return read(c);
    }

    private static MyRow read(java.net.URLConnection c) throws Exception {
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            return new Gson().fromJson(in, MyRow.class);
        }
    }
}
