package com.clubank.device;

import com.rh.match.Backend;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The application under Robolectric, which takes Test + the manifest's application class in its
 * place: after each test it lets the app finish the requests and picture loads that the test
 * started (Backend.settle).
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            Backend.settle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
