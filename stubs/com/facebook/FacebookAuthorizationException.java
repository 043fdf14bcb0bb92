/*
 * Stand-in for the Facebook SDK 3 error of a refused login.
 */
package com.facebook;

/**
 * Here it extends RuntimeException directly; in the SDK it extends FacebookException.
 */
public class FacebookAuthorizationException extends RuntimeException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
