/* Stand-in for the Letv player SDK's ReSurfaceView: a SurfaceView for the video that sizes itself
 * to the video's aspect ratio, fitted inside its container (or inside what its parent offers when
 * no container is set). */
package com.letv.universal.widget;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class ReSurfaceView extends SurfaceView {
    private ViewGroup videoContainer;
    private int videoWidth, videoHeight;
    private float aspectRatio;

    public ReSurfaceView(Context context) {
        super(context);
    }

    /** The view whose size bounds the video; null: the size the parent offers. */
    public void setVideoContainer(ViewGroup container) {
        videoContainer = container;
        requestLayout();
    }

    /**
     * Lays the video out again, e.g. after a rotation. Only the fit-inside layout exists here, so
     * layout (-1: keep the current one) has no other choice; aspectRatio > 0 overrides the
     * video's own ratio, 0 uses it.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void onVideoSizeChange(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        if (videoContainer != null && videoContainer.getWidth() > 0 && videoContainer.getHeight() > 0) {
            width = videoContainer.getWidth();
            height = videoContainer.getHeight();
        }
        float ratio = aspectRatio > 0 ? aspectRatio
                : (videoWidth > 0 && videoHeight > 0 ? (float) videoWidth / videoHeight : 0);
        if (ratio > 0 && width > 0 && height > 0) {
            if ((float) width / height > ratio) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width / ratio);
            }
        }
        setMeasuredDimension(width, height);
    }
}
