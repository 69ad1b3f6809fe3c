/*
 * Checks that the test application is AppSingleton and has started Fresco. It also checks that
 * logEvent and logException reach the delegate set in DelegateRegistry, and do nothing while none
 * is set. RecordingDelegate collects what it is handed into lists the caller owns; GenerateTest
 * reuses it to count events. The delegate is a static registry slot, so each test that sets one
 * clears it afterwards.
 */
package com.talderex.photocrafter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.logging.DelegateRegistry;

@RunWith(RobolectricTestRunner.class)
public class AppSingletonTest {

    @After
    public void clearDelegate() {
        // The registry is static and outlives the test, so a delegate left here would keep
        // recording in later tests.
        DelegateRegistry.setDelegate(null);
    }

    /** A1: without a delegate every call does nothing; with one, each call reaches it once. */
    @Test
    public void applicationStartsFrescoAndForwardsEventsToTheDelegate() {
        // Robolectric creates the application the manifest names, so this checks that the manifest
        // names AppSingleton.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppSingleton);
        assertTrue(Fresco.hasBeenInitialized());
        // Called before a delegate is set, and nothing is recorded: the events list checked below
        // holds only the second call.
        AppSingleton.logEvent("Generate"); // no delegate yet: nothing happens

        List<Object> events = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        DelegateRegistry.setDelegate(new RecordingDelegate(events, errors));
        AppSingleton.logEvent("Generate");
        IllegalStateException e = new IllegalStateException("x");
        AppSingleton.logException(e);

        assertEquals(List.of("Generate"), events);
        assertEquals(1, errors.size());
        // The exception reaches the delegate as the same object, not wrapped.
        assertSame(e, errors.get(0));
        assertTrue(DelegateRegistry.isEnabled());
    }

    /** Records the events and the exceptions it is handed. */
    static final class RecordingDelegate implements DelegateRegistry.Delegate {
        private final List<Object> events;
        private final List<Throwable> errors;

        RecordingDelegate(List<Object> events, List<Throwable> errors) {
            this.events = events;
            this.errors = errors;
        }

        /**
         * Lookups return null and wrapRunnable hands back the runnable itself, so only the
         * recording calls have any effect.
         */
        @Override public Object fetchValue(String key) { return null; }
        @Override public Object fetchValueFor(Object activityContext, String key) { return null; }
        @Override public void recordEvent(Object name) { events.add(name); }
        @Override public void logException(Object name, Throwable cause) { errors.add(cause); }
        @Override public boolean isEnabled() { return true; }
        @Override public Runnable wrapRunnable(Runnable runnable, String loggerId) { return runnable; }
    }
}
