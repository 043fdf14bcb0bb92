/*
 * Checks that AppActivity starts in its host under Robolectric and survives a full lifecycle. It
 * checks the application class, the Cocos2dx GL view as the first content child, the start-up log
 * lines of the analytics libraries, and a window size equal to the display metrics. The second
 * test counts onActivityCreated callbacks to show creation runs once.
 */
package jp.co.dalrenex.blockslice;

import static jp.co.dalrenex.blockslice.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityStartTest {

    /**
     * Launches AppActivity as Android does and prints what it shows; the README's start command.
     */
    @Test
    public void startsInItsHost() {
        // setup drives create, start, postCreate, resume and visible, as a launch does.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();

        assertTrue(activity.getApplication() instanceof AnalyticsApplication);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // logged looks for a substring in the captured log, so tag and text must match what those
        // libraries write.
        assertTrue(logged("GrowthPush", "trackEvent Launch"));
        assertTrue(logged("AppAdForce", "sendStartSession"));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The third argument is the tolerance; 0 means the sizes must match the display metrics
        // exactly.
        assertEquals(metrics.widthPixels, AppActivity.getWindowWidth(), 0);
        assertEquals(metrics.heightPixels, AppActivity.getWindowHeight(), 0);
        // Printed so that a run of this test shows what started, in which application and at what
        // size.
        System.out.println("started " + activity.getClass().getName() + " in " + activity.getApplication()
                + ", showing " + content.getChildAt(0) + " on a " + AppActivity.getWindowWidth()
                + "x" + AppActivity.getWindowHeight() + " display");

        // Pauses, stops, restarts, saves state and destroys the activity. The test fails if any of
        // those callbacks throws.
        controller.pause().stop().restart().start().resume().pause().saveInstanceState(new Bundle())
                .stop().destroy();
    }

    /** Activity.onCreate, and with it the engine's set-up, runs once per creation. */
    @Test
    public void runsActivitySetupOnce() {
        // A one-element array so the anonymous callback can change a counter captured from this
        // method.
        final int[] created = new int[1];
        // Registered before the build so that this creation is counted.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { created[0]++; }
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });

        // Only create runs. A count of 2 would mean super.onCreate ran twice during one creation.
        Robolectric.buildActivity(AppActivity.class).create();

        assertEquals(1, created[0]);
    }
}
