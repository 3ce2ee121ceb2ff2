/*
 * Records one video from the camera and microphone into the app's lubo folder. The camera is
 * opened with the fragment's view and again whenever the preview surface is recreated, and it is
 * released when the surface goes away. The handle alternates between startRecord and stopRecord.
 * Start unlocks the camera and hands it to a MediaRecorder. Stop takes the camera back, measures
 * the length, grabs a cover frame and stores a LocalMovie before the activity switches to
 * playback. Pausing the fragment stops and keeps a recording; close discards it.
 */
package com.calnovia.showsports.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnovia.showsports.R;
import com.calnovia.showsports.activity.LuBoPhoneActivity;
import com.calnovia.showsports.bean.LocalMovie;
import com.calnovia.showsports.utils.Constants;
import com.calnovia.showsports.utils.LocalMovieDbUtils;
import com.calnovia.showsports.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xutils.common.util.LogUtil;

/**
 * Records one video with the camera and microphone. The handle starts and stops recording; on
 * stop the video, a cover frame and its length are saved as a LocalMovie and the activity shows
 * it in the play fragment.
 */
public class LuBoRecordFragment extends Fragment {
    private LuBoPhoneActivity mActivity;
    private SurfaceView svLuboRecord;
    private SurfaceHolder mHolder;
    private ImageView ivLuboRecordHandle;
    private Camera mCamera;
    /**
     * Index passed to Camera.open; switchCamera toggles it between the back and front values.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private MediaRecorder mMediaRecorder;
    /**
     * True only between a successful MediaRecorder.start and stopRecord or close; the handle,
     * onPause, switchCamera and close all branch on it.
     */
    private boolean isRecording = false;
    private String mMoviePath;
    /**
     * Taken from elapsedRealtime, so the measured length is unaffected by wall-clock changes.
     */
    private long mStartTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_lubo_record, container, false);
        mActivity = (LuBoPhoneActivity) getActivity();
        svLuboRecord = (SurfaceView) contentView.findViewById(R.id.svLuboRecord);
        svLuboRecord.getHolder().addCallback(surfaceCallback);
        ivLuboRecordHandle = (ImageView) contentView.findViewById(R.id.ivLuboRecordHandle);
        ivLuboRecordHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
        // This may run before the surface exists; preview then begins in surfaceCreated once
        // mHolder is set.
        openCamera();
        return contentView;
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mHolder = holder;
            // The camera is released with the surface (hidden fragment, screen left) and
            // reopened here.
            if (mCamera == null) {
                openCamera();
            }
            startPreview();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mHolder = null;
            // The camera is not held while there is no surface to preview on.
            releaseCamera();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends the recording the same way as the stop button.
        if (isRecording) {
            stopRecord();
        }
    }

    /** 切换前后摄像头, not while recording */
    public void switchCamera() {
        if (isRecording) {
            // The recorder owns the unlocked camera during recording, so switching is ignored
            // then.
            return;
        }
        if (Camera.getNumberOfCameras() < 2) {
            Utils.showToast(mActivity, "没有可切换的摄像头");
            return;
        }
        mCameraId = mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // The old camera is released before Camera.open takes the other one; preview restarts only
        // if a surface exists.
        releaseCamera();
        openCamera();
        startPreview();
    }

    /** Stops a running recording without keeping it, and frees the camera. */
    public void close() {
        if (isRecording) {
            isRecording = false;
            releaseRecorder(true);
            // The partial file is deleted, and nothing is written to the database.
            new File(mMoviePath).delete();
            mActivity.stopTimer();
        }
        releaseCamera();
    }

    private void openCamera() {
        try {
            // Camera.open throws when the camera is in use or not permitted; either way mCamera
            // ends null and a toast is shown.
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            LogUtil.e("打开相机出错==>" + e);
            mCamera = null;
        }
        if (mCamera == null) {
            Utils.showToast(getActivity(), "打开相机出错");
        }
    }

    private void startPreview() {
        // Preview needs both the camera and the holder; whichever arrives second starts it.
        if (mCamera == null || mHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtil.e("Error starting camera preview: " + e.getMessage());
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Stopping preview before release leaves the camera free for the next open.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startRecord() {
        if (mCamera == null) {
            Utils.showToast(mActivity, "打开相机出错");
            return;
        }
        File dir = new File(Constants.APP_PATH + "lubo/");
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        // The file is named from the start time in yyyyMMdd_HHmmss form with .mp4, under
        // Constants.APP_PATH plus lubo/.
        mMoviePath = new File(dir, name + ".mp4").getAbsolutePath();
        try {
            // MediaRecorder can only use a camera this process has unlocked; releaseRecorder locks
            // it again.
            mCamera.unlock();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setCamera(mCamera);
            // Sources are set before the profile or output format, as MediaRecorder requires;
            // setProfile sets the format, encoders and sizes together.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_HIGH)) {
                mMediaRecorder.setProfile(CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH));
            } else {
                // Without a high-quality profile, only the container and encoders are chosen: MP4,
                // AAC and H.264.
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            }
            mMediaRecorder.setOutputFile(mMoviePath);
            mMediaRecorder.setPreviewDisplay(svLuboRecord.getHolder().getSurface());
            // prepare must follow every setting; a failure anywhere up to start lands in the
            // catch.
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            LogUtil.e("开始录制出错==>" + e);
            // stop is skipped because recording never started, but the camera is still locked
            // back.
            releaseRecorder(false);
            Utils.showToast(mActivity, "录制失败，请检查相机和录音权限");
            return;
        }
        isRecording = true;
        mStartTime = SystemClock.elapsedRealtime();
        ivLuboRecordHandle.setImageResource(R.mipmap.icon_zhobo_jieshu);
        mActivity.hideChangeCamera(true);
        mActivity.startTimer();
    }

    private void stopRecord() {
        // Cleared first, so onPause or a second tap cannot stop the same recording again.
        isRecording = false;
        // Whole seconds, truncated: 4999 ms gives 4.
        int lasttime = (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
        mActivity.stopTimer();
        mActivity.hideChangeCamera(false);
        ivLuboRecordHandle.setImageResource(R.mipmap.icon_zhobo_kaishi);
        if (!releaseRecorder(true)) {
            // stop() fails when nothing was recorded yet; the file is unusable.
            new File(mMoviePath).delete();
            Utils.showToast(mActivity, "录制时间太短!");
            return;
        }
        LocalMovie movie = new LocalMovie();
        movie.setFilepath(mMoviePath);
        movie.setPicpath(saveCover(mMoviePath));
        movie.setLasttime(lasttime);
        // The cover path may be "" when no frame was read; the row is saved either way.
        LocalMovieDbUtils.getInstance().saveMovie(movie);
        // The activity switches to the play fragment with this file.
        mActivity.toLuBoPlayFragment(mMoviePath);
    }

    /** Returns false when stopping failed. Gives the camera back to this process. */
    private boolean releaseRecorder(boolean stop) {
        // Stays true when there is no recorder, so a call without one reports success.
        boolean stopped = true;
        if (mMediaRecorder != null) {
            if (stop) {
                try {
                    mMediaRecorder.stop();
                } catch (RuntimeException e) {
                    // MediaRecorder.stop throws a RuntimeException when no valid data was
                    // recorded; the recorder is still released below.
                    stopped = false;
                }
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mCamera != null) {
            // Relocking returns the camera to this process, so preview, release or another
            // recording can use it.
            mCamera.lock();
        }
        return stopped;
    }

    /**
     * Saves the video's first frame as a JPEG beside it, with the same name. Returns its path, or
     * "" when no frame could be read.
     */
    private String saveCover(String moviepath) {
        // Swaps the extension after the last dot: dir/a.mp4 becomes dir/a.jpg.
        String picpath = moviepath.substring(0, moviepath.lastIndexOf('.')) + ".jpg";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileOutputStream out = null;
        try {
            retriever.setDataSource(moviepath);
            Bitmap frame = retriever.getFrameAtTime();
            // A null frame gives "" without creating the JPEG file.
            if (frame == null) {
                return "";
            }
            out = new FileOutputStream(picpath);
            // JPEG at quality 80 out of 100.
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return picpath;
        } catch (Exception e) {
            LogUtil.e("保存封面出错==>" + e);
            return "";
        } finally {
            // Closing the stream and releasing the retriever run on every path; errors there are
            // ignored.
            try {
                if (out != null) {
                    out.close();
                }
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
