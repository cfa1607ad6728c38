// Stand-in for FirebaseUI Auth's error codes (see AuthUI): the one the app tells its user about.
package com.firebase.ui.auth;

public final class ErrorCodes {
    public static final int NO_NETWORK = 1;

    private ErrorCodes() {
    }
}
