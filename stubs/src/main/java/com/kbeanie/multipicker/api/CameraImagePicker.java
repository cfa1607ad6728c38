// Stand-in for com.kbeanie:multipicker (not served in a usable form): the members the app calls.
package com.kbeanie.multipicker.api;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.core.ImagePickerImpl;

import java.io.File;
import java.util.UUID;

/**
 * Takes a picture with the camera app into a file of the app (shared through the app's
 * "&lt;package&gt;.fileprovider"); pickImage returns its path, to keep across recreation.
 */
public class CameraImagePicker extends ImagePickerImpl {
    private String path;

    public CameraImagePicker(Fragment fragment) {
        super(fragment);
    }

    public String pickImage() {
        File file = new File(directory(), "camera_" + UUID.randomUUID() + ".jpg");
        path = file.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(context(), context().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(intent, PICK_IMAGE_CAMERA);
        return path;
    }

    public void reinitialize(String path) {
        this.path = path;
    }

    @Override
    protected Uri source(Intent data) {
        return path == null ? null : Uri.fromFile(new File(path));
    }
}
