/*
 * Exercises the match-category screens against the local test backend, for a member whose goods
 * and categories the backend already holds. The tests cover the list on MyLoveAllTypeActivity, the
 * add, fill, rename and delete flows it launches, paging of that list, and adding a recommendation
 * from MemberCenterActivity. Each flow clicks a view, takes the started intent through open(),
 * builds that screen and drives it, then resumes the list screen and polls the adapter or the
 * server until the change shows. row() and rowMenu() reach views inside list rows and their popup,
 * while titles() and cats() read the list and the server.
 */
package com.rh.match;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.clubank.util.MyRow;
import com.rh.match.domain.BC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The member's match categories. */
@RunWith(RobolectricTestRunner.class)
public class MatchTypeTest {
    /**
     * Set by a test before row(), rowMenu() or titles() is used, because those helpers read these
     * two fields.
     */
    private MyLoveAllTypeActivity home;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Member.signIn("13800000001"); // 小雨: matches on goods 9, 3, 1; categories 送闺蜜, 健身
    }

    @Test
    public void categoriesAreAddedFilledRenamedDeletedAndMatchesRemoved() throws Exception {
        // The controller is kept so the list screen can be paused and resumed after a child screen
        // finishes, as when the member comes back to it.
        ActivityController<MyLoveAllTypeActivity> screen = Robolectric.buildActivity(MyLoveAllTypeActivity.class).setup();
        home = screen.get();
        list = (ListView) home.findViewById(R.id.list_view);
        Backend.await(() -> list.getAdapter() != null);
        // Three rows: the two categories, then the all-matches row titled 所有适合, which stays last.
        assertEquals("[健身, 送闺蜜, 所有适合]", titles());

        // a new category
        home.findViewById(R.id.add).performClick();
        // open() asserts the started class and builds it with that same intent, so the intent's
        // extras reach the new screen.
        AddTypeActivity add = open(home, AddTypeActivity.class);
        ((TextView) add.findViewById(R.id.et_title_name)).setText("零食");
        add.findViewById(R.id.ll_finish).performClick();
        Backend.await(add::isFinishing);
        screen.pause().resume();
        // Back on the list, the new category is expected as the first row.
        Backend.await(() -> titles().startsWith("[零食,"));

        // goods into it: select the first two matches and finish; the category opens on those two
        rowMenu(0, R.id.into_object);
        SelectedIntoObjectActivity into = open(home, SelectedIntoObjectActivity.class);
        GridView grid = (GridView) into.findViewById(R.id.grid);
        Backend.await(() -> grid.getAdapter() != null);
        into.findViewById(R.id.ll_select).performClick();
        // With a null view, performItemClick selects grid positions 0 and 1; the select button is
        // pressed before and after them.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 0);
        into.findViewById(R.id.ll_select).performClick();
        Backend.await(into::isFinishing);
        screen.pause().resume();
        // Polls row 0's data for goods_id=9, the first of the member's matches, to see that the
        // selection reached the new category.
        Backend.await(() -> ((MyRow) list.getAdapter().getItem(0)).get("data").toString().contains("goods_id=9"));
        row(0).findViewById(R.id.ll_click).performClick();
        GridView catGrid = (GridView) open(home, ShowAllTypeActivity.class).findViewById(R.id.grid);
        Backend.await(() -> catGrid.getAdapter() != null);
        // The category screen shows exactly the two goods chosen.
        assertEquals(2, catGrid.getAdapter().getCount());

        // rename: an empty name is refused
        rowMenu(0, R.id.change_name);
        EditChangeNameActivity rename = open(home, EditChangeNameActivity.class);
        // Save with the name field still empty must be refused with this toast, and the screen
        // stays open for the second try.
        rename.findViewById(R.id.ll_save).performClick();
        assertEquals("新的名称不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) rename.findViewById(R.id.et_nike_name)).setText("吃货");
        rename.findViewById(R.id.ll_save).performClick();
        Backend.await(rename::isFinishing);
        // On the server the renamed category is third, at index 2, after the two existing ones.
        assertEquals("吃货", cats().get(2).get("cat_name"));

        // delete it
        rowMenu(0, R.id.delete_this_type);
        // The confirm dialog's ok view carries out the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Backend.await(() -> titles().equals("[健身, 送闺蜜, 所有适合]"));
        assertEquals(2, cats().size());

        // all matches: remove the first one
        row(2).findViewById(R.id.ll_click).performClick();
        ShowAllTypeActivity all = open(home, ShowAllTypeActivity.class);
        GridView allGrid = (GridView) all.findViewById(R.id.grid);
        // All three matches are awaited before the first is selected.
        Backend.await(() -> allGrid.getAdapter() != null && allGrid.getAdapter().getCount() == 3);
        allGrid.performItemClick(null, 0, 0);
        all.findViewById(R.id.ll_bottom_dele).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The member's match list on the server falls from three to two.
        Backend.await(() -> ((ArrayList) Member.post("recommend/my-match", "access_token", BC.session.m.access_token).get("data")).size() == 2);
    }

    @Test
    public void laterCategoryPagesLoadWholeAndAgainAfterAnError() throws Exception {
        // 13 new categories plus the two existing ones make 15; the first page shows 10 plus the
        // all-matches row, hence the 11 awaited below.
        for (int i = 0; i < 13; i++) { // 15 categories: a page of 10, then 5
            Member.post("user/match-goods-save", "access_token", BC.session.m.access_token, "cat_name", "分类" + i);
        }
        home = Robolectric.buildActivity(MyLoveAllTypeActivity.class).setup().get();
        list = (ListView) home.findViewById(R.id.list_view);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);

        // the server answers the second page with an error, then the member scrolls again
        String url = BC.INTERNET_URL;
        // An unknown path makes the second page fail; finally restores the URL even if the await
        // times out, so later requests and tests use the real routes.
        BC.INTERNET_URL = url + "missing/";
        try {
            // Position 10 is the list's end, so the second page is asked for.
            list.setSelection(10);
            Backend.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("unknown route"));
        } finally {
            BC.INTERNET_URL = url;
        }
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // After scrolling away and back, the second page must be asked for again, despite the
        // earlier error.
        list.setSelection(10);
        // 16 rows: all 15 categories plus the all-matches row, which index 15 shows is still last.
        Backend.await(() -> list.getAdapter().getCount() == 16);
        assertEquals("所有适合", ((MyRow) list.getAdapter().getItem(15)).getString("title"));
    }

    @Test
    public void userAddSkuPublishesForMemberCenter() throws Exception {
        MemberCenterActivity center = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        center.findViewById(R.id.btn_add_recommend).performClick();
        // Peeked, not taken: open() still takes it below, and receiveResult needs it to match the
        // request.
        Intent started = shadowOf(center).peekNextStartedActivity();
        UserAddSkuActivity sku = open(center, UserAddSkuActivity.class);
        ((TextView) sku.findViewById(R.id.et_goods_name)).setText("手冲壶");
        ((TextView) sku.findViewById(R.id.et_link)).setText("http://127.0.0.1/kettle");
        ((TextView) sku.findViewById(R.id.et_des)).setText("出水稳");
        sku.findViewById(R.id.commit).performClick();
        Backend.await(sku::isFinishing);
        // sku was built on its own and does not report back, so the OK result is handed to the
        // center through its shadow.
        shadowOf(center).receiveResult(started, Activity.RESULT_OK, null);
        Backend.await(() -> "推荐(1)".equals(((TextView) center.findViewById(R.id.tv_tj)).getText().toString()));
    }

    /**
     * Takes the next started intent, asserts it is for c, and builds c from it; with no intent
     * started, getComponent throws on null.
     */
    private static <T extends Activity> T open(Activity from, Class<T> c) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(c, next).setup().get();
    }

    /**
     * Builds a new view for the row from the adapter, so a row can be reached whether or not the
     * list has laid it out.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Opens the row's more view, then clicks one item in the application's latest popup window.
     */
    private void rowMenu(int position, int item) {
        row(position).findViewById(R.id.ll_more_sandian).performClick();
        PopupWindow menu = shadowOf(home.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
    }

    /**
     * Every row's title as a list string, e.g. [健身, 送闺蜜, 所有适合], so one assertion covers order and
     * count.
     */
    private String titles() {
        ArrayList<String> t = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            t.add(((MyRow) list.getAdapter().getItem(i)).getString("title"));
        }
        return t.toString();
    }

    /**
     * The server's answer for the member in BC.session.m: the categories as a list of maps under
     * data.
     */
    private ArrayList<java.util.Map> cats() throws Exception {
        return (ArrayList<java.util.Map>) Member.post("user/match-cat-list", "access_token", BC.session.m.access_token).get("data");
    }

}
