/*
 * Stand-in for the Facebook SDK 3 session states (the sign-in service can't be had here).
 */
package com.facebook;

/**
 * The SDK's OPENING and CLOSED_LOGIN_FAILED states are not here.
 */
public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED
}
