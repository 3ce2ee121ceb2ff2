/* Stand-in for the LeCloud recorder SDK's stream publisher (the camera encoder and the push to a
 * media server can't be had here): it keeps the push state and reports it. publish() needs a push
 * URL: it reports 104 and records, or 100 when there is no URL; stopPublish() reports 105.
 * Reports come on the calling thread. */
package com.letv.recorder.controller;

import android.text.TextUtils;

import com.letv.recorder.callback.PublishListener;

public class Publisher {
    public static final int PUBLISH_FAILED = 100;
    public static final int PUBLISH_STARTED = 104;
    public static final int PUBLISH_STOPPED = 105;

    private final PublishListener listener;
    private String url;
    private boolean recording;

    public Publisher(PublishListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isRecording() {
        return recording;
    }

    public void publish() {
        if (recording) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            report(PUBLISH_FAILED, "推流地址为空");
            return;
        }
        recording = true;
        report(PUBLISH_STARTED, url);
    }

    public void stopPublish() {
        if (recording) {
            recording = false;
            report(PUBLISH_STOPPED, url);
        }
    }

    private void report(int code, String msg) {
        if (listener != null) {
            listener.onPublish(code, msg);
        }
    }
}
