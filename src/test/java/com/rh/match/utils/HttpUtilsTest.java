/*
 * Tests that HttpUtils sends each kind of response to the matching CallBack method. The one
 * callBack records in outcome which method fired and what it got, and each test waits until
 * outcome[0] is set. A post to passport/sms must reach onSuccess with a MyRow whose code is
 * SUCCCODE. A get with an unknown access token must reach onLogOut. A get to loopback port 9 must
 * reach onFailed with an Exception.
 */
package com.rh.match.utils;

import com.clubank.util.MyRow;
import com.rh.match.Backend;
import com.rh.match.domain.BC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    /**
     * Slot 0 names the callback that fired and slot 1 holds its argument. JUnit builds a new test
     * instance per test method, so both slots start null.
     */
    private final Object[] outcome = new Object[2];

    private final CallBack callBack = new CallBack() {
        @Override
        public void onSuccess(Object data) {
            outcome[0] = "success";
            outcome[1] = data;
        }

        @Override
        public void onFailed(Exception e) {
            outcome[0] = "failed";
            outcome[1] = e;
        }

        @Override
        public void onLogOut(Object data) {
            outcome[0] = "logout";
            outcome[1] = data;
        }
    };

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void successReachesOnSuccessAsRow() throws Exception {
        HashMap<String, String> row = new HashMap<>();
        row.put("phone", "13800138000");
        HttpUtils.getInstance().post(BC.INTERNET_URL + "passport/sms", row, callBack, MyRow.class, RuntimeEnvironment.getApplication());
        Backend.await(() -> outcome[0] != null);
        assertEquals("success", outcome[0]);
        assertEquals(BC.SUCCCODE, ((MyRow) outcome[1]).getInt("code"));
    }

    @Test
    public void unknownTokenReachesOnLogOut() throws Exception {
        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", "no-such-token");
        HttpUtils.getInstance().get(BC.INTERNET_URL + "recommend/check-answer", row, callBack, MyRow.class, RuntimeEnvironment.getApplication());
        Backend.await(() -> outcome[0] != null);
        assertEquals("logout", outcome[0]);
    }

    @Test
    public void silentServerReachesOnFailed() throws Exception {
        // Loopback port 9 is the discard port, so the request fails without reaching the test
        // backend.
        HttpUtils.getInstance().get("http://127.0.0.1:9/web/index.php?store_id=3&r=api/getad/open", new HashMap<String, String>(), callBack, MyRow.class, RuntimeEnvironment.getApplication());
        Backend.await(() -> outcome[0] != null);
        assertEquals("failed", outcome[0]);
        assertTrue(outcome[1] instanceof Exception);
    }
}
