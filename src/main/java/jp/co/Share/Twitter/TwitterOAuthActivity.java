/*
 * Runs the browser OAuth login for Twitter and then posts the share that was waiting for it.
 * onCreate builds a client and fetches a request token on an AsyncTask, then opens the
 * authorization URL in a browser. The browser comes back through the callback URL to onNewIntent,
 * which trades the verifier for an access token, stores it with TwitterUtils and tweets the
 * message and image kept by setShareData. mRequestToken is written by the first task and read by
 * the second, so the callback is only useful after that first task has finished. Any failure
 * finishes the activity without storing or tweeting.
 */
package jp.co.Share.Twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import jp.co.dalrenex.blockslice.AppActivity;
import jp.co.dalrenex.blockslice.R;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Authorizes the app in the browser, stores the access token, then posts the share data that
 * setShareData kept through AppActivity.sendTweet.
 */
public class TwitterOAuthActivity extends Activity {

	private static final String TAG = "TwitterOAuthActivity";

	/**
	 * Static so they outlive this activity: setShareData is called before the activity starts, and
	 * the values are read only after the token is stored. Only setShareData writes them, so a
	 * later share without it would reuse the old values.
	 */
	private static String sShareMessage;
	private static String sShareImagePath;

	private String mCallbackURL;
	private Twitter mTwitter;
	private RequestToken mRequestToken;

	/**
	 * Kept for the tweet posted once the token is stored.
	 */
	public static void setShareData(String message, String imagePath) {
		sShareMessage = message;
		sShareImagePath = imagePath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same URL is used to ask for the request token and, in onNewIntent, to recognise the
		// browser's redirect.
		mCallbackURL = getString(R.string.twitter_callback_url);
		mTwitter = TwitterUtils.getTwitterInstance(this);
		startAuthorize();
	}

	/**
	 * Gets a request token off the UI thread, then opens the authorization page in the browser.
	 */
	private void startAuthorize() {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Kept in a field because onNewIntent needs this same token to get the access
					// token.
					mRequestToken = mTwitter.getOAuthRequestToken(mCallbackURL);
					return mRequestToken.getAuthorizationURL();
				} catch (TwitterException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String url) {
				if (url != null) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					// A null URL means the request token could not be had, so the activity ends
					// and nothing is opened.
					finish();
				}
			}
		};
		task.execute();
	}

	/**
	 * The browser comes back here through the callback URL. Without oauth_verifier the user refused.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// Any intent that does not start with the callback URL is ignored and leaves the activity
		// open.
		if (uri == null || !uri.toString().startsWith(mCallbackURL)) {
			return;
		}
		String verifier = uri.getQueryParameter("oauth_verifier");
		if (verifier == null) {
			Log.d(TAG, "authorization refused");
			finish();
			return;
		}
		AsyncTask<String, Void, AccessToken> task = new AsyncTask<String, Void, AccessToken>() {
			@Override
			protected AccessToken doInBackground(String... params) {
				try {
					return mTwitter.getOAuthAccessToken(mRequestToken, params[0]);
				} catch (TwitterException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(AccessToken accessToken) {
				if (accessToken != null) {
					TwitterUtils.storeAccessToken(TwitterOAuthActivity.this, accessToken);
					// The token is stored before sendTweet runs, so sendTweet finds it and posts.
					// TwitterShareTest shows it then posts at once instead of starting this
					// activity again.
					AppActivity.sendTweet(sShareMessage, sShareImagePath);
				}
				// Finishes on success and on failure alike, so a failed token exchange just closes
				// the activity.
				finish();
			}
		};
		task.execute(verifier);
	}
}
