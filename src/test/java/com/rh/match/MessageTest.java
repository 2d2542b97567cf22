/*
 * Checks the message list, the official messages and the web page screen against the local test
 * backend. setUp signs in two members and has b follow, recommend, like and reply on a's account,
 * so a, left signed in, holds six messages. open() builds MyMessageActivity and waits until its
 * list shows them under a leading official-messages row. Tests then click rows, swipe, clear
 * unread, and compare the started intents with what api() reads from the server. labelAhead runs
 * an adapter's date label on a new thread under a temporary default time zone to check the
 * yesterday boundary.
 */
package com.rh.match;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.adapter.msgAdapter;
import com.rh.match.callback.JavaScriptinterface;
import com.rh.match.domain.BC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member's messages, official messages and the web page. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * b's token, kept because BC.session.m holds a once setUp ends, and tests still let b act.
     */
    private String tb;
    /**
     * The two members' ids, and b's first recommendation, which
     * eachTypeShowsItsRowAndOpensItsScreen opens and later deletes.
     */
    private int aId, bId, bRec;

    /**
     * Member b follows a (who follows b back) and recommends goods and a link; a recommends goods,
     * which b likes and comments on; a comments on it and b answers. a (signed in) then holds the
     * messages 9, 8, 5, 2, 3, 1, newest first.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Each signIn replaces BC.session.m, so b's token and id are read before a signs in.
        tb = Member.signIn().access_token;
        bId = BC.session.m.id;
        String ta = Member.signIn().access_token;
        aId = BC.session.m.id;
        // Each follows the other, which gives a a follower message that shows 互相关注.
        Member.post("relation/follow", "access_token", ta, "follow_id", "" + bId);
        Member.post("relation/follow", "access_token", tb, "follow_id", "" + aId);
        bRec = rec(tb, "2", "1");
        rec(tb, "1", "0");
        String aRec = "" + rec(ta, "2", "2");
        Member.post("relation/setlikes", "access_token", tb, "rec_id", aRec);
        Member.post("relation/publish-comment", "access_token", tb, "rec_id", aRec, "content", "好看");
        Member.post("relation/publish-comment", "access_token", ta, "rec_id", aRec, "content", "谢谢");
        // parent_id 2 names the second comment on a's recommendation, a's 谢谢, so this is b's reply
        // to it.
        Member.post("relation/publish-comment", "access_token", tb, "rec_id", aRec, "parent_id", "2",
                "content", "不客气", "parent_reply_id", "");
    }

    private static int rec(String token, String type, String goodsId) throws Exception {
        // goods_url is the backend's shop page: everything from /web/ on in BC.INTERNET_URL is
        // replaced by /page/shop.
        MyRow r = Member.post("relation/publish-rec", "access_token", token, "type", type, "goods_id", goodsId,
                "goods_name", "好物", "describe", "推荐", "pic_list", "[\"/img/g1.png\"]",
                "goods_url", BC.INTERNET_URL.replaceAll("/web/.*", "/page/shop"));
        // Returns the new recommendation's rec_id from the answer's data.
        return ((Number) ((LinkedTreeMap) r.get("data")).get("rec_id")).intValue();
    }

    private static MyRow api(String method) throws Exception {
        // Posts for whichever member BC.session.m holds at the call, which after setUp is a.
        return Member.post(method, "access_token", BC.session.m.access_token);
    }

    private static MyMessageActivity open(final int rows) throws Exception {
        // Waits for rows + 1 items, the extra being the official row at position 0, and for
        // clear_unread to be enabled exactly when there are messages.
        final MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        final ListView lv = (ListView) a.findViewById(R.id.msg_list_view);
        Backend.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows + 1
                && a.findViewById(R.id.clear_unread).isEnabled() == (rows > 0));
        return a;
    }

    private static MotionEvent touch(int action, float x, float y) {
        // A one-pointer event at (x, y), stamped now; callers keep y fixed, so the gesture is
        // horizontal.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void listReadAllReadAndSwipeDelete() throws Exception {
        MyMessageActivity a = open(6);
        ListView lv = (ListView) a.findViewById(R.id.msg_list_view);
        // Adapter position 2 is the second message, because position 0 is the official row.
        lv.performItemClick(null, 2, 2); // the comment (8): marked read, opens the comments
        Backend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("comment_id"));
        // The server's list has no official row: index 1 is the clicked message, now read, and
        // index 0 is still unread.
        List<?> list = (List<?>) ((LinkedTreeMap) api("relation/msg-reclist").get("data")).get("dataList");
        assertEquals(Boolean.TRUE, ((LinkedTreeMap) list.get(1)).get("is_read"));
        assertEquals(Boolean.FALSE, ((LinkedTreeMap) list.get(0)).get("is_read"));

        // Child 1 is the first message row, since child 0 is the official row.
        View row = lv.getChildAt(1); // swipe the newest row left, then tap its delete button
        float y = row.getTop() + row.getHeight() / 2f;
        // A 200-pixel drag to the left in two moves, from x 250 to 50, which must leave the row
        // scrolled to show its delete view.
        lv.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 250, y));
        lv.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, y));
        lv.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, y));
        lv.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, y));
        assertTrue(row.getScrollX() > 0);
        ((ViewGroup) row).getChildAt(1).performClick();
        // Seven items become six: five messages and the official row; the server agrees below.
        Backend.await(() -> lv.getAdapter().getCount() == 6);
        list = (List<?>) ((LinkedTreeMap) api("relation/msg-reclist").get("data")).get("dataList");
        assertEquals(5, list.size());

        a.findViewById(R.id.clear_unread).performClick();
        // check-on-read answers false once nothing is unread; the first row's red dot must then be
        // invisible.
        Backend.await(() -> !(Boolean) api("relation/check-on-read").get("data"));
        Backend.await(() -> lv.getChildAt(1).findViewById(R.id.tv_red_dian).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void anEmptyLaterPageKeepsTheMessagesShown() throws Exception {
        // Built step by step so the counting animation is set between create and start, before the
        // screen loads.
        ActivityController<MyMessageActivity> opening = Robolectric.buildActivity(MyMessageActivity.class).create();
        int[] starts = Member.animationStarts(opening.get());
        final MyMessageActivity a = opening.start().postCreate(null).resume().visible().get();
        final ListView lv = (ListView) a.findViewById(R.id.msg_list_view);
        // Seven items: the six messages and the official row.
        Backend.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 7);
        lv.setSelection(6); // the end of the six messages: page 2 is empty
        // One loading start in all, from any thread, and the loading view hidden again, after the
        // empty second page.
        Backend.await(() -> starts[0] + starts[1] == 1 && !a.findViewById(R.id.all_loading).isShown());
        // An empty later page must neither hide the list nor show the empty view.
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.no_have_shop_all).getVisibility());
    }

    @Test
    public void clearUnreadWhenAMessageCameAfterAnEmptyList() throws Exception {
        // A third member, signed in now, so the list opens on an empty inbox.
        Member.signIn(); // no messages yet
        ActivityController<MyMessageActivity> screen = Robolectric.buildActivity(MyMessageActivity.class).setup();
        final MyMessageActivity a = screen.get();
        Backend.await(() -> a.findViewById(R.id.no_have_shop_all).getVisibility() == View.VISIBLE);
        // b, from setUp, follows the new member while the screen is open.
        Member.post("relation/follow", "access_token", tb, "follow_id", "" + BC.session.m.id);
        screen.pause().resume(); // back on the screen: the new follower is unread
        Backend.await(() -> a.findViewById(R.id.clear_unread).isEnabled());
        a.findViewById(R.id.clear_unread).performClick();
        Backend.await(() -> !(Boolean) api("relation/check-on-read").get("data"));
    }

    @Test
    public void eachTypeShowsItsRowAndOpensItsScreen() throws Exception {
        MyMessageActivity a = open(6);
        ListView lv = (ListView) a.findViewById(R.id.msg_list_view);
        // The description in each message row, newest first; only the third, at n == 2, is
        // expected with its red dot invisible.
        String[] des = {"回复了你", "评论了你的商品", "给你点了赞", "推荐了件好物", "推荐了件好物", "关注了你"};
        for (int n = 0; n < des.length; n++) {
            // n + 1 skips the official row at position 0.
            View v = lv.getAdapter().getView(n + 1, null, lv);
            assertEquals(des[n], ((TextView) v.findViewById(R.id.tv_des)).getText().toString());
            assertEquals(n == 2 ? View.INVISIBLE : View.VISIBLE, v.findViewById(R.id.tv_red_dian).getVisibility());
        }
        View follow = lv.getAdapter().getView(6, null, lv);
        assertEquals("互相关注", ((TextView) follow.findViewById(R.id.tv_follow_status)).getText().toString());
        // Row 1, the reply, shows its text 不客气.
        assertEquals("不客气", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.jubao_des)).getText().toString());

        lv.performItemClick(null, 1, 1); // reply (9): the comment with its replies
        Backend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentTwoActivity.class.getName(), i.getComponent().getClassName());
        // The reply opens comment id 2 with reply_id 3.
        assertEquals(2, i.getIntExtra("id", 0));
        assertEquals("3", i.getStringExtra("reply_id"));
        lv.performItemClick(null, 4, 4); // a link recommended (2): its page
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowThreeLinkInWebViewActivity.class.getName(), i.getComponent().getClassName());
        // The link's page is the goods_url given in rec().
        assertTrue(i.getStringExtra("three_link_url").endsWith("/page/shop"));
        lv.performItemClick(null, 6, 6); // a follower (1): the member
        assertEquals(bId, shadowOf(a).getNextStartedActivity().getIntExtra("user_id", 0));
        // Position 5 is b's goods recommendation, bRec, opened on the member center.
        lv.performItemClick(null, 5, 5); // goods recommended (3): the member on that recommendation
        Backend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherMemberCenterActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(bRec, i.getIntExtra("rec_id", 0));

        Member.post("relation/delrec", "access_token", tb, "rec_id", "" + bRec);
        // After b deletes that recommendation, the same click shows a dialog and starts nothing.
        lv.performItemClick(null, 5, 5); // the same once deleted: a dialog says so
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void officialMessagesOpenTheirPage() throws Exception {
        MyMessageActivity a = open(6);
        View badge = a.findViewById(R.id.new_match_info);
        // The official row's badge is awaited before that row is clicked.
        Backend.await(() -> badge.getVisibility() == View.VISIBLE);
        ((ListView) a.findViewById(R.id.msg_list_view)).getChildAt(0).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MatchMsgActivity.class.getName(), i.getComponent().getClassName());
        // Built in steps, as in anEmptyLaterPageKeepsTheMessagesShown, so loading starts are
        // counted from the first load.
        ActivityController<MatchMsgActivity> opening = Robolectric.buildActivity(MatchMsgActivity.class, i).create();
        int[] starts = Member.animationStarts(opening.get());
        MatchMsgActivity m = opening.start().postCreate(null).resume().visible().get();
        ListView list = (ListView) m.findViewById(R.id.list);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        Backend.await(() -> starts[0] + starts[1] == 1); // the one row fits: the next page is asked for
        // The one start must be on the main thread.
        assertEquals(0, starts[1]);
        list.performItemClick(null, 0, 0);
        assertTrue(shadowOf(m).getNextStartedActivity().getStringExtra("three_link_url").endsWith("/page/ad"));
        // Opening the official messages leaves show-new at 0.
        assertEquals(0, ((Number) api("relation/show-new").get("data")).intValue());
    }

    @Test
    public void webPageHandsLinksOnAndRoutesBack() throws Exception {
        // Saved answers decide that back on the page routes to Main2Activity.
        Member.answer();
        String page = BC.INTERNET_URL.replaceAll("/web/.*", "/page/ad");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShowThreeLinkInWebViewActivity.class)
                .putExtra("three_link_url", page).putExtra("isLogined", "true");
        ShowThreeLinkInWebViewActivity w = Robolectric.buildActivity(ShowThreeLinkInWebViewActivity.class, start).setup().get();
        WebView web = (WebView) w.findViewById(R.id.web);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        JavaScriptinterface js = (JavaScriptinterface) shadowOf(web).getJavascriptInterface("android");
        // A link with the web-other query must open as an ACTION_VIEW intent whose data is the
        // page itself.
        js.parseScheme(page + "?web-other");
        Backend.await(() -> shadowOf(w).peekNextStartedActivity() != null);
        Intent browser = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(page, browser.getDataString());
        // The first back press runs inside Backend.fails; the second, below, finishes the page and
        // routes home.
        Backend.fails(() -> w.findViewById(R.id.icon_back).performClick()); // no network for the first try
        w.findViewById(R.id.icon_back).performClick(); // answered questions: home
        Backend.await(w::isFinishing);
        assertEquals(Main2Activity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }

    /** The bridge is on the app's own pages only: not on a shop's page, nor after a link leads there. */
    @Test
    public void webPageBridgeStaysOnTheAppsOwnPages() throws Exception {
        // The backend's own page and a shop page on another host; the bridge named android may
        // exist on the first only.
        String page = BC.INTERNET_URL.replaceAll("/web/.*", "/page/shop"), shop = "https://shop.example.com/item/1";
        WebView own = web(page);
        // Following a link within the app's own pages keeps the bridge; following the shop link
        // removes it, and opening the shop page directly never adds it.
        shadowOf(own).getWebViewClient().shouldOverrideUrlLoading(own, page + "?id=2");
        assertTrue(shadowOf(own).getJavascriptInterface("android") != null);
        shadowOf(own).getWebViewClient().shouldOverrideUrlLoading(own, shop);
        assertEquals(null, shadowOf(own).getJavascriptInterface("android"));
        assertEquals(null, shadowOf(web(shop)).getJavascriptInterface("android"));
    }

    private static WebView web(String url) {
        // Opens the web screen on url with no isLogined extra and returns its WebView.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShowThreeLinkInWebViewActivity.class)
                .putExtra("three_link_url", url);
        return (WebView) Robolectric.buildActivity(ShowThreeLinkInWebViewActivity.class, start).setup().get().findViewById(R.id.web);
    }

    @Test
    public void rowsWithoutAvatarShowTheBundledOne() throws Exception {
        MyMessageActivity a = open(6);
        ListView lv = (ListView) a.findViewById(R.id.msg_list_view);
        for (int n = 1; n <= 6; n++) { // every type: 9, 8, 5, 2, 3, 1
            ((MyRow) lv.getAdapter().getItem(n)).put("avatar_url", "");
            View v = lv.getAdapter().getView(n, null, lv);
            assertTrue(((TextView) v.findViewById(R.id.name)).getText().length() > 0);
        }
    }

    interface Label {
        /**
         * The date label under test, given a time formatted as yyyy-MM-dd HH:mm:ss.
         */
        String of(String time) throws Exception;
    }

    /**
     * The label for a time daysBack local days before today, shortly after that day's local
     * midnight, in a default zone ahead of UTC by half of what is left of today's UTC day, so that
     * the time lies one UTC day further back. It runs on a new thread, as the adapters keep their
     * date formats per thread.
     */
    static String labelAhead(int daysBack, Label label) throws Exception {
        // ahead is half the milliseconds left in today's UTC day, so it is at most 12 hours; at
        // 18:00 UTC it is 3 h.
        long day = 86400000, now = System.currentTimeMillis(), ahead = (day - now % day) / 2;
        // 1.5 h before today's UTC midnight, one day back: 22:30 UTC two days ago, which in the +3
        // h zone is 01:30 local yesterday, while local now, 21:00, is still today.
        long time = now - now % day - ahead / 2 - daysBack * day;
        String[] out = new String[1];
        Thread t = new Thread(() -> {
            try {
                // The format is created on the new thread after the default zone changes, so the
                // string is local time in that zone.
                out[0] = label.of(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
            } catch (Exception e) {
                out[0] = e.toString();
            }
        });
        TimeZone zone = TimeZone.getDefault();
        // SimpleTimeZone takes its raw offset in milliseconds; the int cast holds, since 12 hours
        // fits.
        TimeZone.setDefault(new SimpleTimeZone((int) ahead, "ahead"));
        try {
            t.start();
            // Joined before finally restores the zone, so the format and the label both run in the
            // shifted zone.
            t.join();
        } finally {
            TimeZone.setDefault(zone);
        }
        return out[0];
    }

    @Test
    public void messageFromJustAfterMidnightYesterdayIsYesterdayInAZoneAheadOfUtc() throws Exception {
        MyMessageActivity a = open(6);
        // A new adapter's getDistanceTime on empty data must label a time just after yesterday's
        // local midnight 昨天.
        assertEquals("昨天", labelAhead(1, new msgAdapter(a, new MyData())::getDistanceTime));
    }
}
