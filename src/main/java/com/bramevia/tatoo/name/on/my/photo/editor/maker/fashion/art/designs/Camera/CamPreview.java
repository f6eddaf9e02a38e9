package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Camera;

import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

/**
 * The camera preview of CamActivity. It shows the camera on its own surface: the preview starts
 * when the surface is ready (surfaceChanged), whoever created this view, and stop() ends it and
 * releases the camera. The view is centred in its FrameLayout.
 */
public class CamPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CamPreview";

    /** FitToParent: the whole preview inside the parent, at the preview's own aspect ratio. */
    public enum LayoutMode {FitToParent}

    private final CamActivity activity;
    private Camera camera;
    private Camera.Size previewSize;

    public CamPreview(CamActivity activity, Camera camera, LayoutMode mode) {
        super(activity);
        this.activity = activity;
        this.camera = camera;
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        getHolder().addCallback(this);
    }

    /** Stops the preview and releases the camera; the view shows nothing after this. */
    public void stop() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "preview display", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        // The preview size can change only while the preview is stopped.
        camera.stopPreview();
        if (previewSize != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(parameters);
        }
        CamActivity.setCameraDisplayOrientation(activity, activity.cameraFacing, camera);
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "preview display", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Picks the supported preview size whose shape is nearest to the parent's and measures this
     * view to the largest rectangle of that shape inside the parent. Camera sizes are landscape;
     * in portrait the preview is shown turned, so width and height swap.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (camera != null && parentWidth > 0 && parentHeight > 0) {
            float wanted = portrait ? (float) parentHeight / parentWidth : (float) parentWidth / parentHeight;
            previewSize = nearestSize(camera.getParameters().getSupportedPreviewSizes(), wanted);
        }
        if (previewSize == null || parentWidth == 0 || parentHeight == 0) {
            setMeasuredDimension(parentWidth, parentHeight);
            return;
        }
        float previewWidth = portrait ? previewSize.height : previewSize.width;
        float previewHeight = portrait ? previewSize.width : previewSize.height;
        float scale = Math.min(parentWidth / previewWidth, parentHeight / previewHeight);
        setMeasuredDimension(Math.round(previewWidth * scale), Math.round(previewHeight * scale));
    }

    /** The size with the width:height ratio nearest to ratio; the larger one on a tie. */
    private static Camera.Size nearestSize(List<Camera.Size> sizes, float ratio) {
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - ratio);
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
