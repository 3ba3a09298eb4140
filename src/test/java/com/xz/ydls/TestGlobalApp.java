/*
 * Runs as the Robolectric application and, after each test, removes GlobalApp's BizService from
 * the default EventBus; beforeTest and prepareTest do nothing.
 */
package com.xz.ydls;

import de.greenrobot.event.EventBus;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app under Robolectric (robolectric.properties): GlobalApp as it is, whose BizService leaves the process-wide
 * EventBus after each test, as the app's process would end; else every earlier test's service would play too.
 */
public class TestGlobalApp extends GlobalApp implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // The check skips the unregister when the service is no longer registered, as when a test
        // has already removed it itself.
        if (EventBus.getDefault().isRegistered(getBizService())) {
            EventBus.getDefault().unregister(getBizService());
        }
    }
}
