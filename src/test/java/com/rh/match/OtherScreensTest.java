/*
 * Robolectric checks of three screens that need no Backend setup. The toasts are read straight
 * after each click with no waiting, and each screen's next Intent or finishing state is checked.
 */
package com.rh.match;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void realLoginAndForgetPassword() {
        RealLoginActivity a = Robolectric.buildActivity(RealLoginActivity.class).setup().get();
        a.findViewById(R.id.to_login).performClick();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.forget_pswd).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ForgetPswdActivity.class.getName(), i.getComponent().getClassName());
        ForgetPswdActivity f = Robolectric.buildActivity(ForgetPswdActivity.class, i).setup().get();
        f.findViewById(R.id.finish).performClick();
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        f.findViewById(R.id.icon_back).performClick();
        assertTrue(f.isFinishing());
    }

    @Test
    public void splash2GoesHome() {
        Splash2Activity a = Robolectric.buildActivity(Splash2Activity.class).setup().get();
        a.findViewById(R.id.i_know_it).performClick();
        assertEquals(Main2Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
