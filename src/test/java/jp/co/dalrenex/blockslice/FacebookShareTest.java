/*
 * Tests AppActivity's Facebook sharing. Each test clears the active Session, as a new process
 * would have it, then sets up AppActivity and writes a four-byte PNG header to share. The tests
 * cover a login that asks for publish_actions and uploads, and reuse of the session, including
 * after recreation from saved state. They also cover a missing image, and postFacebook handing the
 * share to the Facebook app by ACTION_SEND only when that app resolves.
 */
package jp.co.dalrenex.blockslice;

import static jp.co.dalrenex.blockslice.TestSupport.await;
import static jp.co.dalrenex.blockslice.TestSupport.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.facebook.Session;
import com.facebook.SessionState;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

    private ActivityController<AppActivity> controller;
    private String image;

    @Before
    public void start() throws Exception {
        // The active Session is static; without this, a session from an earlier test would carry
        // over.
        Session.setActiveSession(null); // a new process
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        File file = new File(controller.get().getCacheDir(), "shot.png");
        Files.write(file.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        image = file.getPath();
    }

    @Test
    public void logsInAsksToPublishAndUploads() {
        AppActivity.onShareFacebook("hi", image);
        // await idles the main looper, so the login and the upload callback both get to run.
        assertTrue(await(() -> "Facebook投稿完了".equals(ShadowToast.getTextOfLatestToast())));
        // Four bytes is the PNG header written in start, read back by Request.upload.
        assertTrue(logged("Facebook", "photo uploaded (4 bytes) with message: hi"));
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
        // The progress indicator is expected hidden once the upload is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void laterSharesReuseTheSessionAlsoAfterRecreation() {
        AppActivity.onShareFacebook("first", image);
        Session session = Session.getActiveSession();
        AppActivity.onShareFacebook("second", image);
        // The same Session object means the second share did not log in again.
        assertSame(session, Session.getActiveSession());
        assertTrue(await(() -> logged("Facebook", "message: second")));

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        // Only the Bundle survives, so the new activity has to get its session from the saved
        // state.
        Session.setActiveSession(null); // the process is gone, the saved state stays
        // setup(saved) hands the Bundle to the new activity's creation.
        Robolectric.buildActivity(AppActivity.class).setup(saved);
        AppActivity.onShareFacebook("restored", image);
        assertTrue(await(() -> logged("Facebook", "message: restored")));
        // restored from the saved state, not opened again from the stored token
        assertEquals(SessionState.OPENED_TOKEN_UPDATED, Session.getActiveSession().getState());
    }

    @Test
    public void missingImageHidesIndicatorAndPostsNothing() {
        // newUploadPhotoRequest throws FileNotFoundException for a path that is not a file. The
        // assertions then expect the indicator hidden, no upload and no toast.
        AppActivity.onShareFacebook("hi", image + ".missing");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowLog.getLogsForTag("Facebook").isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postFacebookStartsTheFacebookAppOnlyWhereInstalled() throws Exception {
        // With no Facebook app resolvable, postFacebook starts nothing.
        AppActivity.postFacebook("hi", image);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // Registers a launcher activity for com.facebook.katana, so the package manager reports
        // that app as installed.
        ResolveInfo katana = new ResolveInfo();
        katana.activityInfo = new android.content.pm.ActivityInfo();
        katana.activityInfo.packageName = "com.facebook.katana";
        katana.activityInfo.name = "com.facebook.katana.LoginActivity";
        shadowOf(controller.get().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.facebook.katana"), katana);
        AppActivity.postFacebook("hi", image);
        Intent sent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("hi", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The image is expected copied to the public Pictures directory as screenshot.png and
        // shared by its file URI, byte for byte.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "screenshot.png");
        assertEquals(Uri.fromFile(copy), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(Files.readAllBytes(new File(image).toPath()), Files.readAllBytes(copy.toPath()));
    }
}
