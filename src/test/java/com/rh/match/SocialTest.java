/*
 * Robolectric tests for the social screens: fans, follows, visitors, nickname search, the friend
 * list, contact matching and SMS invitations. Each test signs in through Member against the
 * backend that setUp starts, opens a screen with open(), and waits with Backend.await until rows
 * appear. It then reads row labels through rowText and clicks row controls. Where one screen
 * starts another, the test opens the next activity itself from the intent the shadow recorded. The
 * contact tests give the shadow content resolver a hand-made cursor, and they register a proxy SMS
 * service before any message is sent.
 */
package com.rh.match;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.clubank.util.MyData;
import com.rh.match.adapter.MyFangKeAdapter;
import com.rh.match.adapter.MyFlowersAdapter;
import com.rh.match.adapter.MyFriendFindAdapter;
import com.rh.match.adapter.TongXunLuMatchListAdapter;
import com.rh.match.adapter.TotFollowFriednListAdapter;
import com.rh.match.domain.BC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Fans, follows, visitors, search, mutual friends, contacts and SMS invitations. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; all the sign-ins, posts and list loads below go through this
        // backend.
        Backend.start();
    }

    /**
     * row is an index among the ListView's visible children, not an adapter position, so it only
     * reaches rows that are laid out on screen; getChildAt gives null past them and the cast line
     * then throws a NullPointerException.
     */
    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup() drives the activity through create, start and resume, so its first requests have
        // already been issued when this returns. Several callers pass a null intent.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    @Test
    public void fansFollowsVisitorsAndMutualFriends() throws Exception {
        // The visitor's token is kept because the visit on the next lines is posted as this
        // member, after the current sign-in has moved to another member.
        String visitor = Member.signIn("13800000001").access_token;
        Member.signIn("13800000002"); // 阿杰: fans 小雨 (mutual) and 老王
        // Viewing user 2's profile with the visitor's token is what later puts one row in the
        // visitor list at the visitors step.
        Member.post("relation/get-otherinfo", "access_token", visitor, "user_id", "2");
        MyFansActivity fans = open(MyFansActivity.class, null);
        final ListView fansList = (ListView) fans.findViewById(R.id.fans_list_view);
        // The first row is the mutual fan and the second is the one-way fan, which the assertions
        // below rely on.
        Backend.await(() -> fansList.getChildCount() == 2);
        assertEquals("互相关注", rowText(fansList, 0, R.id.tv_follow_status));
        assertEquals("老王", rowText(fansList, 1, R.id.fansname));
        // The follow label is padded with two spaces on each side, and assertEquals compares that
        // padding exactly.
        assertEquals("  加关注  ", rowText(fansList, 1, R.id.tv_follow_status));
        fansList.getChildAt(1).findViewById(R.id.tv_follow_status).performClick();
        // Clicking the one-way fan's follow label should turn it into a mutual follow once the
        // request returns, so the test waits for the label rather than asserting at once.
        Backend.await(() -> "互相关注".equals(rowText(fansList, 1, R.id.tv_follow_status)));

        MyFlowerActivity follows = open(MyFlowerActivity.class, null);
        // The follows screen reuses the fans_list_view id, so the same lookup works for both
        // screens.
        final ListView followList = (ListView) follows.findViewById(R.id.fans_list_view);
        Backend.await(() -> followList.getChildCount() == 2);
        assertEquals("老王", rowText(followList, 1, R.id.fansname));

        // The "from" extra set to "self" selects the member's own visitor list.
        FangKeActivity visitors = open(FangKeActivity.class, new Intent().putExtra("from", "self"));
        final ListView visitorList = (ListView) visitors.findViewById(R.id.fangke_list);
        Backend.await(() -> visitorList.getChildCount() == 1);
        assertEquals("小雨", rowText(visitorList, 0, R.id.fangkename));

        final FriendListActivity friends = open(FriendListActivity.class, null);
        final ListView friendList = (ListView) friends.findViewById(R.id.list_view);
        Backend.await(() -> friendList.getChildCount() == 2);
        // performItemClick receives the view, the position and the id; here the second visible row
        // is clicked (position 1, id 1).
        friendList.performItemClick(friendList.getChildAt(1), 1, 1);
        // Robolectric records the intent rather than starting the profile screen, so the test
        // reads the user_id extra from the recorded intent, and 0 is the fallback if the extra is
        // absent.
        assertEquals(4, shadowOf(friends).getNextStartedActivity().getIntExtra("user_id", 0));
    }

    @Test
    public void searchByNicknameAndFollow() throws Exception {
        Member.signIn("13800000001");
        final SearchNikeNameActivity a = open(SearchNikeNameActivity.class, null);
        ((TextView) a.findViewById(R.id.et_search_name)).setText("Lil");
        // The search runs on this tap, not while text is typed.
        a.findViewById(R.id.tv_finish).performClick();
        final ListView list = (ListView) a.findViewById(R.id.fans_list_view);
        Backend.await(() -> list.getChildCount() == 1);
        assertEquals("Lily", rowText(list, 0, R.id.fansname));
        list.getChildAt(0).findViewById(R.id.tv_follow_status).performClick();
        // After a follow from search results the label becomes the padded "followed" text, not the
        // mutual one, because the found member does not follow back.
        Backend.await(() -> "  已关注  ".equals(rowText(list, 0, R.id.tv_follow_status)));
    }

    @Test
    public void contactsFollowMembersAndInviteTheRestBySms() throws Exception {
        final String[][] contacts = new String[12][];
        // This phone is written with a space and a hyphen, so it can only match a member if the
        // app normalises the number first.
        contacts[0] = new String[]{"杰哥", "138 0000-0002"}; // 阿杰's phone
        for (int i = 1; i < 12; i++) {
            // The phone ends in i % 10. For example, i = 10 gives a final 0, and both i = 1 and i
            // = 11 give the same number ending in 1. The eleven non-member rows therefore hold ten
            // distinct phones.
            contacts[i] = new String[]{"朋友" + i, "1500000000" + (i % 10)};
        }
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new BaseCursor() {
                    // row starts before the first row so that the first moveToNext lands on row 0.
                    // It is never reset, so a second pass over this same cursor yields no rows.
                    int row = -1;

                    @Override
                    public boolean moveToNext() {
                        return ++row < contacts.length;
                    }

                    @Override
                    public String getString(int column) {
                        // The column index goes straight into the row array, so column 0 must be
                        // the name and column 1 the phone; any other column throws
                        // ArrayIndexOutOfBoundsException.
                        return contacts[row][column];
                    }

                    @Override
                    public void close() {
                    }
                });
        // Granted on the shadow application, so the screens' permission checks pass without a
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        Member.signIn("13800000003");
        FriendListActivity friends = open(FriendListActivity.class, null);
        friends.findViewById(R.id.ll_search_tongxunlu_friend).performClick();
        // The contacts screen gets the intent that the friend list recorded, as if the click had
        // opened it.
        final TongXunLuFriendActivity a = open(TongXunLuFriendActivity.class, shadowOf(friends).getNextStartedActivity());
        final ListView members = (ListView) a.findViewById(R.id.match_list);
        Backend.await(() -> members.getChildCount() == 1);
        // The header counts the matched contacts: one.
        assertEquals("已有1位好友加入适合", ((TextView) a.findViewById(R.id.tv_match_list_count)).getText().toString());
        assertEquals("杰哥", rowText(members, 0, R.id.tongxunlu_name));
        // The no-match list asserts 10 entries for the 11 non-member contacts, next to the
        // repeated phone noted above.
        assertEquals(10, ((ListView) a.findViewById(R.id.no_match_list)).getAdapter().getCount());
        members.getChildAt(0).findViewById(R.id.tv_follow_status).performClick();
        Backend.await(() -> "  已关注  ".equals(rowText(members, 0, R.id.tv_follow_status)));

        a.findViewById(R.id.ll_request_more_friend).performClick();
        // The invite screen gets whatever intent the contacts screen recorded. Its list asserts 11
        // entries, one per non-member contact row.
        RequestAllFriendActivity invite = open(RequestAllFriendActivity.class, shadowOf(a).getNextStartedActivity());
        ListView all = (ListView) invite.findViewById(R.id.list_view);
        assertEquals(11, all.getAdapter().getCount());
        all.performItemClick(all.getChildAt(0), 0, 0);
        // Two rows are selected, at positions 0 and 2.
        all.performItemClick(all.getChildAt(2), 2, 2);
        // The proxy SMS service must be registered before the send; the shadow is read only after
        // the send.
        smsService();
        invite.findViewById(R.id.ll_request_all_friend).performClick();
        ShadowSmsManager sms = Shadow.extract(SmsManager.getDefault());
        // Only the last multipart message is checked. The expected number is the phone built for i
        // = 3, and any earlier send is not asserted.
        assertEquals("15000000003", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void contactsWithoutNetworkSaySo() throws Exception {
        Member.signIn();
        // This test makes no assertion of its own; opening the contacts screen is handed to
        // Backend.fails.
        Backend.fails(() -> open(TongXunLuFriendActivity.class, null));
    }

    /** Robolectric registers no SMS service: a stand-in that answers defaults (subscription 0). */
    @SuppressWarnings("unchecked")
    private static void smsService() throws Exception {
        // ISms is a hidden platform interface, so it is loaded by name instead of imported.
        Class<?> iSms = Class.forName("com.android.internal.telephony.ISms");
        // int methods answer 0 and boolean methods answer false, and asBinder answers a fresh
        // Binder. Every other method answers null, which Proxy turns into a NullPointerException
        // for a method with any other primitive return type, such as long.
        Object fake = Proxy.newProxyInstance(iSms.getClassLoader(), new Class<?>[]{iSms}, (p, m, args) ->
                m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false
                        : m.getName().equals("asBinder") ? new Binder() : null);
        // Registered under "isms", the name under which SmsManager looks up the service, and then
        // marked available on the next line.
        ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) iSms, (IInterface) fake);
        ShadowServiceManager.setServiceAvailability("isms", true);
    }

    @Test
    public void fansPageToTheEndWithPhoneNicknamesMasked() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Each pass signs in a member through signIn() without a phone and follows user 4,
            // using that member's token.
            Member.post("relation/follow", "access_token", Member.signIn().access_token, "follow_id", "4");
        }
        Member.signIn("13800000004"); // 老王 now has 12 fans, all named by their phone numbers
        final MyFansActivity a = open(MyFansActivity.class, null);
        final ListView list = (ListView) a.findViewById(R.id.fans_list_view);
        // The first page shows 10 of the 12 fans.
        Backend.await(() -> list.getChildCount() == 10);
        // A nickname that is a phone number is shown as 139, then four asterisks, then four
        // digits, so these anonymous members' phones must start with 139.
        assertEquals(true, rowText(list, 0, R.id.fansname).matches("139\\*{4}\\d{4}"));
        // The scroll-bottom callback is called directly instead of scrolling, and it loads the
        // next page.
        a.onScrollBottomListener(true);
        Backend.await(() -> list.getChildCount() == 12);
        // A third request goes past the last fan. The test waits for the all_loading view to hide,
        // and the count must then still be 12.
        a.onScrollBottomListener(true);
        Backend.await(() -> !a.findViewById(R.id.all_loading).isShown());
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void friendsWithoutAvatarDropTheReusedRowsAvatar() throws Exception {
        Member.signIn("13800000003");
        FriendListActivity f = open(FriendListActivity.class, null);
        ViewGroup list = (ViewGroup) f.findViewById(R.id.list_view);
        // Each adapter gets its own fresh row set from CommentTest and is checked with the friend
        // list as the parent.
        CommentTest.avatarGoesWhenTheRowIsReused(new TongXunLuMatchListAdapter(f, CommentTest.rowsWithAndWithoutAvatar()), list);
        CommentTest.avatarGoesWhenTheRowIsReused(new TotFollowFriednListAdapter(f, CommentTest.rowsWithAndWithoutAvatar()), list);
        CommentTest.avatarGoesWhenTheRowIsReused(new MyFlowersAdapter(f, CommentTest.rowsWithAndWithoutAvatar()), list);
        CommentTest.avatarGoesWhenTheRowIsReused(new MyFriendFindAdapter(f, CommentTest.rowsWithAndWithoutAvatar()), list);
    }

    @Test
    public void invitationListShowsEachContactsOwnAvatar() throws Exception {
        // Everything from the first "/web/" to the end of the base URL is replaced by the image
        // path, so the avatar comes from the same host as the API.
        String avatar = BC.INTERNET_URL.replaceAll("/web/.*", "/img/avatar2.png");
        // nomatchdata carries the contacts as a JSON array; here there is one contact with its own
        // avatar_url.
        RequestAllFriendActivity a = open(RequestAllFriendActivity.class, new Intent().putExtra("nomatchdata",
                "[{\"name\":\"朋友\",\"phone\":\"15000000001\",\"avatar_url\":\"" + avatar + "\"}]"));
        final ImageView img = (ImageView) ((ListView) a.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.headimg);
        // The image loader stores its Request as the ImageView's tag, so the wait ends only once
        // that row's own avatar load has completed.
        Backend.await(() -> img.getTag() instanceof Request && ((Request) img.getTag()).isComplete());
    }

    @Test
    public void visitEarlierTodayBeforeUtcMidnightShowsHoursAgoInAZoneAheadOfUtc() throws Exception {
        Member.signIn("13800000001");
        FangKeActivity f = open(FangKeActivity.class, new Intent().putExtra("from", "self"));
        // An empty MyData is enough because only getDistanceTime is used.
        final MyFangKeAdapter adapter = new MyFangKeAdapter(f, new MyData());
        final TextView time = new TextView(f);
        time.setText("昨天09:00"); // what the reused row showed before
        // Each string s goes through getDistanceTime into the same TextView and is read back. The
        // stale label set above would show through if getDistanceTime left the view untouched for
        // that input.
        String label = MessageTest.labelAhead(0, s -> {
            adapter.getDistanceTime(s, time);
            return time.getText().toString();
        });
        // The expected label is a whole number of hours followed by the hours-ago suffix.
        assertEquals(true, label.matches("\\d+小时前"));
    }

    @Test
    public void visitorsPageOnAfterAFailedPage() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Each new member views user 4's profile, giving user 4 twelve visitors.
            Member.post("relation/get-otherinfo", "access_token", Member.signIn().access_token, "user_id", "4");
        }
        Member.signIn("13800000004"); // 老王 now has 12 visitors
        FangKeActivity a = open(FangKeActivity.class, new Intent().putExtra("from", "self"));
        final ListView list = (ListView) a.findViewById(R.id.fangke_list);
        // The adapter may not be set yet, so it is checked for null before the first page of 10 is
        // counted.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Read before the failed page, so that starts can show the loading animation's start
        // during the paging below.
        int[] starts = Member.animationStarts(a);
        Backend.fails(() -> { // no network for the next page
            // Selecting the last row of the first page asks for the next page while requests fail.
            list.setSelection(9);
            return null;
        });
        // The same selection is repeated with the network back; the page that failed must still
        // load, bringing the count to 12.
        list.setSelection(9);
        Backend.await(() -> list.getAdapter().getCount() == 12);
        assertEquals(0, starts[1]); // the loading animation started on the main thread
    }
}
