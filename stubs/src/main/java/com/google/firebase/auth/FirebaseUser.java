// Stand-in for Firebase Auth's signed-in user (see FirebaseAuth): the e-mail it signed in with (verified,
// as an e-mail link sign-in verifies it), the display name it saves, no photo.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final FirebaseAuth auth;

    FirebaseUser(FirebaseAuth auth) {
        this.auth = auth;
    }

    public String getEmail() {
        return auth.prefs().getString("email", null);
    }

    public String getDisplayName() {
        return auth.prefs().getString("displayName", null);
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public boolean isEmailVerified() {
        return true;
    }

    /** Nothing to fetch: the user is kept on this device. */
    public Task<Void> reload() {
        return Tasks.forResult(null);
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(auth.prefs().getString("token", null)));
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        auth.prefs().edit().putString("displayName", request.getDisplayName()).apply();
        return Tasks.forResult(null);
    }
}
