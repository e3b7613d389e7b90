/*
 * Keeps one process-wide tracker that, when registered as the Application's activity lifecycle
 * callbacks, counts start, resume, pause and stop events and remembers the most recently resumed
 * activity through a weak reference.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public static ActivityTracker instance;
    public int stopCount = 0;
    public int startCount = 0;
    public int pauseCount = 0;
    public int resumeCount = 0;
    public WeakReference<Activity> activityRef;

    /**
     * Creates the shared instance on first use; synchronized so two threads calling at once
     * receive the same object.
     */
    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    /**
     * Returns null before any activity has resumed or after the referenced activity has been
     * collected, so callers must check.
     */
    public final Activity getCurrentActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle param) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {
        ++this.startCount;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        ++this.resumeCount;
        // Held weakly so this long-lived singleton doesn't keep a finished activity in memory.
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        ++this.pauseCount;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        ++this.stopCount;
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {

    }
}
