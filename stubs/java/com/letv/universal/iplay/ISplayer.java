/* Stand-in for the Letv player SDK's ISplayer (a video renderer that can't be had here): the player
 * the activities drive. Events reach the OnPlayStateListener with these codes. */
package com.letv.universal.iplay;

import android.view.Surface;

public interface ISplayer {
    /** Video size known: bundle "width", "height". */
    int MEDIA_EVENT_VIDEO_SIZE = 0;
    /** Reached the end of a video. */
    int MEDIA_EVENT_PLAY_COMPLETE = 1;
    /** Prepared: start() may be called. */
    int MEDIA_EVENT_PREPARE_COMPLETE = 4;
    /** The player wants its video view: the caller creates it and hands it to the PlayContext. */
    int PLAYER_PREPARE_VIDEO_VIEW = 252;
    /** Error: bundle "errorCode", "errorMsg". */
    int PLAYER_ERROR = 400;

    void setDataSource(String path);

    void setDisplay(Surface surface);

    void prepareAsync();

    void start();

    void pause();

    boolean isPlaying();

    boolean isComplete();

    void seekTo(long msec);

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    void stop();

    void reset();

    void release();
}
