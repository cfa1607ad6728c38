// Stand-in for com.budiyev.android:code-scanner (not served): the members the app calls.
// Decoding with zxing core.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Shows the back camera's preview in a {@link CodeScannerView} and decodes its frames with
 * zxing; the first code found goes to the decode callback and stops the decoding (a new
 * startPreview scans again).
 */
@SuppressWarnings("deprecation")
public class CodeScanner {
    private final CodeScannerView view;
    private final MultiFormatReader reader = new MultiFormatReader();
    private DecodeCallback decodeCallback;
    private Camera camera;
    private volatile boolean decoding;
    private boolean previewRequested;

    /**
     * The context is not used, and unlike the library this stub has no camera, format, auto-focus
     * or scan-mode settings; it always opens the first back-facing camera that Camera.open()
     * gives.
     */
    public CodeScanner(Context context, CodeScannerView view) {
        this.view = view;
        view.surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (previewRequested) startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                releaseResources();
            }
        });
    }

    public DecodeCallback getDecodeCallback() {
        return decodeCallback;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
        previewRequested = true;
        SurfaceHolder holder = view.surfaceView.getHolder();
        if (holder.getSurface() == null || !holder.getSurface().isValid()) return; // started when the surface exists
        try {
            if (camera == null) camera = Camera.open();
            if (camera == null) return;
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback((data, cam) -> {
                if (decoding || data == null) return;
                Camera.Size size = cam.getParameters().getPreviewSize();
                decoding = true;
                new Thread(() -> decode(data, size.width, size.height)).start();
            });
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            releaseResources();
        }
    }

    private void decode(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            Camera cam = camera;
            // Only the preview callback is dropped, so the picture keeps running, whereas the
            // library's default single-scan mode stops the preview after a decoded code.
            if (cam != null) cam.setPreviewCallback(null);
            DecodeCallback callback = decodeCallback;
            if (callback != null) callback.onDecoded(result);
        } catch (NotFoundException e) {
            // no code in this frame
        } finally {
            reader.reset();
            decoding = false;
        }
    }

    public void releaseResources() {
        previewRequested = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
