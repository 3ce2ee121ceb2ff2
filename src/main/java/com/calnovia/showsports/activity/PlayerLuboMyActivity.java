/*
 * Plays one recorded video in a 16:9 box, from a local file path or a server video id, and lets
 * the user pause, resume or replay it, toggle a small map, rename it, or delete it. onCreate reads
 * the intent bundle, builds the PlayContext and creates a player with no surface. The activity
 * passes itself to PlayerFactory as the listener, so player states arrive in videoState. On
 * PLAYER_PREPARE_VIDEO_VIEW a ReSurfaceView is added, and its surface callback attaches or
 * rebuilds the player; on MEDIA_EVENT_PREPARE_COMPLETE playback starts and the handler's 500 ms
 * time polling begins. player, lastPosition and IS_PLAY_FINISH are shared by the click handler,
 * the surface callback, the lifecycle methods and the handler.
 */
package com.calnovia.showsports.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.event.FlashMyMovieEvent;
import com.calnovia.showsports.utils.LocalMovieDbUtils;
import com.calnovia.showsports.utils.UmengEvents;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.view.ShowOnBottomDialog;
import com.calnovia.showsports.view.SmallMapMyLuboFragment;
import com.calnovia.showsports.zhibo.GetDeviceInfo;
import com.calnovia.showsports.zhibo.LetvParamsUtils;
import com.calnovia.showsports.zhibo.LetvNormalAndPanoHelper;
import com.calnovia.showsports.zhibo.PlayerFactory;
import com.lecloud.entity.ActionInfo;
import com.lecloud.entity.LiveInfo;
import com.letv.controller.PlayContext;
import com.letv.universal.iplay.ISplayer;
import com.letv.universal.iplay.OnPlayStateListener;
import com.letv.universal.play.util.PlayerParamsHelper;
import com.letv.universal.widget.ReSurfaceView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 本地视频播放界面
 */

public class PlayerLuboMyActivity extends BaseActivity implements OnPlayStateListener {
    /**
     * Local file path from the bundle's "path" key. When empty, initPlayContext turns the player
     * proxy on, and delLuloMovie passes it to LocalMovieDbUtils.delMovie when there is no videoId.
     */
    private String path = "";
    /**
     * Server id of the video. When empty, renaming is refused and deletion only removes the local
     * record.
     */
    private String videoId = "";

    /**
     * Stays null until the player sends PLAYER_PREPARE_VIDEO_VIEW, when initNormalVideoView fills
     * it.
     */
    private SurfaceView videoView;
    /**
     * The intent's DATA bundle, handed to PlayerFactory and read again for PLAY_MODE in
     * createOnePlayer. It stays null if the intent has no DATA extra.
     */
    private Bundle mBundle;
    private PlayContext playContext;
    private TextView tvZhiBoTime, tvZhiBoState;
    private ISplayer player;
    ShowOnBottomDialog mConfromDelDialog;
    /**
     * -100 means no bundle was received. Bundle.getInt gives 0, not -100, when only the TYPE key
     * is missing.
     */
    private int mThisMovieType = -100;
    /**
     * Playback position saved by stopAndRelease, in milliseconds since the handler divides it by
     * 1000 for display. createOnePlayer seeks to it when it is above 0 in VOD mode.
     */
    private long lastPosition;
    public static final String VIDEO_ID = "VIDEO_ID";
    public static final String DATA = "data";
    private LetvNormalAndPanoHelper playHelper;
    /**
     * 暂停和启动的按钮
     */
    private ImageView ivZhiBoHandle;
    /**
     * 播放地图
     */
    private View fgSmallMap;
    /**
     * 小地图的fragment
     */
    SmallMapMyLuboFragment mSmallMapMyLuboFragment;
    /**
     * One listener serves the title bar, the play button, the map toggle and the two buttons
     * inside the delete dialog, told apart by view id.
     */
    private View.OnClickListener btnsOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvZhiBoBack:
                    finish();
                    break;
                case R.id.ivZhiBoHandle:
                    // The pause branch ends with onPlayPaulse, which sends message 3 to stop the
                    // time polling.
                    if (player.isPlaying()) {
                        // 暂停
                        player.pause();
                        LogUtil.e("暂停播放");
                        onPlayPaulse();
                    } else {
                        // After completion the player is released and rebuilt on the current
                        // surface, from the start, instead of resumed.
                        if (IS_PLAY_FINISH) {
                            // 重新播放
                            LogUtil.e("重新开启播放");
                            // Resetting lastPosition to 0 before rebuilding keeps createOnePlayer
                            // from seeking, so the replay starts from the beginning.
                            player.release();
                            lastPosition = 0;
                            createOnePlayer(videoView.getHolder().getSurface());
                        } else {
                            // 继续播放
                            LogUtil.e("继续播放");
                            // onPlayStart clears the finish flag and schedules a new polling tick.
                            player.start();
                            onPlayStart();
                        }
                    }
                    break;
                case R.id.ivZhiBoMovieDel:
                    // 删除
                    showDelConfromDialog();
                    break;
                case R.id.ivZhiBoMovieEdit:
                    // 编辑
                    if (TextUtils.isEmpty(videoId) || mThisMovieType == -100) {
                        Utils.showToast(PlayerLuboMyActivity.this, "本地视频不可以修改名称!");
                        return;
                    }
                    Intent toEditMovieName = new Intent(PlayerLuboMyActivity.this, PlayerLuboMyEditActivity.class);
                    toEditMovieName.putExtra(PlayerLuboMyEditActivity.VIDEO_ID, videoId);
                    toEditMovieName.putExtra("TYPE", mThisMovieType);
                    startActivity(toEditMovieName);
                    break;
                case R.id.ivPlayMap:
                    // 显示或消失地图
                    if (fgSmallMap.getVisibility() == View.VISIBLE) {
                        fgSmallMap.setVisibility(View.GONE);
                    } else {
                        fgSmallMap.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.tvDelMovieConform:
                    // 删除录播确认删除
                    if (mConfromDelDialog != null) {
                        delLuloMovie();
                        mConfromDelDialog.dismiss();
                    }
                    break;
                case R.id.tvDelMovieCancel:
                    // 删除录播取消删除
                    if (mConfromDelDialog != null) {
                        mConfromDelDialog.dismiss();
                    }
                    break;
            }

        }
    };

    //判断是否播放结束了
    private boolean IS_PLAY_FINISH = false;

    private TextView console;
    // 定时刷新播放时间
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Message 1 is the polling tick. While player is non-null it reschedules itself every
            // 500 ms, whether or not the player is playing, but updates the time text only while
            // playing. For example, 65400 ms shows formatTime(65). Once stopAndRelease sets player
            // to null, no new tick is scheduled and the loop ends.
            switch (msg.what) {
                case 1:
                    if (player != null) {
                        LogUtil.e("是否在播放中1==>" + player.isPlaying());
                        LogUtil.e("是否在播放中2==>" + player.isComplete());
                        LogUtil.e("是否在播放中3==>" + player.getCurrentPosition());
                        LogUtil.e("是否在播放中4==>" + player.getDuration());
                        if (player.isPlaying()) {
                            tvZhiBoTime.setText(Utils.formatTime((int) player.getCurrentPosition() / 1000));
                            // Clearing pending ticks before sending keeps at most one tick queued,
                            // so repeated onPlayStart calls don't multiply the polling.
                            handler.removeMessages(1);
                            handler.sendEmptyMessageDelayed(1, 500);
                        } else {
                            removeMessages(1);
                            handler.sendEmptyMessageDelayed(1, 500);
                        }
                    }

                    break;
                // Message 2 comes from onPlayStop on completion or error: it cancels polling and
                // shows the final position once.
                case 2:
                    removeMessages(1);
                    // 更新时间
                    tvZhiBoTime.setText(Utils.formatTime((int) player.getCurrentPosition() / 1000));
                    break;
                // Message 3 comes from pause and only cancels polling, leaving the last shown
                // time.
                case 3:
                    removeMessages(1);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window format and keep-screen-on flag are set before super.onCreate and
        // setContentView.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lubo_player_my);
        // Order matters: initPlayContext reads path, and createOnePlayer needs both mBundle and
        // path, so the intent is read first.
        loadDataFromIntent();
        initPlayContext();
        // The player starts with no surface. The surface is given later by surfaceCreated through
        // setDisplay once the view exists.
        createOnePlayer(null);
        // 标题栏按钮
        findViewById(R.id.tvZhiBoBack).setOnClickListener(btnsOnClickListener);
        findViewById(R.id.ivZhiBoMovieDel).setOnClickListener(btnsOnClickListener);
        findViewById(R.id.ivZhiBoMovieEdit).setOnClickListener(btnsOnClickListener);
        // 拿到播放时间
        tvZhiBoTime = (TextView) findViewById(R.id.tvZhiBoTime);
        // 播放状态
        tvZhiBoState = (TextView) findViewById(R.id.tvZhiBoState);
        // 获得暂停的按钮
        ivZhiBoHandle = (ImageView) findViewById(R.id.ivZhiBoHandle);
        ivZhiBoHandle.setOnClickListener(btnsOnClickListener);
        // 小地图
        findViewById(R.id.ivPlayMap).setOnClickListener(btnsOnClickListener);
        fgSmallMap = findViewById(R.id.fgSmallMap);
        // 得到fragment
        mSmallMapMyLuboFragment = (SmallMapMyLuboFragment)
                getFragmentManager().findFragmentById(R.id.fgSmallMap);
        // The fragment is flagged as the small map, and its size-change callback is left empty.
        mSmallMapMyLuboFragment.setIsSmallMap(true);
        mSmallMapMyLuboFragment.setOnChangeSizeListener(new SmallMapMyLuboFragment.OnChangeSizeListener() {
            @Override
            public void changeSize() {
            }
        });
    }

    /**
     * 显示对话框
     */
    private void showDelConfromDialog() {
        // The dialog is built once and reused, and its confirm and cancel buttons are wired to the
        // shared listener.
        if (mConfromDelDialog == null) {
            mConfromDelDialog = new ShowOnBottomDialog(this);
            mConfromDelDialog.setShowView(R.layout.view_confrm_delete_movie);
            View view = mConfromDelDialog.getShowView();
            view.findViewById(R.id.tvDelMovieConform).setOnClickListener(btnsOnClickListener);
            view.findViewById(R.id.tvDelMovieCancel).setOnClickListener(btnsOnClickListener);
        }
        mConfromDelDialog.show();
    }

    /**
     * 播放开始
     */
    private void onPlayStart() {
        // Clearing the finish flag makes the next play-button press resume rather than rebuild the
        // player. The first tick fires after 500 ms.
        IS_PLAY_FINISH = false;
        ivZhiBoHandle.setImageResource(R.mipmap.lubo_bofang);
        handler.sendEmptyMessageDelayed(1, 500);
    }

    /**
     * 暂停播放
     */
    private void onPlayPaulse() {
        // Sets the paused icon and cancels polling through message 3.
        ivZhiBoHandle.setImageResource(R.mipmap.lubo_zanting);
        handler.sendEmptyMessage(3);
    }

    /**
     * 播放出错
     */
    private void onPlayErr() {
        Utils.showToast(PlayerLuboMyActivity.this, "播放出错!");
        onPlayStop();
    }

    /**
     * 播放结束
     */
    private void onPlayComp() {
        // With this flag set, the next play-button press releases and rebuilds the player instead
        // of calling start.
        IS_PLAY_FINISH = true;
        onPlayStop();
    }

    /**
     * 播放停止
     */
    private void onPlayStop() {
        // Shared by completion and error: it shows the final time and switches to the paused icon.
        handler.sendEmptyMessage(2);
        ivZhiBoHandle.setImageResource(R.mipmap.lubo_zanting);
    }

    //删除本地视频或者已经发布的视频
    private void delLuloMovie() {
        UmengEvents.onEvent(this, "delRecordingVideo");
        // No videoId means the video was never uploaded, so only the local record for path is
        // removed. Either branch posts FlashMyMovieEvent with the movie type before finishing, so
        // a list screen can refresh.
        if (TextUtils.isEmpty(videoId)) {
            LocalMovieDbUtils.getInstance().delMovie(path);
            Utils.showToast(this, "刪除未上传的视频成功！");
            FlashMyMovieEvent mFlashMyMovieEvent = new FlashMyMovieEvent();
            mFlashMyMovieEvent.setVideoType(mThisMovieType);
            EventBus.getDefault().post(mFlashMyMovieEvent);
            finish();
        } else {
            // Server deletion sends videoId in a GET request. Success is a server_status string of
            // "200"; any other value toasts server_error and keeps the activity open, and onError
            // only defers to the base callback.
            Map<String, String> map = new HashMap<>();
            map.put("videoId", videoId);
            AuthroizeToolV2.getInstance().sendByGetBj("http://dev.api-host.example:8010/ss/mobileLive/disableVideo", map, new BaseCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("delLuloMovie==>", "" + result);
                    JSONObject jobj = JsonTools.getJSONObject(result);
                    String status = JsonTools.getString(jobj, "server_status");
                    // Comparing from the literal side keeps a missing server_status from throwing.
                    if ("200".equals(status)) {
                        // 得到数据并且刷新视频列表
                        Utils.showToast(PlayerLuboMyActivity.this, "刪除视频成功！");
                        FlashMyMovieEvent mFlashMyMovieEvent = new FlashMyMovieEvent();
                        mFlashMyMovieEvent.setVideoType(mThisMovieType);
                        EventBus.getDefault().post(mFlashMyMovieEvent);
                        finish();
                    } else {
                        String server_error = JsonTools.getString(jobj, "server_error");
                        Utils.showToast(PlayerLuboMyActivity.this, server_error);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                }
            });
        }
    }

    private void loadDataFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without the DATA bundle the method returns early: path and videoId stay "", the type
            // stays -100 and mBundle stays null.
            mBundle = intent.getBundleExtra(DATA);
            if (mBundle == null) {
                Toast.makeText(this, "no data", Toast.LENGTH_LONG).show();
                return;
            }
            path = mBundle.getString("path");
            videoId = mBundle.getString(VIDEO_ID);
            mThisMovieType = mBundle.getInt("TYPE");
            LogUtil.e("收到的視頻id==>" + videoId);
        }
    }

    private void initPlayContext() {
        // The proxy is enabled only when there is no local path, meaning a server video.
        playContext = new PlayContext(this);
        // if ture ,PlayerProxy
        playContext.setUsePlayerProxy(TextUtils.isEmpty(path));
    }

    private void initNormalVideoView() {
        // The view is created and attached only once. Later PLAYER_PREPARE_VIDEO_VIEW events reuse
        // it.
        if (videoView == null
                || !(videoView instanceof ReSurfaceView)) {
            ReSurfaceView videoView = new ReSurfaceView(this);
            videoView.setVideoContainer(null);
            this.videoView = videoView;
            addVideoView();

        }
    }

    /**
     * 在这里动态的设置视频容器的尺寸
     */
    private void addVideoView() {
        // The surface callback is registered before the view is added to the container, so
        // surfaceCreated reaches this activity.
        videoView.getHolder().addCallback(surfaceCallback);
        int w_s = GetDeviceInfo.getScreenWidth(this);
        // The container is 16:9 at full screen width. For example, a 1280 px wide screen gives a
        // height of 720.
        int h_s = w_s * 9 / 16;
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, // width
                ViewGroup.LayoutParams.MATCH_PARENT // height
        );
        // Once the player knows the video size, the view is scaled by the smaller of the two fit
        // ratios and centred. For example, a 640x480 video in 1280x720 uses min(2.0, 1.5) = 1.5,
        // giving 960x720. Before the size is known, the view fills its parent.
        if (player.getVideoWidth() != 0 && player.getVideoHeight() != 0) {
            rllp = new RelativeLayout.LayoutParams((int) (Math.min(
                    (double) w_s / (double) player.getVideoWidth(),
                    (double) h_s / (double) player.getVideoHeight()) * player
                    .getVideoWidth()), (int) (Math.min(
                    (double) w_s / (double) player.getVideoWidth(),
                    (double) h_s / (double) player.getVideoHeight()) * player
                    .getVideoHeight()));
        }
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout videoContainer = (RelativeLayout) this.findViewById(R.id.videoContainer);
        videoContainer.getLayoutParams().width = w_s;
        videoContainer.getLayoutParams().height = h_s;
        videoContainer.addView(videoView, rllp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the surface has been destroyed, player is null here and playback is rebuilt in
        // surfaceCreated instead.
        if (player != null) {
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
        // The player is released in surfaceDestroyed, or here when no surface took it.
        super.onDestroy();
        if (playContext != null) {
            playContext.destory();
        }
        // stopAndRelease does nothing if surfaceDestroyed already released and cleared the player.
        stopAndRelease();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the ReSurfaceView layout after rotation or other configuration changes.
        if (videoView != null) {
            if (videoView instanceof ReSurfaceView) {
                ((ReSurfaceView) videoView).setVideoLayout(-1, 0.0F);
            }
        }
    }

    //释放创建的资源
    private void stopAndRelease() {
        if (player != null) {
            // The position is captured before stop so that a later createOnePlayer can seek back
            // to it. Nulling player tells the handler, onResume and surfaceCreated that there is
            // no live player.
            lastPosition = player.getCurrentPosition();
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    //创建播放器，开启播放
    private void createOnePlayer(Surface surface) {
        // surface may be null here (first creation from onCreate) or the current surface (replay
        // or surfaceCreated).
        player = PlayerFactory.createOnePlayer(playContext, mBundle, this, surface);
        //如果是播放本地的视频
        if (!TextUtils.isEmpty(path)) {
            // A local file is played directly, overriding the proxy setting.
            playContext.setUsePlayerProxy(false);
        }
        player.setDataSource(path);
        // Seeking happens only when a previous player was released mid-play and the bundle's mode
        // is VOD. mBundle must be non-null at this point.
        if (lastPosition > 0 && mBundle.getInt(LetvParamsUtils.PLAY_MODE) == LetvParamsUtils.PLAY_MODE_VOD) {
            player.seekTo(lastPosition);
        }
        //异步准备
        player.prepareAsync();
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Leaving the screen destroys the surface, so the player is released here and its
            // position kept in lastPosition.
            stopAndRelease();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // An existing player just gets the new surface. A player released earlier is rebuilt,
            // seeking back to lastPosition when allowed.
            if (player != null) {
                player.setDisplay(holder.getSurface());
            } else {
                createOnePlayer(holder.getSurface());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            if (player != null) {
                // Forwards the new surface size to the player.
                PlayerParamsHelper.setViewSizeChange(player, width, height);
            }
        }
    };

    @Override
    public void videoState(int state, Bundle bundle) {
        // Every state goes through all four handlers in this order, so a code like PLAYER_ERROR is
        // seen by more than one.
        handleADEvent(state, bundle);
        handleVideoInfoEvent(state, bundle);
        handlePlayerEvent(state, bundle);
        handleLiveEvent(state, bundle);
    }

    /**
     * 处理视频信息事件
     */
    private void handleVideoInfoEvent(int state, Bundle bundle) {
        switch (state) {
            case ISplayer.PLAYER_ERROR:
                int errorCode = bundle.getInt("errorCode");
                String errorMsg = bundle.getString("errorMsg");
                break;
            case 4000:
                // 清晰度列表
                if (playContext != null) {
                    Map<Integer, String> map = playContext.getDefinationsMap();
                    if (map != null && map.entrySet() != null) {
                        Iterator<Map.Entry<Integer, String>> iterator = map.entrySet().iterator();
                        while (iterator != null && iterator.hasNext()) {
                            Map.Entry<Integer, String> entry = iterator.next();
                            Integer key = entry.getKey();
                            String value = entry.getValue();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 处理播放器返回的事件
     */
    private void handlePlayerEvent(int state, Bundle bundle) {
        switch (state) {
            // The ReSurfaceView is resized to the player's reported video dimensions.
            case ISplayer.MEDIA_EVENT_VIDEO_SIZE:
                //通知更改播放器的View的播放尺寸
                if (videoView != null
                        && (player != null)) {
                    if (videoView instanceof ReSurfaceView) {
                        ((ReSurfaceView) videoView)
                                .onVideoSizeChange(player.getVideoWidth(),
                                        player.getVideoHeight());
                    }
                    int widthWH = bundle.getInt("width");
                    int heightWH = bundle.getInt("height");
                }
                break;
            case ISplayer.MEDIA_EVENT_PLAY_COMPLETE:
                // 播放结束
                onPlayComp();
                break;
            // This is where playback first starts, after prepareAsync finishes. onPlayStart begins
            // the time polling.
            case ISplayer.MEDIA_EVENT_PREPARE_COMPLETE:
                // 视频正在播放
                if (player != null) {
                    player.start();
                    onPlayStart();
                }
                break;
            // The view must exist before it is handed to playContext, so initNormalVideoView runs
            // first.
            case ISplayer.PLAYER_PREPARE_VIDEO_VIEW:
                // 播放器视图已创建
                initNormalVideoView();
                playContext.setVideoContentView(videoView);
                break;
            case ISplayer.PLAYER_ERROR:
                // 播放出错
                int errorCode = bundle.getInt("errorCode");
                String errorMsg = bundle.getString("errorMsg");
                // Shows the player's error message as a toast.
                Utils.showToast(this, errorMsg);
                break;
        }
    }

    /**
     * 处理直播的事件
     */
    private void handleLiveEvent(int state, Bundle bundle) {

        switch (state) {
            case 4209:
                String liveId = bundle.getString("liveId");
                break;
            case 4001:
                // Sets the live id to the first playable LiveInfo, if there is one.
                ActionInfo actionInfo = playContext.getActionInfo();
                LiveInfo liveInfo = actionInfo.getFirstCanPlayLiveInfo();
                if (liveInfo != null) {
                    playContext.setLiveId(liveInfo.getLiveId());
                }
                break;
        }
    }

    /**
     * 处理广告事件
     */
    private void handleADEvent(int state, Bundle bundle) {
        switch (state) {
            case 4213:
                int adStatusCode = bundle.getInt("" + 4213);
                break;
        }
    }

}
