/*
 * Keeps a back or front camera showing on the embedded SurfaceView and holds the publisher that
 * streams to the set URL. Preview starts only once the camera is open and the surface holder
 * exists, so whichever of openCamera or the surface callbacks comes second starts it. init marks
 * the view ready and opens the camera, and onResume reopens it only after init. onPause stops
 * publishing and frees the camera; onDestroy does the same and clears the ready flag, so later
 * resumes open nothing.
 */
package com.calnovia.showsports.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.calnovia.showsports.utils.Utils;
import com.letv.recorder.callback.PublishListener;
import com.letv.recorder.controller.Publisher;

/**
 * 乐视云推流视图：相机预览（SurfaceView）加推流器。
 * 推流状态交给 Context（当它实现了 PublishListener）。暂停时停止推流并释放相机，恢复时重新打开相机。
 */
public class LeGLSurfaceView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "LeGLSurfaceView";

    private final boolean vertical;
    private final Publisher publisher;
    private SurfaceHolder holder; // 预览表面存在时不为 null
    private Camera camera;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean inited;

    /**
     * @param vertical 是否竖屏直播
     */
    public LeGLSurfaceView(Context context, boolean vertical) {
        super(context);
        this.vertical = vertical;
        SurfaceView preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        publisher = new Publisher(context instanceof PublishListener ? (PublishListener) context : null);
    }

    /** 选择相机（Camera.CameraInfo.CAMERA_FACING_BACK / FRONT） */
    public void setCamera(int cameraId) {
        this.cameraId = cameraId;
        // With no open camera only the id changes, and the next openCamera uses it.
        if (camera != null) {
            releaseCamera();
            openCamera();
        }
    }

    /** 设置推流地址并打开相机 */
    public void init(String pushUrl) {
        publisher.setUrl(pushUrl);
        // Set before opening so that onResume can reopen the camera after a pause.
        inited = true;
        openCamera();
    }

    public void setUrl(String pushUrl) {
        publisher.setUrl(pushUrl);
    }

    /** 前后相机切换 */
    public void switchCamera() {
        setCamera(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public void onResume() {
        // Before init, and after onDestroy, the camera stays closed.
        if (inited) {
            openCamera();
        }
    }

    public void onPause() {
        publisher.stopPublish();
        releaseCamera();
    }

    public void onDestroy() {
        publisher.stopPublish();
        releaseCamera();
        inited = false;
    }

    private void openCamera() {
        // An already open camera is kept, so repeated resumes don't reopen it; setCamera releases
        // the camera first when it has to switch.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + cameraId + " failed", e);
            camera = null;
        }
        if (camera == null) {
            Utils.showToast(getContext(), "打开相机出错");
            return;
        }
        // 90 degrees for portrait lives, 0 for landscape.
        camera.setDisplayOrientation(vertical ? 90 : 0);
        startPreview();
    }

    private void startPreview() {
        // Returns quietly when either side is missing; the later of the camera opening or the
        // surface arriving calls this again.
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "start preview failed", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so startPreview does nothing until a new surface arrives; the camera itself
        // stays open.
        this.holder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
