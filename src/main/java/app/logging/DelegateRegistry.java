/*
 * Static entry points forward logging and lookup calls to one optional delegate, which setDelegate
 * installs or clears at any time. A null required argument makes the call behave as if no delegate
 * were set: it returns null or false, does nothing, or returns the runnable unwrapped.
 */
package app.logging;

import androidx.annotation.Nullable;

import annotations.KeepRule;
import androidx.annotation.NonNull;

/** Forwards calls to an optional delegate; every call does nothing while no delegate is set. */
@KeepRule(KeepRule.Mode.STRICT)
public final class DelegateRegistry {

    public interface Delegate {
        @Nullable
        Object fetchValue(String key);

        @Nullable
        Object fetchValueFor(Object activityContext, @Nullable String key);

        @Nullable
        void recordEvent(Object name);

        void logException(Object name, Throwable cause);

        boolean isEnabled();

        @Nullable
        Runnable wrapRunnable(Runnable runnable, String loggerId);
    }

    /**
     * Volatile, so a delegate set on one thread is seen by calls made on any other thread.
     */
    @Nullable private static volatile Delegate delegate;

    @Nullable public static Object fetchValue(@Nullable String key) {
        // The field is read once into a local, so a concurrent setDelegate(null) cannot clear it
        // between the null check and the call.
        final Delegate d = delegate;
        return (d == null || key == null) ? null : d.fetchValue(key);
    }

    @Nullable public static Object fetchValueFor(@Nullable Object activityContext, @Nullable String key) {
        final Delegate d = delegate;
        return (d == null || activityContext == null) ? null : d.fetchValueFor(activityContext, key);
    }

    public static void recordEvent(@Nullable Object key) {
        final Delegate d = delegate;
        if (d != null && key != null) d.recordEvent(key);
    }

    public static void logException(@Nullable Object activityContext, Throwable cause) {
        final Delegate d = delegate;
        if (d != null && activityContext != null) d.logException(activityContext, cause);
    }

    public static boolean isEnabled() {
        final Delegate d = delegate;
        // False both when no delegate is set and when the delegate reports itself disabled.
        return (d != null && d.isEnabled());
    }

    @Nullable public static Runnable wrapRunnable(@Nullable @NonNull Runnable runnable, @Nullable String loggerId) {
        final Delegate d = delegate;
        // A null loggerId is passed to the delegate as an empty string, so the delegate's
        // wrapRunnable never receives null for it.
        return (d == null || runnable == null) ? runnable : d.wrapRunnable(runnable, (loggerId == null) ? "" : loggerId);
    }

    public static void setDelegate(@Nullable Delegate d) {
        delegate = d;
    }
}
