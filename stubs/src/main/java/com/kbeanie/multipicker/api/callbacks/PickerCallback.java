// Stand-in for com.kbeanie:multipicker (not served in a usable form): the members the app calls.
package com.kbeanie.multipicker.api.callbacks;

public interface PickerCallback {
    void onError(String message);
}
