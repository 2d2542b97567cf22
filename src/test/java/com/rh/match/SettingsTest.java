/*
 * Tests the settings screen's links to the about page, the usage agreement and the feedback form,
 * and checks that blank feedback is not sent. The open helper clicks a view, checks which activity
 * the started intent names and builds that activity from the intent, so each screen is reached as
 * a member would reach it.
 */
package com.rh.match;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() throws Exception {
        Backend.start();
        Member.signIn();
    }

    /** Follows the started activity of a click and builds it. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> next) {
        from.findViewById(id).performClick();
        // Takes the oldest unread intent the source activity started; if the click started nothing
        // this is null and the next line throws a NullPointerException.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(next, i).setup().get();
    }

    @Test
    public void settingsOpenAboutAgreementAndFeedback() throws Exception {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AboutWeActivity about = open(s, R.id.ll_about_we, AboutWeActivity.class);
        // The about page shows version 1.0 and hides the test-version label.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.current_version)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.test_version).getVisibility());
        UserMatchAgreeActivity agree = open(about, R.id.ll_match_use_info, UserMatchAgreeActivity.class);
        agree.findViewById(R.id.icon_back).performClick();
        assertTrue(agree.isFinishing());

        final RecommendActivity r = open(s, R.id.ll_feedback, RecommendActivity.class);
        ((EditText) r.findViewById(R.id.et_commend)).setText("  卡片太少了  ");
        r.findViewById(R.id.commit).performClick();
        // Sending is asynchronous, and the form closes once it succeeds.
        Backend.await(() -> r.isFinishing());
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankFeedbackIsNotSent() throws Exception {
        RecommendActivity r = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        ((EditText) r.findViewById(R.id.et_commend)).setText("   ");
        r.findViewById(R.id.commit).performClick();
        assertEquals("请输入您的问题再提交", ShadowToast.getTextOfLatestToast());
        // Sleeping and then running the main looper gives any late work its chance, so a delayed
        // send or close would show up in the checks below.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(r.isFinishing());
        assertNull(shadowOf(r).getNextStartedActivity());
    }
}
