/* Stand-in for the Letv player SDK's player (a video decoder/renderer that can't be had here): it
 * draws nothing but keeps a player's state and events. prepareAsync() posts to the main looper and
 * reports 252 (make the video view), then 0 (size, when known) and 4 (prepared), or 400 with
 * "errorCode"/"errorMsg" when there is nothing to play (no path and no cloud vuid), a local file
 * is missing or the video cloud has no video of that vuid. The posted task looks a cloud video up
 * at GET http://dev.api.example:8010/lecloud/video?vuid=VUID on the stand-in server, which answers
 * {"duration": ms} or an HTTP error with "server_error". The position advances with real elapsed
 * time while playing; with a known duration (a local file's via MediaMetadataRetriever, a cloud
 * video's from the cloud) the video ends with event 1. Live streams have no duration and never end. */
package com.letv.universal.play;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.letv.controller.PlayContext;
import com.letv.universal.iplay.ISplayer;
import com.letv.universal.iplay.OnPlayStateListener;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

public class LetvPlayer implements ISplayer {
    private static final String TAG = "LetvPlayer.java";
    private static final String VIDEO_URL = "http://dev.api.example:8010/lecloud/video?vuid=";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayContext playContext;
    private final Bundle params;
    private OnPlayStateListener listener;
    private Surface surface;
    private String path;
    private boolean prepared, playing, complete, released;
    private long position, startedAt, duration;
    private int videoWidth, videoHeight, viewWidth, viewHeight;

    public LetvPlayer(PlayContext playContext, Bundle params, OnPlayStateListener listener) {
        this.playContext = playContext;
        this.params = params != null ? params : new Bundle();
        this.listener = listener;
    }

    @Override
    public void setDataSource(String path) {
        this.path = path;
    }

    @Override
    public void setDisplay(Surface surface) {
        this.surface = surface;
    }

    /** From PlayerParamsHelper.setViewSizeChange: the size of the view the video is drawn in (kept
     * like the surface; this stand-in draws nothing). */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void prepareAsync() {
        handler.removeCallbacks(prepareTask);
        handler.post(prepareTask);
    }

    private final Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            report(PLAYER_PREPARE_VIDEO_VIEW, new Bundle());
            if (released) {
                return;
            }
            if (TextUtils.isEmpty(path)) {
                boolean cloud = playContext != null && playContext.isUsePlayerProxy()
                        && !TextUtils.isEmpty(params.getString("vuid"));
                if (!cloud) {
                    error(1, "播放地址为空");
                    return;
                }
                if (!lookUp(params.getString("vuid"))) {
                    return;
                }
            } else if (isLocal(path)) {
                File file = new File(path.startsWith("file://") ? path.substring(7) : path);
                if (!file.isFile()) {
                    error(2, "视频文件不存在");
                    return;
                }
                readMetadata(file.getPath());
            }
            prepared = true;
            if (videoWidth > 0 && videoHeight > 0) {
                Bundle size = new Bundle();
                size.putInt("width", videoWidth);
                size.putInt("height", videoHeight);
                report(MEDIA_EVENT_VIDEO_SIZE, size);
            }
            report(MEDIA_EVENT_PREPARE_COMPLETE, new Bundle());
        }
    };

    private static boolean isLocal(String path) {
        return path.startsWith("file://") || !path.contains("://");
    }

    /** Asks the video cloud for the video: true with its duration, or false once the error is reported. */
    private boolean lookUp(String vuid) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(VIDEO_URL + URLEncoder.encode(vuid, "UTF-8")).openConnection();
            int status = conn.getResponseCode();
            InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
            JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            if (status == 200) {
                duration = reply.getLong("duration");
                return true;
            }
            error(status, reply.optString("server_error"));
        } catch (Exception e) {
            error(3, "获取视频信息失败: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    private void readMetadata(String file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file);
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int w = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int h = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            if (w > 0 && h > 0) {
                videoWidth = w;
                videoHeight = h;
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "metadata of " + file + ": " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void error(int code, String msg) {
        Log.e(TAG, "error " + code + ": " + msg + " path=" + path);
        Bundle b = new Bundle();
        b.putInt("errorCode", code);
        b.putString("errorMsg", msg);
        report(PLAYER_ERROR, b);
    }

    private void report(int state, Bundle bundle) {
        if (!released && listener != null) {
            listener.videoState(state, bundle);
        }
    }

    private final Runnable completeTask = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            complete = true;
            report(MEDIA_EVENT_PLAY_COMPLETE, new Bundle());
        }
    };

    private void scheduleComplete() {
        handler.removeCallbacks(completeTask);
        if (playing && duration > 0) {
            handler.postDelayed(completeTask, Math.max(0, duration - position));
        }
    }

    /** Ignored until prepared; after the end it plays again from the start. */
    @Override
    public void start() {
        if (!prepared || released || playing) {
            return;
        }
        if (complete) {
            complete = false;
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.elapsedRealtime();
        scheduleComplete();
    }

    @Override
    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completeTask);
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    /** May be called before prepareAsync(): playback then begins there. */
    @Override
    public void seekTo(long msec) {
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        complete = false;
        startedAt = SystemClock.elapsedRealtime();
        scheduleComplete();
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        long now = position + SystemClock.elapsedRealtime() - startedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
        handler.removeCallbacks(prepareTask);
    }

    @Override
    public void reset() {
        stop();
        path = null;
        position = 0;
        duration = 0;
        complete = false;
        videoWidth = 0;
        videoHeight = 0;
    }

    @Override
    public void release() {
        reset();
        released = true;
        listener = null;
        surface = null;
    }
}
