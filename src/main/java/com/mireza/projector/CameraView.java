package com.mireza.projector;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView that shows the camera's live preview. The camera is released on pause so other
 * apps can use it, and taken again on resume.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;

    public CameraView(Context context) {
        super(context);
        init();
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
    }

    /**
     * Opens the camera unless it is open already. Without a camera, or before the permission is
     * granted, it stays closed until the next call.
     */
    public void open() {
        // A second open keeps the camera already held, so onResume and resumeCamera can both call
        // it.
        if (camera != null)
            return;
        try {
            // Camera.open gives null on a device without a back camera; the next line then throws,
            // and the catch leaves camera null.
            camera = Camera.open();
            camera.setPreviewDisplay(getHolder());
        } catch (Exception e) {
            // Any failure releases, so camera is only non-null when fully set up and a later open
            // tries again.
            release();
        }
    }

    /**
     * Starts the preview, opening the camera first if a pause released it.
     */
    public void resumeCamera() {
        open();
        if (camera != null)
            camera.startPreview();
    }

    public void onPause() {
        if (camera != null)
            camera.stopPreview();
        release();
    }

    public void onResume() {
        open();
    }

    private void release() {
        if (camera != null)
            camera.release();
        // camera is null after every release, which is what lets open take it again.
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The preview can only be drawn once the surface exists.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                release();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops here; the camera stays held and surfaceCreated starts it on the
        // new surface.
        if (camera != null)
            camera.stopPreview();
    }

}
