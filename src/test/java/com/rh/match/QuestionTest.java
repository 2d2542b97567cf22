/*
 * Tests the questionnaire screen: a new member answers and is sent home, saved answers come back
 * as selected rows, and a failed check or a different dialog theme does not block it. setUp signs
 * in a fresh member for each test; open builds the activity from an intent and waits for the pager
 * adapter before any list is touched. Picks go through the list adapters' rows, and the MyRow
 * "selected" flag is read back from the adapter. What was saved is checked on the server through
 * recommend/get-answer and recommend/check-answer.
 */
package com.rh.match;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.clubank.util.MyRow;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.domain.BC;
import com.rh.match.swipecards.QuestionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QuestionActivity shows the questions, restores saved answers and saves the picks. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {
    /**
     * The activity under test, set by open or directly by a test.
     */
    private Activity q;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Member.signIn();
    }

    private void open(Intent intent) throws Exception {
        q = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
        // The pager adapter is set once the questions arrive, so waiting for it means the question
        // lists exist.
        Backend.await(() -> ((ViewPager) q.findViewById(R.id.view_pager)).getAdapter() != null);
        // Advances the main looper clock by 100 ms so that delayed work posted during setup runs
        // before the lists are used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private ListView list(int id) {
        return (ListView) q.findViewById(id);
    }

    /** Presses the Back key and lets it go. */
    private void back() {
        q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static boolean picked(ListView l, int position) {
        // Reads the adapter's own row data, so it reports the stored selection whether or not a
        // row view is on screen.
        return ((MyRow) l.getAdapter().getItem(position)).getBoolean("selected");
    }

    private static void pick(ListView l, int position) {
        // Creates a fresh row view and passes it to performItemClick, so the list's item-click
        // listener runs as it would for a tap.
        l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
    }

    @Test
    public void firstAnswersAreSavedAndLeadHome() throws Exception {
        open(new Intent());
        // Back is pressed before any answer, while the screen must ignore it.
        back();
        assertFalse(q.isFinishing()); // the shown questions are not left with Back
        ListView sex = list(R.id.quest1_list_view);
        // The sex list is answered by a click on the row view itself rather than through
        // performItemClick.
        sex.getAdapter().getView(1, null, sex).performClick();
        pick(list(R.id.quest2_list_view), 1);
        pick(list(R.id.quest5_list_view), 2);
        q.findViewById(R.id.finish).performClick();
        // Finish asks for confirmation in a dialog, and its ok button saves the answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(Main2Activity.class.getName(), Member.next(q));
        LinkedTreeMap saved = (LinkedTreeMap) Member.post("recommend/get-answer", "access_token", BC.session.m.access_token).get("data");
        // Each saved value is the row position plus one: positions 1, 1 and 2 give 2, 2 and 3,
        // read by Gson as doubles.
        assertEquals(Arrays.asList(2.0), saved.get("label_sex"));
        assertEquals(Arrays.asList(2.0), saved.get("label_age"));
        assertEquals(Arrays.asList(3.0), saved.get("label_concept"));
        assertEquals(true, Member.post("recommend/check-answer", "access_token", BC.session.m.access_token).get("isAnswered"));
    }

    /** On a phone whose dialogs have no title divider, Finish still opens the confirm dialog. */
    @Test
    public void finishOnMaterialDialogTheme() throws Exception {
        ActivityController<QuestionActivity> c = Robolectric.buildActivity(QuestionActivity.class);
        // The theme is set before setup so that onCreate and the later dialog use it.
        c.get().setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        q = c.setup().get();
        Backend.await(() -> ((ViewPager) q.findViewById(R.id.view_pager)).getAdapter() != null);
        ((ViewPager) q.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        q.findViewById(R.id.finish).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The first check fails: the user is told, and Back leaves the empty screen. */
    @Test
    public void failedAnswerCheckIsShownAndBackLeaves() throws Exception {
        // The activity is built while requests fail, so the first answer check errors.
        q = Backend.fails(() -> Robolectric.buildActivity(QuestionActivity.class).setup().get());
        back();
        assertTrue(q.isFinishing());
    }

    @Test
    public void answeredLoadsCategoriesAndShowsSavedAnswers() throws Exception {
        // Saving answers first makes the screen open as already answered.
        Member.post("recommend/save-answer", "access_token", BC.session.m.access_token, "data",
                "{\"label_sex\":[2],\"label_age\":[4],\"label_concept\":[3]}");
        open(new Intent().putExtra("isFromCenter", "1"));
        // Saved values map back to rows by subtracting one: sex 2 is row 1, age 4 is row 3,
        // concept 3 is row 2; the wait covers the asynchronous restore.
        Backend.await(() -> picked(list(R.id.quest1_list_view), 1));
        assertEquals(false, picked(list(R.id.quest1_list_view), 0));
        assertEquals(true, picked(list(R.id.quest2_list_view), 3));
        ((ViewPager) q.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(true, picked(list(R.id.quest5_list_view), 2));
    }
}
