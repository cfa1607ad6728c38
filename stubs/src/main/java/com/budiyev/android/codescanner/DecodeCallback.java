// Stand-in for com.budiyev.android:code-scanner (not served): the members the app calls.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

/** Receives a decoded code; called on a background thread. */
public interface DecodeCallback {
    void onDecoded(Result result);
}
