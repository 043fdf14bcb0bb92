/*
 * Stand-in for the Facebook SDK 3 session; Facebook is a sign-in service that can't be had here.
 * Opening logs in at once, with no login screen. The token and permissions it gets are kept in
 * SharedPreferences, so that a later session of the app starts CREATED_TOKEN_LOADED.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback mCallback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = permissions;
        }
    }

    private static final String PREFERENCES = "com.facebook.session";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_SAVED_STATE = "com.facebook.session.state";
    private static final String KEY_SAVED_PERMISSIONS = "com.facebook.session.permissions";
    private static final String READ_PERMISSION = "public_profile";

    private static Session sActiveSession;

    private final SharedPreferences mPreferences;
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState;
    private List<String> mPermissions;

    public Session(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mState = mPreferences.contains(KEY_TOKEN) ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
        mPermissions = new ArrayList<String>(
                mPreferences.getStringSet(KEY_PERMISSIONS, Collections.<String>emptySet()));
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * allowLoginUI is ignored, so the session opens even when it is false, unlike the SDK, which
     * then opens only from a cached token.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null) {
            bundle.putString(KEY_SAVED_STATE, session.mState.name());
            bundle.putStringArrayList(KEY_SAVED_PERMISSIONS, new ArrayList<String>(session.mPermissions));
        }
    }

    /**
     * Gives the session that saveSession put in the bundle, or null where there is none.
     */
    public static Session restoreSession(Context context, Object tokenCachingStrategy,
            StatusCallback callback, Bundle bundle) {
        // tokenCachingStrategy is ignored, and the token always comes from this stub's own
        // SharedPreferences.
        String state = bundle.getString(KEY_SAVED_STATE);
        if (state == null) {
            return null;
        }
        Session session = new Session(context);
        session.mState = SessionState.valueOf(state);
        session.mPermissions = bundle.getStringArrayList(KEY_SAVED_PERMISSIONS);
        session.addCallback(callback);
        return session;
    }

    public void openForRead(OpenRequest request) {
        addCallback(request.mCallback);
        if (!mPermissions.contains(READ_PERMISSION)) {
            mPermissions.add(READ_PERMISSION);
        }
        storeToken();
        setState(SessionState.OPENED);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        // Every permission asked for is granted at once, with no dialog, whereas the SDK asks the
        // user, who may decline some.
        for (String permission : request.mPermissions) {
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
        storeToken();
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED;
    }

    public SessionState getState() {
        return mState;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(mPermissions);
    }

    void addCallback(StatusCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    private void storeToken() {
        mPreferences.edit()
                .putString(KEY_TOKEN, mPreferences.getString(KEY_TOKEN, UUID.randomUUID().toString()))
                .putStringSet(KEY_PERMISSIONS, new HashSet<String>(mPermissions))
                .apply();
    }

    private void setState(SessionState state) {
        mState = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            callback.call(this, state, null);
        }
    }
}
