/*
 * Hosts the Cocos2d-x GL view and offers static methods for platform features: local notifications
 * through AlarmManager, Facebook and Twitter sharing, a spinner dialog, toasts, an overlay text
 * field, analytics screens and an app restart. Every static method works through the thisActivity
 * reference set during onCreate, so none of them can run before the activity is created. Facebook
 * sharing is a chain of asynchronous steps: the text and image path are stored, the session is
 * opened, publish permission is requested, and the photo is uploaded. Each step is resumed through
 * the session callback. A successful Facebook or Twitter post reports back through the native
 * cbShare(0). Lifecycle callbacks are forwarded to UiLifecycleHelper so the Facebook session
 * follows the activity.
 */
package jp.co.dalrenex.blockslice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.growthpush.GrowthPush;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.cocos2dx.Cocos2dxAdManager;
import jp.co.Share.Twitter.TwitterOAuthActivity;
import jp.co.Share.Twitter.TwitterUtils;

import net.nend.NendModule.NendInterstitialModule;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;

public class AppActivity extends Cocos2dxActivity {

	/**
	 * Captured in onCreate; getWindowWidth and getWindowHeight read it, so they need onCreate to
	 * have run first.
	 */
	static Display display;

	private static final String TAG = "NativeTest";
	public static final String saveImage = "画像保存中...";
	public static final String shareIndicator = "投稿処理中...";
	/**
	 * The instance every static method works through. It is assigned in both onCreate and initUI
	 * and is null before the first onCreate.
	 */
	private static AppActivity thisActivity;
	/**
	 * Each onShowIndicator replaces this reference with a new dialog, so a hide call only reaches
	 * the most recently shown spinner.
	 */
	private static ProgressDialog loadingIndicator;

	// 通知タグの上限
	private static final int NOTIFICATE_MAX = 10;

	/**
	 * Bundle from the latest onCreate. onShareFacebook uses it to restore a saved Facebook
	 * session, and it is null on a fresh launch.
	 */
	private static Bundle mSavedInstanceState;
	/**
	 * Text and image path of the pending Facebook post. They are kept here because postFacebook
	 * runs later, after login or permission callbacks arrive.
	 */
	private static String mShareText;
	private static String mShareImagePath;
	private static Context sContext = null;

	private UiLifecycleHelper mUiHelper;
	private static OAuthAuthorization sOauth = null;

	private EditText mShareTextField = null;
	private RelativeLayout mLayout = null;

	/**
	 * True while a login was started on behalf of a share, so the session callback goes on to
	 * executePublish once the session opens.
	 */
	private static boolean mSharePending = false;
	/**
	 * Written by dispatchKeyEvent on every key event; true only while the latest event involved
	 * the back key.
	 */
	private static boolean backKeySelected;

	// 権限
	private static final List<String> PERMISSIONS =
			Arrays.asList("publish_actions");

	/**
	 * Given to the helper and to every open request, so each session transition ends in
	 * onSessionStateChange.
	 */
	private Session.StatusCallback statusCallback =
			new SessionStatusCallback();

	@Override
	public void onRestart() {
		Log.d(getClass().getSimpleName(), "onRestartが呼ばれました");
		super.onRestart();

                // mShareTextField is null until initTextField has run on the UI thread, so
                // getWindowToken throws in that case, and the catch swallows it.
                try {

                    final InputMethodManager inputMethodManager = (InputMethodManager) thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(thisActivity.mShareTextField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                } catch (Throwable t) {
                    // テキストフィールドが追加されていない
                }
    }

	@Override
	public void onResume() {
		Log.d(getClass().getSimpleName(), "onResumeが呼ばれました");
		super.onResume();
		// UiLifecycleHelper has to see each lifecycle callback, here and in the overrides below,
		// to keep the Facebook session in step with the activity.
		mUiHelper.onResume();

		// for AppAdForce
        Cocos2dxAdManager.sendConversionWithUrlScheme(this);

		// AppAdForce セッション管理
        AnalyticsManager.sendStartSession(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the results of Facebook login and permission dialogs reach the active
		// session and then its status callback.
		mUiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		Log.d(getClass().getSimpleName(), "onPauseが呼ばれました");
		super.onPause();
		mUiHelper.onPause();
	}

	@Override
    public void onStop() {
		Log.d(getClass().getSimpleName(), "onStopが呼ばれました");
        super.onStop();
        mUiHelper.onStop();
    }

	@Override
	public void onDestroy() {
		Log.d(getClass().getSimpleName(), "onDestroyが呼ばれました");
		super.onDestroy();
		mUiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(getClass().getSimpleName(), "onSaveInstanceStateが呼ばれました");
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Writes the session into the bundle; the next onCreate keeps that bundle in
		// mSavedInstanceState for Session.restoreSession.
		Session.saveSession(session, outState);
		mUiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Branches are checked in order: a cancel or authorization error only logs, a token update
	 * posts at once, and an opened session with a share pending continues to the permission check.
	 */
	private void onSessionStateChange(final Session session,
            SessionState state, Exception exception) {
        // ログイン成功時とログイン済み時は、下の処理を行う
        if(exception instanceof FacebookOperationCanceledException ||
                exception instanceof FacebookAuthorizationException) {
            // キャンセルまたは認証エラー
            Log.w(thisActivity.getClass().getSimpleName(),"error occured:" + exception.getMessage());
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            // OPENED_TOKEN_UPDATED follows a granted requestNewPublishPermissions from
            // executePublish, so the stored post can go out directly.
            thisActivity.postFacebook();
        } else if(session.isOpened() && mSharePending) {
            // Cleared before publishing so that a later state change on the same session does not
            // publish a second time.
            mSharePending = false;
            thisActivity.executePublish();
        }
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that getIntent, which executeRestartApp uses, returns the
		// newest one.
		setIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
        System.out.println("onCreate");

        // インスタンスの保持
        mSavedInstanceState = savedInstanceState;
        // Built before initUI, because initUI calls its onCreate.
        mUiHelper = new UiLifecycleHelper(this, statusCallback);

        // 初期化
        initUI(savedInstanceState);

        // 自分自身のインスタンスを取得
        thisActivity = this;

        // コンテキストを取得
        sContext = this;

        // 解像度を取得
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        // 解像度の取得
        display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        AppActivity.setBackKeySelected(false);

        // GrowthPush の初期化（アプリID・クレデンシャル・送信者ID）
        GrowthPush.getInstance().initialize(this.getContext(), 0, "YOUR_GROWTHPUSH_CREDENTIAL_ID").register("YOUR_GCM_SENDER_ID");
        GrowthPush.getInstance().trackEvent("Launch");
        GrowthPush.getInstance().setDeviceTags();
    }

	/**
	 * UIの初期化
	 */
	private void initUI(Bundle savedInstanceState) {
		thisActivity = this;
		// Receives the static bundle, which onCreate assigned just before calling initUI, so it
		// matches the savedInstanceState argument.
		mUiHelper.onCreate(mSavedInstanceState);
		sContext = this;
		AppActivity.setBackKeySelected(false);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// DEPTH_BITS
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	/**
	 * Returns true only when an active network is connected and its type name equals one of the
	 * two compared strings. With no active network the result is false.
	 */
	private static boolean checkNetworkStatus(){
		boolean netWorkFlag = false;
		// ConnectivityManagerインスタンス生成
		ConnectivityManager cm = (ConnectivityManager) thisActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// アクティブなNwInfo
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		if (nInfo != null && nInfo.isConnected()) {
			if (nInfo.getTypeName().equals("WIFI")) {
				netWorkFlag = true;
			} else if (nInfo.getTypeName().equals("mobile")) {
				netWorkFlag = true;
			}
		}
		return netWorkFlag;
	}

	/**
	 * 外部ブラウザでの起動命令
	 * @param url 開くURLのアドレス
	 */
	public static void onLaunchBrowser(final String url) {
		// The string is passed to Uri.parse unchecked, and whichever app handles ACTION_VIEW for
		// it is started.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse( url ) );
		thisActivity.startActivity(i);
	}

	/**
	 * Schedules a one-shot broadcast to LocalNotificationReceiver after the given number of
	 * seconds, carrying the message and the tag.
	 */
	public static void notificate(final String message, final int after, final int tag) {
		Log.v(TAG, "notification");
		// Only tags above NOTIFICATE_MAX are rejected. For example, tag 11 logs and returns, while
		// tag 3 goes on to schedule.
		if(tag > NOTIFICATE_MAX) {
			System.out.println("Invalid Tag");
			return;
		}
		// PendingIntentを作成
		PendingIntent sender = getPendingIntent(message, tag);

		// 現差時間を取得
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// 秒数を足す
		calendar.add(Calendar.SECOND, after);

		// AlarmManagerのインスタンス生成
		AlarmManager am = (AlarmManager) thisActivity.getSystemService(ALARM_SERVICE);
		// アラームをセット
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}

	public static void cancel(final int tag) {
		Log.v(TAG, "cancel");
		// PendingIntentを作成
		PendingIntent sender = getPendingIntent(null, tag);
		// AlarmManagerのインスタンス生成
		AlarmManager am = (AlarmManager) thisActivity.getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}

	public static void cancelAllNotificate() {
		Log.v(TAG, "cancelAllNotificate");
		// Covers tags 1 through NOTIFICATE_MAX, every tag that notificate schedules.
		for(int i = 1; i <= NOTIFICATE_MAX; i++) {
			// PendingIntentを作成
			PendingIntent sender = getPendingIntent(null, i);
			// AlarmManagerのインスタンス生成
			AlarmManager am = (AlarmManager) thisActivity.getSystemService(ALARM_SERVICE);
			am.cancel(sender);
		}
	}

	private static void storeAccessToken(long userId, AccessToken accessToken){
		Log.e(TAG, "storeAcessToken");
	}

	private static String getVersionNo() {
		PackageManager pm = thisActivity.getPackageManager();
		// Returns the empty string when the package lookup fails.
		String versionName = "";
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(thisActivity.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		System.out.println("アプリのバージョン=" + versionName);
		/* アプリバージョン */
		return versionName;
	}

	public static void onShareFacebook(final String message, final String image_url) {
		// facebookへの投稿内容をフィールド変数に保存
        mSharePending = false;
        mShareText = message;
        mShareImagePath = image_url;
		Session session = Session.getActiveSession();
        // With no active session, a session saved in the last bundle is restored, or else a new
        // one is made, and the result becomes the active session.
        if (session == null) {
            if(mSavedInstanceState != null) {
                session = Session.restoreSession(
                        thisActivity, null, thisActivity.statusCallback, mSavedInstanceState);
            }
            if (session == null) {
                session = new Session(thisActivity);
            }
            Session.setActiveSession(session);
            // A cached token lets the session open without a login dialog. The pending flag makes
            // the callback continue to executePublish, so this call returns early.
            if(session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                mSharePending = true;
                session.openForRead(new Session.OpenRequest(thisActivity).setCallback(thisActivity.statusCallback));
                return;
            }
        }
        // An unopened session goes through login, which leaves the share pending; an opened one
        // goes straight to the permission check.
        if (!session.isOpened()) {
            thisActivity.doFacebookLogin();
        } else {
            thisActivity.executePublish();
        }
	}

    private void doFacebookLogin(){
        Session session = Session.getActiveSession();
        Log.d(getClass().getSimpleName(), "doFacebookLogin: session state is " + session.getState() +
                ", isOpend:" + session.isOpened() + ", isClosed:" + session.isClosed());
        if(!session.isOpened()){
            // A closed session cannot be reopened, so it is replaced by a fresh active session
            // before opening.
            if (session.isClosed()) {
                session = new Session(thisActivity);
                Session.setActiveSession(session);
            }
            // ログイン前なのでログイン処理を行う
            mSharePending = true;
            session.openForRead(new Session.OpenRequest(thisActivity).setCallback(statusCallback));
        } else {
            // Reached when the session is already open; openActiveSession with allowLoginUI true
            // reopens through the same callback.
            Session.openActiveSession(thisActivity, true, statusCallback);
        }
    }

    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        // True only when an active session exists and has been granted publish_actions.
        return session != null && session.getPermissions().contains("publish_actions");
    }

    private void executePublish(){
        Session session = Session.getActiveSession();
        if (session != null){
            if(thisActivity.hasPublishPermission()){
                // 公開権限が設定されている場合には投稿する
                thisActivity.postFacebook();
            } else {
                // 公開権限が設定されていない場合には追加の公開権限を要求する
                System.out.println(PERMISSIONS.get(0));
                // Shows the permission dialog. Its result comes back through onActivityResult to
                // the session callback as OPENED_TOKEN_UPDATED, which then calls postFacebook.
                session.requestNewPublishPermissions(
                        new Session.NewPermissionsRequest(thisActivity, PERMISSIONS));
            }
        }
    }

    private void postFacebook(){
        // Runs on the UI thread because it creates the spinner dialog before building the upload
        // request.
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.onShowIndicator(shareIndicator);
                Log.d(getClass().getSimpleName(), "postFacebook");
                File file = new File(mShareImagePath);
                Request request = null;

                try {
                    // newUploadPhotoRequest throws FileNotFoundException for a missing image,
                    // which leaves request null.
                    request = Request.newUploadPhotoRequest(Session.getActiveSession(), file, new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            AppActivity.this.showPublishResult(response.getError());
                        }
                    });
                } catch (FileNotFoundException e) {
                    Log.e(getClass().getSimpleName(),e.getMessage());
                }
                // With no request nothing is sent, so the spinner shown above is hidden here
                // instead of by showPublishResult.
                if (request == null) {
                    onHideIndicator();
                    return;
                }

                Bundle params = request.getParameters();
                // Adds the stored text as the photo's caption parameter before the asynchronous
                // upload.
                params.putString("message", mShareText);
                request.executeAsync();
            }
        });
    }

    private void showPublishResult(FacebookRequestError error) {
        Log.d(getClass().getSimpleName(), "showPublishResult");
        onHideIndicator();
        if (error == null) {
            // The native cbShare(0) is called only when the upload reports no error; on failure
            // the error text is shown instead.
            cbShare(0);
            showToast("Facebook投稿完了");
        } else {
            showToast(error.getErrorMessage());
        }
    }

    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    }

    public static void sendTweet(String message, final String image_url) {
        if (!TwitterUtils.hasAccessToken(thisActivity)) {
            Intent intent = new Intent(thisActivity, TwitterOAuthActivity.class);
            // Without a stored token, the OAuth activity receives the text and image path so it
            // can post them after authorization.
            TwitterOAuthActivity.setShareData(message, image_url);
            thisActivity.startActivity(intent);
        } else {
            onShowIndicator(shareIndicator);
            AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>(){
                @Override
                protected Boolean doInBackground(String... args) {
                    try {
                        StatusUpdate status = new StatusUpdate(args[0]); // コンテンツ内容を設定
                        File file = new File(image_url);
                        // A missing image file gives a text-only tweet rather than a failure.
                        if(file.exists()){
                            status.media(file); // 画像
                        } else {
                            status.media(null);
                        }
                        // Twitterオブジェクトの生成
                        Twitter twitter = TwitterUtils.getTwitterInstance(thisActivity);
                        // コンテンツ内容を投稿
                        twitter.updateStatus(status);
                    } catch (TwitterException e) {
                        e.printStackTrace();
                        // A TwitterException leads to the failure toast in onPostExecute.
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Runs on the UI thread after the background post and hides the spinner shown
                    // before execute.
                    onHideIndicator();
                    if(result){
                        cbShare(0);
                        showToast("ツイート完了");
                    } else {
                        showToast("ツイート失敗");
                    }
                }
            };
            // シェアの内容を実行
            task.execute(message);
        }
    }

	private static PendingIntent getPendingIntent(String string, int tag) {
		Intent intent = new Intent(thisActivity.getApplicationContext(),LocalNotificationReceiver.class);
		intent.putExtra("notification_id", tag);
		intent.putExtra("message", string);
		// The tag is the request code, so each tag has its own PendingIntent. FLAG_UPDATE_CURRENT
		// replaces the extras of an existing one with this call's message.
		return PendingIntent.getBroadcast(thisActivity,
				tag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void onRemoveIndicator() {
		// Unlike onHideIndicator, this dismisses on the calling thread and also clears the
		// reference.
		loadingIndicator.dismiss();
		loadingIndicator = null;
	}

	/**
	 * @param msg 投稿メッセージ
	 * @param filePath 投稿画像のパス
	 */
	public static void postFacebook(String msg, String filePath){
		// Unlike the instance postFacebook, this hands the image and text to another installed app
		// through an ACTION_SEND intent instead of uploading through the SDK.
		System.out.println( "openTweeMethod" );

		Log.e(TAG, filePath);

		byte[] data;
		try {
			data = readFileToByte( filePath );
		} catch ( Exception e1 ) {
			Log.e("Debug", e1.getMessage());
			return;
		}
		Log.e(TAG, "r2");
		// The image is copied to screenshot.png in the public Pictures directory, and any older
		// copy is deleted first.
		File pix = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES);
		File imageFile = new File(pix, "screenshot.png");
		if (imageFile.exists()) {
			Log.e(TAG, "imageFile Exist" );
			imageFile.delete();
		} else {
			Log.e(TAG, "imageFile does not Exist" );
		}
		Log.e(TAG, "s1");


		// Try-with-resources closes the stream on both success and failure; a failed write returns
		// before any intent is sent.
		try (FileOutputStream fos = new FileOutputStream(imageFile)) {
			fos.write( data );
		} catch (Exception e) {
			Log.e( "Debug", e.getMessage() );
			return;
		}
		Log.e( TAG, "s2" );

		Uri uri = Uri.fromFile(imageFile);

		// アプリインスールチェック
        Intent intent = thisActivity.getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
        // Returns silently when that package has no launch intent, for example when it is not
        // installed.
        if (intent == null) {
            return;
        }
        // The app's launch intent is retargeted to ACTION_SEND so the text and file URI are
        // delivered to that app.
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        thisActivity.startActivity(intent);

		Log.e(TAG, "sendTweet");
	}

	private static byte[] readFileToByte( String filePath ) throws Exception {
		byte[] b = new byte[1];
		Log.v("readFileToByte", "1");

		FileInputStream fis = new FileInputStream( filePath );
		Log.v("readFileToByte", "2");

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Log.v("readFileToByte", "3");

		// Reads one byte per call, so a 3-byte file takes three writes, and the loop ends when
		// read returns -1 at end of file.
		while( fis.read( b ) > 0 ) {
			baos.write(b);
		}
		Log.v("readFileToByte", "4");

		baos.close();
		fis.close();
		b = baos.toByteArray();
		Log.v("readFileToByte", "5");

		return b;
	}

	public static void test() {
		Log.e(TAG, "TestMethod");
	}

	public static Context getContext() {
		// Returns the activity stored in onCreate; null before then.
		return sContext;
	}

    // ---- 全アクティビティ共通処理部分 ----
    public static boolean isBackKeySelected() {
		return backKeySelected;
	}

	public static void setBackKeySelected(boolean backKeySelected) {
		AppActivity.backKeySelected = backKeySelected;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // A back-key press or release sets the flag, and any other key or action clears it.
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        	setBackKeySelected(true);
	        } else {
	        	setBackKeySelected(false);
	        }
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
	        	setBackKeySelected(true);
	        	// The interstitial is shown only on the back key's release, not on its press.
	        	NendInterstitialModule.showNADInterstitialViewFromBackKey();
	        } else {
	        	setBackKeySelected(false);
	        }
		} else {
			setBackKeySelected(false);
		}
	    // The event is always passed on, so normal key handling still happens.
	    return super.dispatchKeyEvent(event);
	}

	/**
	 * アナリティクスを飛ばす
	 * @param screenName
	 */
	public static void sendScreen(String screenName){
		// Works only when the application class is AnalyticsApplication; the tracker is created on
		// first use and shared afterwards.
		Tracker t = ((AnalyticsApplication) Cocos2dxActivity.getContext().getApplicationContext())
	        .getTracker();
		//画面名を指定
        t.setScreenName(screenName);
        //画面操作をアナリティクスに送信
        t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Holds the message for the posted runnable, which reads it when it runs rather than when it
	 * is posted.
	 */
	private String toastMsg;

	public static void showToast(String message) {
		thisActivity.toastMsg = message;
		// Toasts have to be created on the UI thread, so the call is posted there.
		thisActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppActivity.thisActivity,thisActivity.toastMsg,Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void onHideIndicator() {
		//インジケーターの停止
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
        		// Dismisses the current spinner but keeps the reference, unlike onRemoveIndicator.
        		loadingIndicator.dismiss();
            }
        });
	}

	/**
	 * 投稿処理を呼び出すUIAlertのコールバック
	 */
	public static void onShareApp() {
		// Reports success to native code directly, without posting anything.
		cbShare(0);
	}

	public static void onShowIndicator(final String message) {
		//インジケーターの表示
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
				loadingIndicator = new ProgressDialog(thisActivity);
				// Not cancelable, so only onHideIndicator or onRemoveIndicator can close it.
				loadingIndicator.setCancelable(false);
				loadingIndicator.setMessage(message);
				loadingIndicator.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loadingIndicator.show();
            }
        });

	}

	public static void setTextFieldVisible(final boolean visible) {
        thisActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (visible) {
                    thisActivity.mLayout.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE hides the overlay but keeps its layout space.
                    thisActivity.mLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
	}

	public static String getTextFieldString() {
		// Reads on the calling thread and needs initTextField to have finished creating the field.
		return thisActivity.mShareTextField.getText().toString();
	}

	public static void setTextFieldString(final String text) {
        thisActivity.runOnUiThread(new Runnable() {
            public void run() {
                thisActivity.mShareTextField.setText(text);
            }
        });
	}

	public static void initTextField(final float x, final float y, final float w, final float h, final String hint) {
		// Builds the overlay layout and text field only while no text field exists; later calls
		// change nothing, including the position and hint.
		if(thisActivity.mShareTextField == null){
            thisActivity.runOnUiThread(new Runnable() {
                public void run() {
                    thisActivity.mLayout = new RelativeLayout(thisActivity);
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // addContentView places the layout above the GL view that already fills the
                    // window.
                    thisActivity.addContentView(thisActivity.mLayout, param);

                    // テキストボックスを作成.

                    thisActivity.mShareTextField = new EditText(
                            thisActivity);
                    // 文字サイズ設定
                    thisActivity.mShareTextField.setTextSize(14);

                    setupTxtBox(thisActivity.mShareTextField, x, y, w, h);

                    // HintMessageの設定
                    thisActivity.mShareTextField.setHint(hint);

                    // Touching the overlay hides the keyboard; returning false leaves the touch
                    // unconsumed.
                    thisActivity.mLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if(thisActivity.mLayout != null){
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    final InputMethodManager inputMethodManager = (InputMethodManager) thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputMethodManager.hideSoftInputFromWindow(thisActivity.mShareTextField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }
                            return false;
                        }
                    });
                }
            });
		}
	}

    private static void setupTxtBox(EditText txt, float x, float y, float width, float height){
        if(thisActivity.mLayout != null){
            RelativeLayout.LayoutParams pLayout = new RelativeLayout.LayoutParams(
            		(int)width,
                    (int)height);
            // Float values are truncated to pixels; for example, x = 10.7 gives a left margin of
            // 10.
            pLayout.setMargins((int)x, (int)y, 0, 0);
            // テキストボックスを画面に配置.
            thisActivity.mLayout.addView(txt, pLayout);
            txt.setBackgroundColor(Color.TRANSPARENT);
            txt.setGravity(Gravity.TOP | Gravity.LEFT);

            // IMEの設定
            txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                        KeyEvent event) {

                    // Masking keeps only the action bits, so flags added to actionId do not affect
                    // the switch.
                    int andAction = actionId & EditorInfo.IME_MASK_ACTION;
                    switch (andAction){
                        case EditorInfo.IME_ACTION_DONE:
                        case EditorInfo.IME_ACTION_NEXT:
                            // Done or Next hides the whole overlay rather than only the keyboard.
                            thisActivity.mLayout.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                        // Returning false lets the IME's default handling of the action continue.
                        return false;
                    }

                });
        }
    }

    public static void deleteKeyboard() {
        final InputMethodManager inputMethodManager = (InputMethodManager) thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs the text field to exist; unlike onRestart, there is no guard here.
        inputMethodManager.hideSoftInputFromWindow(thisActivity.mShareTextField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static float getWindowWidth() {
		// Returns the display width captured in onCreate, widened to float.
		return display.getWidth();
	}

	public static float getWindowHeight() {
		return display.getHeight();
	}

    public void executeRestartApp() {
        Intent intent = getIntent();
        // Zero transitions on both sides of finish and the no-animation flag keep the restart from
        // animating.
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        // Relaunches with the current intent, which onNewIntent keeps up to date.
        startActivity(intent);
    }

    public static void restartApp() {
        thisActivity.executeRestartApp();
    }

	/**
	 * Implemented in native code through JNI and called with 0 after a successful share.
	 */
	public static native void cbShare(final int type);

}
