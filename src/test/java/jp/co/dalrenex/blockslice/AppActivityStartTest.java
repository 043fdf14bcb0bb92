package jp.co.dalrenex.blockslice;

import static jp.co.dalrenex.blockslice.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityStartTest {

    /**
     * Launches AppActivity as Android does and prints what it shows; the README's start command.
     */
    @Test
    public void startsInItsHost() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();

        assertTrue(activity.getApplication() instanceof AnalyticsApplication);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(logged("GrowthPush", "trackEvent Launch"));
        assertTrue(logged("AppAdForce", "sendStartSession"));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, AppActivity.getWindowWidth(), 0);
        assertEquals(metrics.heightPixels, AppActivity.getWindowHeight(), 0);
        System.out.println("started " + activity.getClass().getName() + " in " + activity.getApplication()
                + ", showing " + content.getChildAt(0) + " on a " + AppActivity.getWindowWidth()
                + "x" + AppActivity.getWindowHeight() + " display");

        controller.pause().stop().restart().start().resume().pause().saveInstanceState(new android.os.Bundle())
                .stop().destroy();
    }
}
