// Stand-in for Firebase Auth (com.google.firebase.auth), a sign-in service that is not rebuilt: it
// signs in the user who asks through the FirebaseUI stand-in's screen (com.firebase.ui.auth.SignInActivity),
// with the e-mail given, and keeps that user in the app's preferences until sign-out.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final Context context;
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();

    private FirebaseAuth(Context context) {
        this.context = context;
    }

    /** The instance of the running application (a new one, e.g. in another test, gets its own). */
    public static synchronized FirebaseAuth getInstance() {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (instance == null || instance.context != app) instance = new FirebaseAuth(app);
        return instance;
    }

    SharedPreferences prefs() {
        return context.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        return prefs().getString("email", null) == null ? null : new FirebaseUser(this);
    }

    /** Signs in the user of this e-mail, as the sign-in screen does once the user has given it. */
    public void signIn(String email) {
        prefs().edit().clear().putString("email", email).putString("token", UUID.randomUUID().toString()).apply();
        notifyListeners();
    }

    public void signOut() {
        prefs().edit().clear().apply();
        notifyListeners();
    }

    /** The listener hears the current state at once and then each sign-in and sign-out, on the main thread. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        Handler main = new Handler(Looper.getMainLooper());
        for (AuthStateListener listener : listeners) main.post(() -> listener.onAuthStateChanged(this));
    }
}
