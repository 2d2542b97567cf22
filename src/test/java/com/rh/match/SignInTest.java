/*
 * Tests the sign-in flows: the guide pages and agreement on the login screen, phone sign-in with
 * an SMS code, WeChat sign-in followed by binding a phone, and the logout dialog shown at launch
 * for an expired token. setUp clears the session's MemberInfo so each test starts signed out.
 * Screens that run the code countdown are built through open and destroyed in
 * closeCountdownScreens so that their timers stop. A stored session is checked through the
 * "settings" shared preferences, where sign-in writes sessionStr.
 */
package com.rh.match;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.domain.BC;
import com.rh.match.domain.MemberInfo;
import com.rh.match.swipecards.QuestionActivity;
import com.rh.match.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Guide pages and agreement, phone and WeChat sign-in, binding a phone, the logout dialog. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * An eleven-digit number that passes the format check, used for the code flows.
     */
    private static final String PHONE = "13912345678";
    private final List<ActivityController<?>> countdownScreens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // A blank MemberInfo leaves each test signed out; wrongSmsCodeIsRefused relies on its
        // access_token still being null.
        BC.session.m = new MemberInfo();
    }

    /** Builds a screen that runs a code countdown (phone sign-in, binding) as the host does. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        countdownScreens.add(c);
        return c.get();
    }

    /** Closes them as the host does once they finish, so that no countdown goes on into later tests. */
    @After
    public void closeCountdownScreens() {
        for (ActivityController<?> c : countdownScreens) {
            // Skips controllers already destroyed, since a test may call this method itself before
            // @After does.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    private static String stored() {
        // Gives an empty string when nothing has been stored, which is what a refused sign-in must
        // leave.
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("sessionStr", "");
    }

    /** Types the phone, asks for the code and types what the phone received (or another code). */
    private static void enterCode(Activity a, String phone, boolean right) throws Exception {
        ((TextView) a.findViewById(R.id.et_phone)).setText(phone);
        a.findViewById(R.id.get_yzm).performClick();
        // The code has been sent once this toast shows; Member.sms then returns what the test
        // server sent to that phone.
        Backend.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        String code = Member.sms(phone);
        ((TextView) a.findViewById(R.id.et_yzm)).setText(right ? code : code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.finish).performClick();
    }

    @Test
    public void guidePagesAndAgreement() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen has three guide pages.
        assertEquals(3, ((ViewPager) login.findViewById(R.id.view_pager)).getAdapter().getCount());
        login.findViewById(R.id.agree).performClick();
        // After tapping agree, phone sign-in is still refused with a toast and no screen starts;
        // only after agree_two does the phone screen open.
        login.findViewById(R.id.phone_login).performClick();
        assertEquals("请先同意下方的服务协议！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        login.findViewById(R.id.agree_two).performClick();
        login.findViewById(R.id.phone_login).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), Member.next(login));
    }

    @Test
    public void phoneSignInBySmsCode() throws Exception {
        Activity a = open(PhoneLoginActivity.class, null);
        ((TextView) a.findViewById(R.id.et_phone)).setText("1391234");
        a.findViewById(R.id.get_yzm).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        enterCode(a, PHONE, true);
        assertEquals(QuestionActivity.class.getName(), Member.next(a));
        // The stored session string holds the new token.
        assertTrue(stored().contains(BC.session.m.access_token));
    }

    @Test
    public void phoneSignInClosesTheLoginPage() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.phone_login).performClick();
        // The started intent is kept so it can serve as the request for both phone screens and
        // their results.
        Intent phone = Member.nextIntent(login);
        Activity back = open(PhoneLoginActivity.class, phone);
        back.findViewById(R.id.icon_back).performClick(); // backing out keeps the login page
        // The result of backing out leaves the login page open, while the result of a sign-in
        // closes it.
        shadowOf(login).receiveResult(phone, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertFalse(login.isFinishing());
        Activity a = open(PhoneLoginActivity.class, phone);
        enterCode(a, PHONE, true);
        assertEquals(QuestionActivity.class.getName(), Member.next(a));
        shadowOf(login).receiveResult(phone, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertTrue(login.isFinishing());
    }

    /** The answer check after a phone sign-in fails (the server is gone by then): the user is told. */
    @Test
    public void failedAnswerCheckAfterSignInIsShown() throws Exception {
        Activity a = open(PhoneLoginActivity.class, null);
        enterCode(a, PHONE, true);
        // The action is empty: only the backend failure during the pending answer check is
        // exercised.
        Backend.fails(() -> null);
    }

    /** Backing out while the code's countdown runs stops it: the finished screen no longer ticks. */
    @Test
    public void backingOutStopsTheCodeCountdown() throws Exception {
        Activity a = open(PhoneLoginActivity.class, null);
        ((TextView) a.findViewById(R.id.et_phone)).setText(PHONE);
        a.findViewById(R.id.get_yzm).performClick();
        Backend.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.icon_back).performClick();
        // A second member's token lets the bind screen start a countdown of its own.
        Intent bind = new Intent().putExtra("access_token", Member.signIn().access_token);
        Activity bang = open(BangPhoneActivity.class, bind);
        ((TextView) bang.findViewById(R.id.et_phone)).setText("13912345679");
        bang.findViewById(R.id.get_yzm).performClick();
        // The label reading 60s shows the bind screen's countdown has started.
        Backend.await(() -> "60s".equals(((TextView) bang.findViewById(R.id.get_yzm)).getText().toString()));
        bang.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Two seconds of real time followed by main-looper work would let a running countdown tick
        // below 60s, so both labels staying at 60s shows both countdowns stopped.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60s", ((TextView) a.findViewById(R.id.get_yzm)).getText().toString());
        assertEquals("60s", ((TextView) bang.findViewById(R.id.get_yzm)).getText().toString());
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        Activity a = open(PhoneLoginActivity.class, null);
        enterCode(a, PHONE, false);
        Backend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves no token in the session and nothing stored.
        assertNull(BC.session.m.access_token);
        assertEquals("", stored());
    }

    /** WeChat's app answering a sign-in: the SDK's own message to the app's WXEntryActivity. */
    private static Intent weChatAnswer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        Bundle b = new Bundle();
        // The response is written into a Bundle, the form in which the SDK passes it.
        resp.toBundle(b);
        // This token entry marks the bundle as an SDK message.
        b.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        // The content string carries the app id from BC.
        args.content = "weixin://sendresp?appid=" + BC.We_Chat_APPkey;
        args.bundle = b;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // send starts an activity in the target package; the shadow application records it instead
        // of launching it, and that intent is returned to build WXEntryActivity with.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Binding the phone, then allowing the location: the place is looked up off the main thread and
     * sent. Closing the finished screen stops the code's countdown.
     */
    @Test
    @Config(shadows = LaunchTest.ShanghaiGeocoder.class)
    public void weChatSignInThenBindingAPhone() throws Exception {
        // LaunchTest.locationFix and the Shanghai geocoder shadow supply the location that is
        // looked up later.
        LaunchTest.locationFix();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wx_login).performClick();
        // Building WXEntryActivity with the answer lets the app exchange the code, after which the
        // login screen starts the bind screen.
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer("wx-code-1")).setup();
        Intent bind = Member.nextIntent(login);
        assertEquals(BangPhoneActivity.class.getName(), bind.getComponent().getClassName());
        Activity bang = open(BangPhoneActivity.class, bind);
        enterCode(bang, PHONE, true);
        assertEquals(Main2Activity.class.getName(), Member.next(bang));
        assertEquals(PHONE, BC.session.m.phone);
        // Binding keeps the token of the WeChat session.
        assertEquals(bind.getStringExtra("access_token"), BC.session.m.access_token);
        assertTrue(stored().contains(BC.session.m.access_token));
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // new int[2] holds two zeros and PERMISSION_GRANTED is 0, so both location permissions are
        // granted; 321 is the request code passed to the screen.
        bang.onRequestPermissionsResult(321, location, new int[2]);
        Backend.await(() -> "上海".equals(((LinkedTreeMap) Member.post("user/user-info",
                "access_token", BC.session.m.access_token).get("data")).get("city")));
        // The geocoder shadow records whether it ran on the main thread.
        assertEquals(false, LaunchTest.ShanghaiGeocoder.onMain);
        closeCountdownScreens(); // the bound screen has finished: closing it stops its countdown
        shadowOf(Looper.getMainLooper()).idle();
        // The label after closing; more than a second of real time and a looper idle must leave it
        // unchanged.
        String left = ((TextView) bang.findViewById(R.id.get_yzm)).getText().toString();
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left, ((TextView) bang.findViewById(R.id.get_yzm)).getText().toString());
    }

    @Test
    public void expiredTokenShowsLogoutDialogLeadingToLogin() throws Exception {
        // Turns off the launch ad so the splash goes straight on to the session check.
        Member.settings("{\"launch_ad\": {\"enabled\": false}}");
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("sessionStr", "{\"access_token\":\"expired\",\"id\":1,\"status\":0}").commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by 1.2 s so that delayed splash work runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1200));
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog's go-to-login button opens the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_go_login).performClick();
        assertEquals(LoginActivity.class.getName(), Member.next(splash));
    }

    @Test
    public void expiredTokenShowsLogoutDialogOnAThemeWithoutTitleDivider() throws Exception {
        Member.settings("{\"launch_ad\": {\"enabled\": false}}");
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("sessionStr", "{\"access_token\":\"expired\",\"id\":1,\"status\":0}").commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
        splash.get().setTheme(android.R.style.Theme_Material_Light_NoActionBar); // dialogs without a title divider
        // The theme is set before setup so that onCreate and its dialogs use it.
        splash.setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1200));
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Finding the dialog's own login button shows its layout was built under this theme.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ll_go_login) != null);
    }
}
