package com.rh.match;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.domain.BC;
import com.rh.match.domain.MemberInfo;
import com.rh.match.flingswipe.SwipeFlingAdapterView;
import com.rh.match.swipecards.CardAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() throws Exception {
        Backend.start();
        BC.IS_NEW_MEMBER = false;
    }

    /** Cards, unread dot, ad, a touch dislike, its history, a button like, the upload and its match. */
    @Test
    public void homeSwipesAreCachedUploadedAndMatched() throws Exception {
        Member.post("relation/follow", "access_token", Member.signIn("13800000003").access_token, "follow_id", "1");
        Member.signIn("13800000001");
        Main2Activity a = Robolectric.buildActivity(Main2Activity.class).setup().get();
        SwipeFlingAdapterView frame = a.findViewById(R.id.frame);
        Backend.await(() -> frame.getChildCount() > 0 && a.findViewById(R.id.red_dian).getVisibility() == View.VISIBLE);
        assertEquals("坚果礼盒", text(a, R.id.shop_name));
        // Two seconds of main-looper time pass before the ad image's window is awaited.
        idle(2000);
        Backend.await(() -> window(R.id.main_adv_img) != null);

        drag(frame.getSelectedView(), -200, 0);
        assertEquals("精品咖啡豆", text(a, R.id.shop_name));
        // A left drag caches the dislike as JSON with the goods id and isMatch false, and the next
        // card comes up.
        assertEquals("[{\"goods_id\":4,\"isMatch\":\"false\"}]", setting(a, "al_left"));
        // A downward drag opens the history of disliked goods; its first entry starts a screen
        // with goodsId 4.
        drag(frame.getSelectedView(), 0, 300);
        ((ViewGroup) window(R.id.history_unlike_goods)).getChildAt(0).performClick();
        assertEquals(4, Member.nextIntent(a).getIntExtra("goodsId", 0));

        a.findViewById(R.id.right).performClick();
        idle(400);
        // The like is cached locally at once, with the goods' id 7.
        assertTrue(setting(a, "al_right").contains("\"id\":7,"));
        idle(10000);
        // After ten more seconds both caches must empty, which happens once they have been
        // uploaded.
        Backend.await(() -> setting(a, "al_left").isEmpty() && setting(a, "al_right").isEmpty());
        // the like of goods 7, which member 3 likes too, is a match
        assertTrue(Member.post("recommend/my-match", "access_token", BC.session.m.access_token).get("data").toString().startsWith("[{id=7,"));

        a.findViewById(R.id.member_center).performClick();
        // Member.next gives the class name of the activity started next, here by the member-centre
        // view.
        assertEquals(MemberCenterActivity.class.getName(), Member.next(a));
        a.findViewById(R.id.msg).performClick();
        assertEquals(MyMessageActivity.class.getName(), Member.next(a));
    }

    /** A new member: recommended users to follow, a batch of ten dislikes, the tip card, then the end. */
    @Test
    public void goodsRunOutIntoOthersGoodsThenEnd() throws Exception {
        Member.signIn();
        // The flag is set after sign-in, so the home treats this member as new.
        BC.IS_NEW_MEMBER = true;
        Member.post("recommend/save-answer", "access_token", BC.session.m.access_token,
                "data", "{\"label_sex\":[1],\"label_age\":[4],\"label_concept\":[1]}");
        Main2Activity a = Robolectric.buildActivity(Main2Activity.class).setup().get();
        SwipeFlingAdapterView frame = a.findViewById(R.id.frame);
        // Both the cards and the dialog of recommended users must appear before going on.
        Backend.await(() -> frame.getChildCount() > 0 && window(R.id.dialog_fans_list) != null);
        assertEquals(4, ((ListView) window(R.id.dialog_fans_list)).getAdapter().getCount());
        window(R.id.ok).performClick();
        // Confirming the dialog is done once the backend's success toast shows.
        Backend.await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));

        // six goods suit the answers; the second swipe finds them used up and fetches the others'
        // (a tip card and six goods); the tenth cached dislike uploads the batch
        swipeLeft(a, 2);
        Backend.await(() -> frame.getChildCount() == 5);
        swipeLeft(a, 4);
        // After six dislikes the selected card is the tip card, showing its image block.
        assertEquals(View.VISIBLE, frame.getSelectedView().findViewById(R.id.fg_othre_all_images).getVisibility());
        swipeLeft(a, 5);
        // Eleven dislikes so far; the cache empties once the batch has been uploaded.
        Backend.await(() -> setting(a, "al_left").isEmpty());
        swipeLeft(a, 2);
        // Thirteen dislikes in all: the two after the upload are still cached.
        assertEquals(2, new Gson().fromJson(setting(a, "al_left"), List.class).size());
        // With no cards left the end view shows and the swipe buttons are hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bye).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.main_buttons).getVisibility());
    }

    /** Signed out: the guests' goods, swipes kept nowhere, then the way to sign in. */
    @Test
    public void signedOutSeesGuestGoodsThenSignIn() throws Exception {
        // A blank MemberInfo stands for being signed out.
        BC.session.m = new MemberInfo();
        Main2Activity a = Robolectric.buildActivity(Main2Activity.class).setup().get();
        SwipeFlingAdapterView frame = a.findViewById(R.id.frame);
        Backend.await(() -> frame.getChildCount() == 5);
        for (int i = 0; i < 5; i++) {
            a.findViewById(R.id.right).performClick();
            idle(400);
        }
        // Guest likes are not cached: the key is missing and the helper's empty default comes
        // back.
        assertEquals("", setting(a, "al_right"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.to_question).getVisibility());
        a.findViewById(R.id.button_black).performClick();
        // Confirming the dialog starts LoginActivity, marked as coming from the question prompt.
        window(R.id.ok).performClick();
        Intent login = Member.nextIntent(a);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("question", login.getStringExtra("fromWhereToLogin"));
        // closing the sign-in screen brings the guests' goods back, to be swiped, then the prompt again
        Robolectric.buildActivity(LoginActivity.class, login).setup().get().findViewById(R.id.back).performClick();
        Backend.await(() -> frame.getChildCount() == 5);
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_buttons).getVisibility());
        // The sign-in prompt is hidden again while the fresh guest cards are shown.
        assertEquals(View.GONE, a.findViewById(R.id.to_question).getVisibility());
        for (int i = 0; i < 5; i++) {
            a.findViewById(R.id.right).performClick();
            idle(400);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.to_question).getVisibility());
    }

    /** A member's home shows the guests' goods once the sign-in screen closes, and lets its receiver go when destroyed. */
    @Test
    public void signedInHomeTakesGuestGoodsWhenSignInClosesThenLetsGo() throws Exception {
        Member.signIn("13800000001");
        ActivityController<Main2Activity> home = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity a = home.get();
        SwipeFlingAdapterView frame = a.findViewById(R.id.frame);
        Backend.await(() -> frame.getChildCount() > 0);
        assertEquals("坚果礼盒", text(a, R.id.shop_name));
        // Closing a separate LoginActivity makes this home load the guests' goods through its
        // broadcast receiver.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.back).performClick();
        Backend.await(() -> "无线蓝牙耳机".equals(text(a, R.id.shop_name)));
        home.destroy();
        // After destroy, no receiver is left registered for the getNotLoginShops action.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("getNotLoginShops")));
    }

    /** The top card shows its front image, also in a view that a lower card had used. */
    @Test
    public void topCardShowsItsImageInAViewALowerCardUsed() throws Exception {
        Member.signIn("13800000001");
        Main2Activity a = Robolectric.buildActivity(Main2Activity.class).setup().get();
        SwipeFlingAdapterView frame = a.findViewById(R.id.frame);
        Backend.await(() -> frame.getChildCount() > 1);
        CardAdapter cards = ReflectionHelpers.getField(a, "adapter");
        View view = cards.getView(1, null, frame);
        // The adapter must rebind the view it made for card 1 as card 0, and card 0's text view
        // must end fully opaque.
        assertEquals(view, cards.getView(0, view, frame));
        assertEquals(1f, view.findViewById(R.id.helloText).getAlpha(), 0f);
    }

    /** Location allowed: a guest's place is not sent (no sign-in expiry shows); a member's is, looked up off the main thread. */
    @Test
    @Config(shadows = LaunchTest.ShanghaiGeocoder.class)
    public void locationIsSentForMembersLookedUpOffTheMainThread() throws Exception {
        LaunchTest.locationFix();
        // With both location permissions granted the app may read the fix that locationFix sets
        // up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        BC.session.m = new MemberInfo();
        SwipeFlingAdapterView frame = Robolectric.buildActivity(Main2Activity.class).setup().get().findViewById(R.id.frame);
        Backend.await(() -> frame.getChildCount() == 5);
        long settled = System.currentTimeMillis() + 500;
        // Half a second more gives any sign-in expiry popup time to appear before checking there
        // is none.
        Backend.await(() -> System.currentTimeMillis() > settled);
        assertEquals(null, window(R.id.ll_go_login));
        Member.signIn();
        Robolectric.buildActivity(Main2Activity.class).setup();
        // The member's city is polled from the backend until the place the ShanghaiGeocoder shadow
        // returns has been sent.
        Backend.await(() -> "上海".equals(((LinkedTreeMap) Member.post("user/user-info",
                "access_token", BC.session.m.access_token).get("data")).get("city")));
        // The shadow records whether the lookup ran on the main thread; it must not have.
        assertEquals(false, LaunchTest.ShanghaiGeocoder.onMain);
    }

    static void swipeLeft(Activity a, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            a.findViewById(R.id.left).performClick();
            // 300 ms runs the card's animation; the real 50 ms sleep lets background work finish,
            // and idle(0) runs what it posted.
            idle(300);
            Thread.sleep(50);
            idle(0);
        }
    }

    static void drag(View card, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // All events share one time and start at (200, 200) in the card's own coordinates; the
        // move goes halfway, the up lands at the full offset.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200 + dy / 2, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
        // 400 ms of main-looper time lets the card fly off and the next one settle.
        idle(400);
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms, running every task that falls due, so delayed
        // posts run without real waiting.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String setting(Activity a, String key) {
        // Mode 0 is private; a missing key gives the empty string, which the tests take as an
        // empty cache.
        return a.getSharedPreferences("settings", 0).getString(key, "");
    }

    /** The view with this id in the newest window (dialog or popup) that holds one. */
    static View window(int id) {
        // Window root views are listed in the order they were added, so walking back from the end
        // finds the newest first.
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i).findViewById(id);
            // Only shown windows count, so a dismissed dialog still in the list is passed over.
            if (v != null && views.get(i).isShown()) {
                return v;
            }
        }
        return null;
    }
}
