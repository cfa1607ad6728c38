// Stand-in for FirebaseUI Auth (com.firebase.ui.auth), the sign-in screens of a sign-in service that is
// not rebuilt: the sign-in intent opens SignInActivity, which signs in the user of the e-mail given
// (com.google.firebase.auth.FirebaseAuth, also a stand-in). The providers are kept for that screen, which
// signs every one of them in by e-mail.
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.ActionCodeSettings;

import java.util.List;

public class AuthUI {
    public static AuthUI getInstance() {
        return new AuthUI();
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class SignInIntentBuilder {
        private int logo;
        private int theme;

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public Intent build() {
            return new Intent(FirebaseApp.getInstance().getApplicationContext(), SignInActivity.class)
                    .putExtra(SignInActivity.EXTRA_LOGO, logo)
                    .putExtra(SignInActivity.EXTRA_THEME, theme);
        }
    }

    /** A way to sign in (e-mail link, Google, Facebook). */
    public static class IdpConfig {
        public static class EmailBuilder {
            public EmailBuilder enableEmailLinkSignIn() {
                return this;
            }

            public EmailBuilder setActionCodeSettings(ActionCodeSettings settings) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static class FacebookBuilder {
            public FacebookBuilder setPermissions(List<String> permissions) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }
}
