// Stand-in for com.kbeanie:multipicker (not served in a usable form): the members the app calls.
package com.kbeanie.multipicker.api;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.core.ImagePickerImpl;

/** Picks a picture from the device (gallery, files). */
public class ImagePicker extends ImagePickerImpl {

    public ImagePicker(Fragment fragment) {
        super(fragment);
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, PICK_IMAGE_DEVICE);
    }

    @Override
    protected Uri source(Intent data) {
        return data == null ? null : data.getData();
    }
}
