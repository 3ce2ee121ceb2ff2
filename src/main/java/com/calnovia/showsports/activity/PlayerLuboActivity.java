/*
 * Plays one recorded video full-width in a 16:9 box through the player SDK, with a play/pause
 * handle, an elapsed-time label and back. The player is built in onCreate without a surface and
 * asks for its view through videoState. It gets the surface when that surface is created, and
 * starts itself once preparation completes. Losing the surface releases the player and remembers
 * its position; the next surface builds a new player that seeks back there for on-demand videos. A
 * Handler ticks every 500 ms to refresh the time label.
 */
package com.calnovia.showsports.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnovia.showsports.R;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.zhibo.GetDeviceInfo;
import com.calnovia.showsports.zhibo.LetvParamsUtils;
import com.calnovia.showsports.zhibo.PlayerFactory;
import com.letv.controller.PlayContext;
import com.letv.universal.iplay.ISplayer;
import com.letv.universal.iplay.OnPlayStateListener;
import com.letv.universal.play.util.PlayerParamsHelper;
import com.letv.universal.widget.ReSurfaceView;

import org.xutils.common.util.LogUtil;

/**
 * 好友录播视频播放界面: plays the video described by the "data" bundle, with play/pause, the
 * elapsed time and back.
 */
public class PlayerLuboActivity extends BaseActivity implements OnPlayStateListener {
    public static final String DATA = "data";

    private Bundle mBundle;
    /** Null for an online video, which then goes through the player proxy. */
    private String path;
    private PlayContext playContext;
    private ISplayer player;
    private SurfaceView videoView;
    private TextView tvZhiBoTime;
    private ImageView ivZhiBoHandle;
    /** Set on completion, so the next tap on the handle plays again from the start. */
    private boolean IS_PLAY_FINISH = false;
    /** Position saved when the surface goes away, restored when the player is rebuilt. */
    private long lastPosition;

    private View.OnClickListener btnsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvZhiBoBack:
                    finish();
                    break;
                case R.id.ivZhiBoHandle:
                    // Taps before the player exists, or after the surface has released it, do
                    // nothing.
                    if (player == null) {
                        return;
                    }
                    if (player.isPlaying()) {
                        player.pause();
                        onPlayPaulse();
                    } else if (IS_PLAY_FINISH) {
                        // A finished player is replaced rather than restarted, and lastPosition is
                        // cleared so the new one is not sought back to the end.
                        player.release();
                        lastPosition = 0;
                        createOnePlayer(videoView.getHolder().getSurface());
                    } else {
                        player.start();
                        onPlayStart();
                    }
                    break;
            }
        }
    };

    // 1: refresh the elapsed time every 500 ms; 2: stop refreshing and show the final time;
    // 3: stop refreshing.
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Clearing pending ticks first keeps a single 500 ms chain alive, however many
                    // times message 1 is sent.
                    removeMessages(1);
                    if (player != null) {
                        if (player.isPlaying()) {
                            // Positions are in milliseconds and are cut to whole seconds: 65400 ms
                            // becomes 65 before formatting.
                            tvZhiBoTime.setText(Utils.formatTime((int) player.getCurrentPosition() / 1000));
                        }
                        // The chain keeps running while paused, only skipping the label update,
                        // and it stops once the player is gone.
                        sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case 2:
                    removeMessages(1);
                    if (player != null) {
                        // Unlike message 1, this writes the time even when not playing, so
                        // completion or an error leaves the last position shown.
                        tvZhiBoTime.setText(Utils.formatTime((int) player.getCurrentPosition() / 1000));
                    }
                    break;
                case 3:
                    removeMessages(1);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lubo_player);
        findViewById(R.id.tvZhiBoBack).setOnClickListener(btnsOnClickListener);
        tvZhiBoTime = (TextView) findViewById(R.id.tvZhiBoTime);
        ivZhiBoHandle = (ImageView) findViewById(R.id.ivZhiBoHandle);
        ivZhiBoHandle.setOnClickListener(btnsOnClickListener);

        Intent intent = getIntent();
        // A missing Intent or bundle ends the screen at once, so later code can rely on mBundle
        // being non-null.
        mBundle = intent == null ? null : intent.getBundleExtra(DATA);
        if (mBundle == null) {
            Utils.showToast(this, "视频参数错误，无法播放!");
            finish();
            return;
        }
        path = mBundle.getString("path");
        playContext = new PlayContext(this);
        // TextUtils.isEmpty treats "" like null here, so both route playback through the proxy.
        playContext.setUsePlayerProxy(TextUtils.isEmpty(path));
        // The surface comes later, through surfaceCreated.
        createOnePlayer(null);
    }

    private void onPlayStart() {
        // Clearing the finish flag here makes a later tap pause or resume instead of rebuilding
        // the player.
        IS_PLAY_FINISH = false;
        ivZhiBoHandle.setImageResource(R.mipmap.lubo_bofang);
        handler.sendEmptyMessageDelayed(1, 500);
    }

    private void onPlayPaulse() {
        ivZhiBoHandle.setImageResource(R.mipmap.lubo_zanting);
        // Message 3 only cancels the tick chain, leaving the label at the time last shown.
        handler.sendEmptyMessage(3);
    }

    private void onPlayStop() {
        handler.sendEmptyMessage(2);
        ivZhiBoHandle.setImageResource(R.mipmap.lubo_zanting);
    }

    private void createOnePlayer(Surface surface) {
        // Passes this activity, an OnPlayStateListener, along with the bundle's play parameters
        // and the surface, which is null on the first call.
        player = PlayerFactory.createOnePlayer(playContext, mBundle, this, surface);
        player.setDataSource(path);
        // Only on-demand videos are sought back. A position of 0 means a fresh start, as on the
        // first build or after completion.
        if (lastPosition > 0 && mBundle.getInt(LetvParamsUtils.PLAY_MODE) == LetvParamsUtils.PLAY_MODE_VOD) {
            player.seekTo(lastPosition);
        }
        // Preparation runs asynchronously; MEDIA_EVENT_PREPARE_COMPLETE in videoState then starts
        // playback.
        player.prepareAsync();
    }

    private void stopAndRelease() {
        if (player != null) {
            // The position is read before stop and release, so a rebuilt player can resume from
            // it.
            lastPosition = player.getCurrentPosition();
            player.stop();
            player.reset();
            player.release();
            // The click handler, the tick handler and the lifecycle methods all test this null.
            player = null;
        }
    }

    /** Adds the player's view in a 16:9 container as wide as the screen. */
    private void initNormalVideoView() {
        // PLAYER_PREPARE_VIDEO_VIEW may arrive again for a rebuilt player; the existing view is
        // kept so that a second one is not added.
        if (videoView != null) {
            return;
        }
        ReSurfaceView reSurfaceView = new ReSurfaceView(this);
        reSurfaceView.setVideoContainer(null);
        videoView = reSurfaceView;
        videoView.getHolder().addCallback(surfaceCallback);
        int w_s = GetDeviceInfo.getScreenWidth(this);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        videoContainer.getLayoutParams().width = w_s;
        // Height is width × 9 / 16 in integer arithmetic: a 1080-pixel screen gives 607.
        videoContainer.getLayoutParams().height = w_s * 9 / 16;
        videoContainer.addView(videoView, rllp);
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (player != null) {
                // A surviving player only needs the new surface. Otherwise the player released in
                // surfaceDestroyed is rebuilt and seeks to lastPosition.
                player.setDisplay(holder.getSurface());
            } else {
                createOnePlayer(holder.getSurface());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (player != null) {
                // Tells the player the surface's new width and height.
                PlayerParamsHelper.setViewSizeChange(player, width, height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Without a surface the player is torn down; its position is kept for the rebuild in
            // surfaceCreated.
            stopAndRelease();
        }
    };

    @Override
    public void videoState(int state, Bundle bundle) {
        switch (state) {
            case ISplayer.MEDIA_EVENT_VIDEO_SIZE:
                // 视频尺寸变化
                if (videoView instanceof ReSurfaceView && player != null) {
                    ((ReSurfaceView) videoView).onVideoSizeChange(player.getVideoWidth(), player.getVideoHeight());
                }
                break;
            case ISplayer.MEDIA_EVENT_PLAY_COMPLETE:
                // 播放结束
                IS_PLAY_FINISH = true;
                // The flag is set before onPlayStop, so the next handle tap rebuilds the player
                // and replays from the start.
                onPlayStop();
                break;
            case ISplayer.MEDIA_EVENT_PREPARE_COMPLETE:
                // 准备好，开始播放
                if (player != null) {
                    // Start follows every preparation: the first build, a rebuild after the
                    // surface is recreated, and a replay.
                    player.start();
                    onPlayStart();
                }
                break;
            case ISplayer.PLAYER_PREPARE_VIDEO_VIEW:
                // 播放器视图已创建
                initNormalVideoView();
                // The view is handed to the play context after it is in the layout.
                playContext.setVideoContentView(videoView);
                break;
            case ISplayer.PLAYER_ERROR:
                // 播放出错
                LogUtil.e("播放出错==>" + bundle.getInt("errorCode"));
                Utils.showToast(this, bundle.getString("errorMsg"));
                // After an error the tick chain stops and the label keeps the last position.
                onPlayStop();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            // Resuming the screen resumes playback on a live player, whether or not the handle had
            // paused it.
            player.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped first, so none of them runs against a released player.
        handler.removeCallbacksAndMessages(null);
        if (playContext != null) {
            playContext.destory();
        }
        stopAndRelease();
    }
}
