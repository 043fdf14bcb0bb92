/*
 * Stand-in for the Facebook SDK 3 error of a login the user cancelled.
 */
package com.facebook;

/**
 * Here it extends RuntimeException directly; in the SDK it extends FacebookException.
 */
public class FacebookOperationCanceledException extends RuntimeException {

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
