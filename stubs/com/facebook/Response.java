/*
 * Stand-in for the Facebook SDK 3 response: only whether the request failed, and why.
 */
package com.facebook;

public class Response {

    private final FacebookRequestError mError;

    Response(FacebookRequestError error) {
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
