/*
 * Stand-in for the Facebook SDK 3 request: a photo upload that reads the file and succeeds only
 * for an open session with publish_actions. Nothing is sent anywhere; the upload is logged.
 */
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session mSession;
    private final File mFile;
    private final Callback mCallback;
    private final Bundle mParameters = new Bundle();

    private Request(Session session, File file, Callback callback) {
        mSession = session;
        mFile = file;
        mCallback = callback;
    }

    public static Request newUploadPhotoRequest(Session session, File file, Callback callback)
            throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath() + " (No such file)");
        }
        return new Request(session, file, callback);
    }

    public Bundle getParameters() {
        return mParameters;
    }

    /**
     * Uploads off the UI thread and calls back on it.
     */
    public void executeAsync() {
        // Returns nothing here; the SDK's executeAsync returns its RequestAsyncTask.
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... none) {
                return upload();
            }

            @Override
            protected void onPostExecute(Response response) {
                mCallback.onCompleted(response);
            }
        }.execute();
    }

    private Response upload() {
        // This stub checks permissions itself; in the SDK the server answers with the error.
        if (mSession == null || !mSession.isOpened()
                || !mSession.getPermissions().contains("publish_actions")) {
            return new Response(new FacebookRequestError("(#200) publish_actions permission is required"));
        }
        byte[] photo = new byte[(int) mFile.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(mFile))) {
            in.readFully(photo);
        } catch (IOException e) {
            return new Response(new FacebookRequestError(e.getMessage()));
        }
        // Only the message parameter is read; the SDK sends every parameter.
        Log.i("Facebook", "photo uploaded (" + photo.length + " bytes) with message: "
                + mParameters.getString("message"));
        return new Response(null);
    }
}
