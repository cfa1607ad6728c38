// Stand-in for FirebaseUI Auth's sign-in result (see AuthUI): there is one when the user signed in; none
// when the user left the screen.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private IdpResponse() {
    }

    public static IdpResponse fromResultIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_EMAIL);
        return email == null ? null : new IdpResponse();
    }

    /** The stand-in's sign-in does not fail once it has a result. */
    public FirebaseUiException getError() {
        return null;
    }
}
