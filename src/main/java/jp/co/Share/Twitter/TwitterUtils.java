/*
 * Builds twitter4j clients with the app's consumer key and secret from string resources, and saves
 * and loads the user's access token in a private SharedPreferences file. getTwitterInstance uses
 * hasAccessToken and loadAccessToken, so a client made after storeAccessToken is already
 * authorized.
 */
package jp.co.Share.Twitter;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.dalrenex.blockslice.R;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Makes the app's Twitter client and keeps its access token in SharedPreferences.
 */
public class TwitterUtils {

	private static final String PREF_NAME = "twitter_access_token";
	private static final String TOKEN = "token";
	private static final String TOKEN_SECRET = "token_secret";

	/**
	 * A client with the app's consumer key and secret, and the stored access token if there is one.
	 */
	public static Twitter getTwitterInstance(Context context) {
		// A new client on every call, so a token stored later does not reach clients made before
		// it.
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(context.getString(R.string.twitter_consumer_key),
				context.getString(R.string.twitter_consumer_secret));
		if (hasAccessToken(context)) {
			twitter.setOAuthAccessToken(loadAccessToken(context));
		}
		return twitter;
	}

	public static void storeAccessToken(Context context, AccessToken accessToken) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, accessToken.getToken());
		editor.putString(TOKEN_SECRET, accessToken.getTokenSecret());
		// commit writes before it returns, and its boolean result is ignored.
		editor.commit();
	}

	/**
	 * Returns null when no token is stored.
	 */
	public static AccessToken loadAccessToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String token = preferences.getString(TOKEN, null);
		String tokenSecret = preferences.getString(TOKEN_SECRET, null);
		// Both halves are needed. If only one of them is stored, it counts as no token.
		if (token == null || tokenSecret == null) {
			return null;
		}
		return new AccessToken(token, tokenSecret);
	}

	public static boolean hasAccessToken(Context context) {
		// Reads the preferences on every call; nothing is cached.
		return loadAccessToken(context) != null;
	}
}
