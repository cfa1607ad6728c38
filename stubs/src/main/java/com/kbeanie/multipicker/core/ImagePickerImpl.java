// Stand-in for com.kbeanie:multipicker (not served in a usable form): the members the app calls.
package com.kbeanie.multipicker.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

/**
 * Starts the picking activity for a fragment and turns its result into a JPEG resized to the
 * maximum size, plus a thumbnail, handed to the callback on the main thread.
 */
public abstract class ImagePickerImpl {
    /** Request codes of the gallery and the camera pick. */
    public static final int PICK_IMAGE_DEVICE = 3111;
    public static final int PICK_IMAGE_CAMERA = 4222;
    /** Cache locations: the app's internal files, else its cache directory. */
    public static final int INTERNAL_APP_DIR = 400;

    private static final int THUMBNAIL_SIZE = 320;

    protected final Fragment fragment;
    private int cacheLocation = INTERNAL_APP_DIR;
    private ImagePickerCallback callback;
    private int maxWidth = -1;
    private int maxHeight = -1;
    private int quality = 100;

    protected ImagePickerImpl(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setCacheLocation(int cacheLocation) {
        this.cacheLocation = cacheLocation;
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /** Metadata (EXIF, sizes) is not read by this stand-in. */
    public void shouldGenerateMetadata(boolean generate) {
    }

    public void ensureMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    protected Context context() {
        return fragment.requireContext().getApplicationContext();
    }

    protected File directory() {
        Context context = context();
        // Every cache location other than INTERNAL_APP_DIR falls to the app's cache directory in
        // this stub, whereas the library maps its other locations, such as external storage, to
        // other folders.
        File dir = new File(cacheLocation == INTERNAL_APP_DIR ? context.getFilesDir() : context.getCacheDir(), "multipicker");
        dir.mkdirs();
        return dir;
    }

    /** The picture the result points to. */
    protected abstract Uri source(Intent data);

    public void submit(Intent data) {
        final Uri source = source(data);
        final Handler main = new Handler(Looper.getMainLooper());
        if (source == null) {
            if (callback != null) callback.onError("No image");
            return;
        }
        new Thread(() -> {
            try {
                String name = UUID.randomUUID().toString();
                File original = save(source, new File(directory(), name + ".jpg"), maxWidth, maxHeight);
                // This stub makes a single thumbnail that fits within 320 by 320, whereas the
                // library's chosen image also carries a smaller second thumbnail.
                File thumbnail = save(Uri.fromFile(original), new File(directory(), name + "_thumb.jpg"), THUMBNAIL_SIZE, THUMBNAIL_SIZE);
                ChosenImage image = new ChosenImage(original.getAbsolutePath(), thumbnail.getAbsolutePath());
                main.post(() -> {
                    // The list always holds one image in this stub, whereas the library's gallery
                    // picker can return several when multiple selection is allowed.
                    if (callback != null) callback.onImagesChosen(Collections.singletonList(image));
                });
            } catch (IOException | RuntimeException e) {
                main.post(() -> {
                    if (callback != null) callback.onError(String.valueOf(e.getMessage()));
                });
            }
        }).start();
    }

    private File save(Uri source, File target, int width, int height) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context().getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (width > 0 && height > 0) {
            while (bounds.outWidth / (options.inSampleSize * 2) >= width || bounds.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap;
        try (InputStream in = context().getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) throw new IOException("Cannot decode " + source);
        if (width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return target;
    }
}
