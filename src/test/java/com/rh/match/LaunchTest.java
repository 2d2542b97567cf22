/*
 * Drives the launch screen under Robolectric against the local test backend. Each test sets server
 * settings and a stored session through Member, builds SplashActivity, advances the main looper's
 * clock and reads which screen is started next. The launch ad dialog, its countdown text and its
 * skip view are reached through ShadowDialog. The location path runs through a shadowed Geocoder
 * and a faked network fix. setUp empties the in-memory member before every test, so a session
 * exists only when the test signs in.
 */
package com.rh.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.domain.BC;
import com.rh.match.domain.MemberInfo;
import com.rh.match.swipecards.QuestionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SplashActivity restores the session, shows the launch ad and routes. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The SplashActivity under test, set by launch() or directly by a test; next() and
     * allowAsked() read its shadow.
     */
    private Activity splash;

    @Before
    public void setUp() throws Exception {
        // Started first, because every Member call goes to the backend's port or to
        // BC.INTERNET_URL.
        Backend.start();
        // BC.session is static and outlives a test, so a fresh MemberInfo keeps one test's member
        // out of the next.
        BC.session.m = new MemberInfo();
    }

    private void launch() throws Exception {
        // setup() takes the activity through create, start, postCreate, resume and visible;
        // idleFor then moves the main looper's clock 1.2 s ahead and runs each task due by then,
        // so delayed launch work has run before the test looks.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
    }

    private String next() throws Exception {
        // Polls, through Member.next, until the splash starts a screen, and returns that screen's
        // class name.
        return Member.next(splash);
    }

    @Test
    public void noSessionShowsAdCountsDownAndGoesToLogin() throws Exception {
        launch();
        // The dialog can appear after network work, so its presence is polled rather than asserted
        // at once.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog ad = ShadowDialog.getLatestDialog();
        // The countdown is read only once the ad image has a drawable.
        Backend.await(() -> ((ImageView) ad.findViewById(R.id.splash_adv_img)).getDrawable() != null);
        TextView time = ad.findViewById(R.id.time_splash);
        // The start value is read from the view, so the loop fits any ad length; with 5 shown, it
        // expects 4, 3, 2, 1 and 0, one second apart.
        int left = Integer.parseInt(time.getText().toString());
        assertTrue(left > 0);
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("" + --left, time.getText().toString());
        }
        // One more second after 0 lets the last tick route; with no session the route is
        // LoginActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), next());
    }

    @Test
    public void storedSessionNotAnsweredWithoutAdGoesToQuestions() throws Exception {
        // Ads are off, so no dialog may show and routing need not wait for a countdown.
        Member.settings("{\"launch_ad\": {\"enabled\": false}}");
        String token = Member.signIn().access_token;
        // Empties the member that signIn just filled, so the token asserted below must come from
        // the stored sessionStr setting.
        BC.session.m = new MemberInfo();
        launch();
        assertEquals(QuestionActivity.class.getName(), next());
        assertEquals(token, BC.session.m.access_token);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void storedSessionAnsweredSkipsAdToHome() throws Exception {
        Member.signIn();
        // Saved answers make the answer check report answered, so the route is Main2Activity
        // rather than QuestionActivity.
        Member.answer();
        launch();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);
        // The skip view routes at once, without waiting for the countdown.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_tiaoguo).performClick();
        assertEquals(Main2Activity.class.getName(), next());
    }

    /** The answer check fails (the server is gone once the ad has been asked for): the user is told. */
    @Test
    public void failedAnswerCheckIsShown() throws Exception {
        Member.settings("{\"launch_ad\": {\"enabled\": false}}");
        Member.signIn();
        launch();
        // With ads off, the launch goes straight to the answer check; what follows is left to
        // Backend.fails, given a callback that does nothing.
        Backend.fails(() -> null);
    }

    /**
     * The same when the ad's countdown runs out. Its sixth tick routes just after six seconds: each
     * tick is posted a second after the one before ran, and here each runs a little late.
     */
    @Test
    public void failedAnswerCheckAfterCountdownIsShown() throws Exception {
        Member.signIn();
        launch();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);
        // The ad is on here, so the dialog is awaited first; the callback idles 7 s, one more than
        // the six ticks that the doc comment counts.
        Backend.fails(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            return null;
        });
    }

    /** The phone's geocoding service: every fix lies in Shanghai. It notes whether it was asked on the main thread. */
    @Implements(Geocoder.class)
    public static class ShanghaiGeocoder {
        /**
         * volatile, because the shadow may run on a worker thread while the test thread reads it;
         * null means no lookup has happened.
         */
        static volatile Boolean onMain;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // grantedLocationIsSentWithUserInfo expects false here, so the lookup must run off the
            // main thread.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            Address address = new Address(Locale.CHINA);
            address.setCountryName("中国");
            address.setAdminArea("上海市");
            address.setLocality("上海");
            return Collections.singletonList(address);
        }
    }

    /** The phone has a network fix, with launch ads off. */
    static void locationFix() throws Exception {
        Member.settings("{\"launch_ad\": {\"enabled\": false}}");
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled and holds a last-known fix at 31.2, 121.5, so a lookup
        // can answer without waiting for updates.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** The user allows whatever the launch has asked for so far. */
    private void allowAsked() {
        // Only the latest request is granted; when nothing was asked, nothing is granted and no
        // result is sent.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // The result array is all zeros, which is PERMISSION_GRANTED, one entry per
            // permission; request code 321 is passed as it stands.
            splash.onRequestPermissionsResult(321, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
    }

    @Test
    @Config(shadows = ShanghaiGeocoder.class)
    public void grantedLocationIsSentWithUserInfo() throws Exception {
        locationFix();
        Member.signIn();
        launch();
        allowAsked();
        // Polls user/user-info until the server's city is 上海, the locality set by
        // ShanghaiGeocoder.
        Backend.await(() -> "上海".equals(((LinkedTreeMap) Member.post("user/user-info",
                "access_token", BC.session.m.access_token).get("data")).get("city")));
        // The assertion uses false, not null, so it fails both when the geocoder was never called
        // and when it ran on the main thread.
        assertEquals(false, ShanghaiGeocoder.onMain);
    }

    @Test
    @Config(shadows = ShanghaiGeocoder.class)
    public void guestAllowingLocationIsNotToldLoginExpired() throws Exception {
        locationFix();
        // No idling yet: the permission is granted before the launch's delayed work runs, and then
        // the same 1.2 s as launch() follows.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        allowAsked();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(LoginActivity.class.getName(), next());
        // After the route to LoginActivity, half a second of wall time passes for late answers; no
        // dialog and no second start may follow.
        long settled = System.currentTimeMillis() + 500;
        Backend.await(() -> System.currentTimeMillis() > settled);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
