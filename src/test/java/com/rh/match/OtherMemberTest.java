/*
 * Robolectric tests of the page that shows another member, opened by open(userId) through the
 * user_id extra. Each test signs in as a member and may post recommendations as that member, then
 * signs in as the visitor and opens the page. They check the loaded counts, follow-button text,
 * liking and reporting a recommendation, the visit record, and recommendation paging. Results are
 * read from view text, adapter counts, toasts and the activity result.
 */
package com.rh.match;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rh.match.domain.BC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Another member's page (OtherMemberCenterActivity). */
@RunWith(RobolectricTestRunner.class)
public class OtherMemberTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds and runs the page to resumed for the given user id, with an explicit component
     * Intent.
     */
    private static OtherMemberCenterActivity open(int userId) {
        return Robolectric.buildActivity(OtherMemberCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherMemberCenterActivity.class)
                        .putExtra("user_id", userId)).setup().get();
    }

    @Test
    public void otherMemberPageFollowsLikesReportsAndCountsTheVisit() throws Exception {
        Member.signIn("13800000003"); // Lily: likes 4 goods, posts one recommendation
        Member.post("relation/publish-rec", "access_token", BC.session.m.access_token,
                "goods_id", "4", "goods_name", "G4", "describe", "good", "pic_list", "[]");
        Member.signIn("13800000001"); // 小雨 visits her
        final OtherMemberCenterActivity a = open(3);
        // The counts come from the goods that member likes and the single recommendation just
        // posted, so all three must show before anything else is checked.
        Backend.await(() -> "Lily".equals(text(a, R.id.username)) && "适合(4)".equals(text(a, R.id.tv_xh))
                && "推荐(1)".equals(text(a, R.id.tv_tj)));
        assertEquals("上海市上海市", text(a, R.id.wx_address));
        assertEquals(4, ((GridView) a.findViewById(R.id.my_list_list)).getAdapter().getCount());
        // The button text carries two spaces on each side, and the assertions must match it
        // exactly.
        assertEquals("  加关注  ", text(a, R.id.tv_follow_status));
        a.findViewById(R.id.tv_follow_status).performClick();
        Backend.await(() -> "  已关注  ".equals(text(a, R.id.tv_follow_status)));

        a.findViewById(R.id.ll_recommend_pannal).performClick();
        final ListView recs = (ListView) a.findViewById(R.id.my_list_list_recommend);
        Backend.await(() -> recs.getAdapter() != null && recs.getChildCount() == 1);
        recs.getChildAt(0).findViewById(R.id.ll_like).performClick();
        // One like from the visitor takes the first recommendation's count from nothing to 1.
        Backend.await(() -> "1".equals(((TextView) recs.getChildAt(0).findViewById(R.id.like_num)).getText().toString()));
        recs.getChildAt(0).findViewById(R.id.menu_small).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's first and then second button are pressed in turn, and the report toast must
        // follow.
        menu.findViewById(R.id.btn_one).performClick();
        menu.findViewById(R.id.btn_two).performClick();
        Backend.await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.ll_fangke).performClick();
        final FangKeActivity visitors = Robolectric.buildActivity(FangKeActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) visitors.findViewById(R.id.fangke_list);
        // The visitor list holds exactly one row, the member now signed in, so opening the page
        // recorded the visit.
        Backend.await(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("小雨", ((TextView) list.getChildAt(0).findViewById(R.id.fangkename)).getText().toString());

        a.findViewById(R.id.ll_top_head).performClick();
        // Tapping the header sets RESULT_OK on the page.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void followButtonShowsStatesOneTwoAndThree() throws Exception {
        Member.signIn("13800000001"); // 小雨 and 阿杰 follow each other
        final OtherMemberCenterActivity a = open(2);
        Backend.await(() -> "互相关注".equals(text(a, R.id.tv_follow_status)));
        a.findViewById(R.id.tv_follow_status).performClick();
        Backend.await(() -> "  加关注  ".equals(text(a, R.id.tv_follow_status)));
        a.findViewById(R.id.tv_follow_status).performClick();
        Backend.await(() -> "互相关注".equals(text(a, R.id.tv_follow_status)));
    }

    @Test
    public void recommendationsPageToTheEnd() throws Exception {
        Member.signIn("13800000003"); // Lily posts 41 recommendations
        for (int i = 0; i < 41; i++) {
            Member.post("relation/publish-rec", "access_token", BC.session.m.access_token,
                    "goods_id", "4", "goods_name", "G4", "describe", "rec " + i, "pic_list", "[]");
        }
        Member.signIn("13800000001");
        final OtherMemberCenterActivity a = open(3);
        a.findViewById(R.id.ll_recommend_pannal).performClick();
        final ListView recs = (ListView) a.findViewById(R.id.my_list_list_recommend);
        Backend.await(() -> recs.getAdapter() != null && recs.getAdapter().getCount() == 20);
        // Scroll-to-bottom is called directly. With 41 recommendations the pages fill 20, then 40,
        // then the last 1 for 41 in all.
        a.onScrollBottomListener(true);
        Backend.await(() -> recs.getAdapter().getCount() == 40);
        a.onScrollBottomListener(true);
        Backend.await(() -> recs.getAdapter().getCount() == 41);
    }
}
