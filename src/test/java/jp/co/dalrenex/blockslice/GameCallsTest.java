/*
 * Checks AppActivity's static calls for the game side, each against the activity set up in start.
 * They cover an analytics screen view and a browser launch. The overlay text field is checked for
 * size, text and hiding, and the progress indicator and toast are checked too. The last tests
 * check back key state with the interstitial, restart, and two private static device checks called
 * by reflection.
 */
package jp.co.dalrenex.blockslice;

import static jp.co.dalrenex.blockslice.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(AppActivity.class);
    }

    @Test
    public void sendScreenSendsAScreenView() {
        AppActivity.sendScreen("Title");
        // The expected text holds the tracking id and the screen name, matched as a substring of a
        // GAv4 log line.
        assertTrue(logged("GAv4", "tid=UA-00000000-0 screen=Title"));
    }

    @Test
    public void launchBrowserViewsTheUrl() {
        AppActivity.onLaunchBrowser("http://example.com/");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://example.com/", started.getDataString());
    }

    @Test
    public void textFieldLiesOverTheGameAndHidesOnDone() {
        // Fractions are cut off, so 10.7, 20.2 and 200.9 become 10, 20 and 200. The second call
        // adds no second layout and leaves the first field's place and hint unchanged.
        AppActivity.initTextField(10.7f, 20.2f, 200.9f, 40f, "Your name");
        AppActivity.initTextField(0, 0, 10, 10, "other");
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        RelativeLayout layout = (RelativeLayout) content.getChildAt(1);
        EditText field = (EditText) layout.getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) field.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(200, params.width);
        assertEquals(40, params.height);
        assertEquals("Your name", field.getHint().toString());

        // Text set from the game side is read back unchanged.
        AppActivity.setTextFieldString("abc");
        assertEquals("abc", AppActivity.getTextFieldString());
        AppActivity.setTextFieldVisible(false);
        assertEquals(View.INVISIBLE, layout.getVisibility());
        AppActivity.setTextFieldVisible(true);
        assertEquals(View.VISIBLE, layout.getVisibility());
        // Pressing Done on the keyboard hides the layout, just as setTextFieldVisible(false) does.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.INVISIBLE, layout.getVisibility());
        // Only checked not to throw.
        AppActivity.deleteKeyboard();
    }

    @Test
    public void indicatorShowsUntilHiddenOrRemovedAndToastShows() {
        AppActivity.onShowIndicator("wait");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so the user cannot dismiss the dialog; only onHideIndicator or
        // onRemoveIndicator close it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("wait", shadowOf(dialog).getMessage().toString());
        AppActivity.onHideIndicator();
        assertFalse(dialog.isShowing());
        AppActivity.onShowIndicator("again");
        // Removing a shown indicator also leaves the latest dialog not showing.
        AppActivity.onRemoveIndicator();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AppActivity.showToast("done");
        assertEquals("done", ShadowToast.getTextOfLatestToast());
        // Only checked not to throw.
        AppActivity.onShareApp();
    }

    @Test
    public void backKeyIsSelectedAndShowsTheInterstitial() {
        // A back key down sets the flag and a menu key down clears it. Back up sets it again, and
        // after the back events the interstitial log line is expected.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppActivity.isBackKeySelected());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(AppActivity.isBackKeySelected());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(AppActivity.isBackKeySelected());
        assertTrue(logged("nend", "showNADInterstitialViewFromBackKey"));
    }

    @Test
    public void restartFinishesAndStartsTheSameIntent() {
        // Restart finishes this activity and starts AppActivity again with
        // FLAG_ACTIVITY_NO_ANIMATION.
        AppActivity.restartApp();
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
    }

    @Test
    public void deviceFactsForTheNativeSide() throws Exception {
        assertEquals("1.0", call("getVersionNo"));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // the shadow leaves the type name unset
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertEquals(true, call("checkNetworkStatus"));
        // With no active network, checkNetworkStatus gives false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(false, call("checkNetworkStatus"));
    }

    /**
     * The methods are private and static with no arguments, so they are called through
     * ReflectionHelpers.
     */
    private static Object call(String privateMethod) throws Exception {
        return ReflectionHelpers.callStaticMethod(AppActivity.class, privateMethod);
    }
}
