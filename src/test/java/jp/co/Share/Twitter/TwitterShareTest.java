/*
 * Runs the Twitter share path end to end under Robolectric against a local TwitterApiServer
 * started once for the class. Each test starts with a new AppActivity, a four-byte PNG header
 * written to the cache dir and an empty list of recorded posts. The tests cover authorizing in the
 * browser, tweeting with a token that is already stored, a refused authorization and a server
 * error. Results are read from the latest toast, the stored token and the posts the server
 * recorded.
 */
package jp.co.Share.Twitter;

import static jp.co.dalrenex.blockslice.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.dalrenex.blockslice.AppActivity;
import jp.co.dalrenex.blockslice.R;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import standin.twitter.TwitterApiServer;
import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationContext;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {

    /**
     * Static so one server serves every test; its recorded posts are cleared before each test.
     */
    private static TwitterApiServer server;
    private AppActivity app;
    private String image;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TwitterApiServer.start();
    }

    @Before
    public void start() throws Exception {
        app = Robolectric.setupActivity(AppActivity.class);
        File file = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the PNG signature. The file just has to exist for the tweet to carry media.
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        image = file.getPath();
        // Cleared so get(0) below is this test's own post.
        server.getPosts().clear();
    }

    @Test
    public void authorizesInBrowserThenTweetsWithImage() throws Exception {
        // With no token stored, sendTweet starts TwitterOAuthActivity instead of posting.
        AppActivity.sendTweet("hello", image);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TwitterOAuthActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<TwitterOAuthActivity> oauth = Robolectric.buildActivity(TwitterOAuthActivity.class, started).setup();
        // The request token is fetched on an AsyncTask, so the browser intent only appears after
        // await has let onPostExecute run.
        assertTrue(await(() -> shadowOf(oauth.get()).peekNextStartedActivity() != null));
        Intent browser = shadowOf(oauth.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith(
                ConfigurationContext.getInstance().getOAuthAuthorizationURL() + "?oauth_token="));

        // Plays the browser's part. redirectOf gives the callback URL carrying the verifier, and
        // newIntent hands it to onNewIntent.
        oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectOf(browser.getDataString()))));
        // The token exchange and the tweet both run off the main thread, so the success toast has
        // to be awaited.
        assertTrue(await(() -> "ツイート完了".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(TwitterUtils.hasAccessToken(app));
        assertTrue(oauth.get().isFinishing());
        assertEquals("hello", server.getPosts().get(0).text);
        assertTrue(server.getPosts().get(0).withMedia);
    }

    @Test
    public void storedTokenTweetsAtOnceEvenWithoutTheImage() throws Exception {
        Twitter twitter = TwitterUtils.getTwitterInstance(app);
        RequestToken request = twitter.getOAuthRequestToken(app.getString(R.string.twitter_callback_url));
        // Gets a verifier straight from the server's redirect, so the token is stored without
        // going through TwitterOAuthActivity.
        String verifier = Uri.parse(redirectOf(request.getAuthorizationURL())).getQueryParameter("oauth_verifier");
        TwitterUtils.storeAccessToken(app, twitter.getOAuthAccessToken(request, verifier));

        // The image path names no file, and the tweet is still expected to go out as text only.
        AppActivity.sendTweet("text only", new File(app.getCacheDir(), "missing.png").getPath());
        // Null means no activity was started, so no OAuth was run.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(await(() -> "ツイート完了".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("text only", server.getPosts().get(0).text);
        assertFalse(server.getPosts().get(0).withMedia);
    }

    @Test
    public void refusedAuthorizationStoresNothing() {
        ActivityController<TwitterOAuthActivity> oauth = Robolectric.buildActivity(TwitterOAuthActivity.class).setup();
        // A callback without oauth_verifier counts as a refusal. The URL must start with
        // R.string.twitter_callback_url, or onNewIntent returns without finishing.
        oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("blockslice-twitter://callback?denied=x")));
        assertTrue(oauth.get().isFinishing());
        assertFalse(TwitterUtils.hasAccessToken(app));
    }

    @Test
    public void serverErrorToastsFailure() {
        // A stored token that the server refuses, as the assertions below expect: sendTweet posts
        // at once and the failure toast shows.
        TwitterUtils.storeAccessToken(app, new AccessToken("1-revoked", "secret"));
        AppActivity.sendTweet("hello", image);
        assertTrue(await(() -> "ツイート失敗".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(server.getPosts().isEmpty());
    }

    /** Follows the authorize URL as the browser does, and gives where it redirects. */
    private static String redirectOf(String authorizeUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(authorizeUrl).openConnection();
        // Redirects are not followed, so the Location header holding the callback URL and verifier
        // can be read. A 302 is required.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }
}
