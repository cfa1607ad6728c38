// Stand-in for Firebase Auth's e-mail link settings (see FirebaseAuth): the stand-in sends no e-mail, so
// it keeps nothing of them.
package com.google.firebase.auth;

public class ActionCodeSettings {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setAndroidPackageName(String packageName, boolean installIfNotAvailable, String minimumVersion) {
            return this;
        }

        public Builder setHandleCodeInApp(boolean handleCodeInApp) {
            return this;
        }

        public Builder setUrl(String url) {
            return this;
        }

        public ActionCodeSettings build() {
            return new ActionCodeSettings();
        }
    }
}
