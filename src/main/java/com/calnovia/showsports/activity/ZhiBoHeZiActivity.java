/*
 * Runs a live-broadcast screen. It plays a stream address taken from the launching intent through
 * the Letv player, shows two map fragments that swap between a small and a large view, and lets
 * the user start and stop a broadcast against a remote service. A successful begin request starts
 * location tracking and a Handler that updates an elapsed-time label once per second. The stop
 * path sends the start time, stop time and stream address to the record endpoint and, on success,
 * resets that state and finishes the activity. Player state arrives through videoState, which
 * hands each event to four handlers that create the TextureView, attach it and start playback once
 * preparation completes.
 */
package com.calnovia.showsports.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.base.BaseApplication;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.utils.ZhiboLocationUtils;
import com.calnovia.showsports.view.HLoadingDialog;
import com.calnovia.showsports.view.SetMovieYinsiDialog;
import com.calnovia.showsports.view.SmallMapZhiboFragment;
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

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 观看直播
 */
public class ZhiBoHeZiActivity extends BaseActivity implements
        OnPlayStateListener {

    /**
     * Key under which the launching intent carries the Bundle that loadDataFromIntent reads; the
     * same Bundle supplies path, roomid and activityId and is also passed to PlayerFactory.
     */
    public static final String DATA = "data";

    /**
     * Created lazily when the player reports PLAYER_PREPARE_VIDEO_VIEW; its surface callbacks
     * either attach the display to the player or create a player if none exists.
     */
    private TextureView videoView;
    private ISplayer player;
    private PlayContext playContext;
    private LetvNormalAndPanoHelper playHelper;
    /**
     * Position saved by stopAndRelease just before the player is released; createOnePlayer seeks
     * back to it only when it is above zero and the bundle's play mode is VOD.
     */
    private long lastPosition;

    private ImageView ivZhiBoHandle;
    private TextView tvZhiBoTime;
    private TextView tvZhiBoState; //直播状态

    /**
     * An empty or missing path makes the play context use its player proxy; a non-empty path is
     * played directly.
     */
    private String path = "";//播放流地址
    private String roomid = ""; //房间号

    /**
     * 我的布局用了2个fragment，一个大地图，一个小地图
     */
    private View fgBigMap;
    private View fgSmallMap;

    SmallMapZhiboFragment mSmallMapZhiboFragment;
    SmallMapZhiboFragment mBigMapZhiboFragment;

    //我的位置地图服务
    ZhiboLocationUtils mZhiboLocationUtils;

    HLoadingDialog mHLoadingDialog; //等待dialog

    SetMovieYinsiDialog mSetMovieYinsiDialog; //设置隐私dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window format and keep-screen-on flag are set before super.onCreate and
        // setContentView, so the window is configured before its content exists.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhibo_hezi);
        // Order matters: the intent data must be loaded before the play context chooses the proxy
        // and before the player gets path as its data source; initView runs last, so the views and
        // fragments are looked up only after the player is created.
        loadDataFromIntent();
        initPlayContext();
        createOnePlayer(null);
        initView();
    }

    private void initView() {
        findViewById(R.id.tvZhiBoYinSi).setOnClickListener(btnsOnClickListener);

        fgSmallMap = findViewById(R.id.fgSmallMap);
        mSmallMapZhiboFragment = (SmallMapZhiboFragment) getFragmentManager().findFragmentById(R.id.fgSmallMap);
        mSmallMapZhiboFragment.setIsSmallMap(true);
        // This listener reads fgBigMap only when the small map asks to change size, and initView
        // assigns that field further down. The listener shows the large map and hides the small
        // one.
        mSmallMapZhiboFragment.setOnChangeSizeListener(new SmallMapZhiboFragment.OnChangeSizeListener() {
            @Override
            public void changeSize() {
                fgBigMap.setVisibility(View.VISIBLE);
                fgSmallMap.setVisibility(View.GONE);
            }
        });

        fgBigMap = findViewById(R.id.fgBigMap);
        // The large map starts hidden, so only the small map shows until the user resizes it; the
        // two listeners swap the visibilities back and forth.
        fgBigMap.setVisibility(View.GONE);
        mBigMapZhiboFragment = (SmallMapZhiboFragment) getFragmentManager().findFragmentById(R.id.fgBigMap);
        mBigMapZhiboFragment.setIsSmallMap(false);
        mBigMapZhiboFragment.setOnChangeSizeListener(new SmallMapZhiboFragment.OnChangeSizeListener() {
            @Override
            public void changeSize() {
                fgBigMap.setVisibility(View.GONE);
                fgSmallMap.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.tvZhiBoBack).setOnClickListener(btnsOnClickListener);
        findViewById(R.id.ivZhiBoHandle).setOnClickListener(btnsOnClickListener);
        ivZhiBoHandle = (ImageView) findViewById(R.id.ivZhiBoHandle);
        ivZhiBoHandle.setOnClickListener(btnsOnClickListener);
        tvZhiBoTime = (TextView) findViewById(R.id.tvZhiBoTime);
        tvZhiBoState = (TextView) findViewById(R.id.tvZhiBoState);

        // The location helper gets both map fragments. It is started after a successful begin,
        // stopped on pause and after a recorded stop, and destroyed in onDestroy.
        mZhiboLocationUtils = new ZhiboLocationUtils(this, mSmallMapZhiboFragment, mBigMapZhiboFragment);
    }

    private void onPlayStart(){
        ivZhiBoHandle.setImageResource(R.mipmap.icon_zhobo_jieshu);
        tvZhiBoState.setText("正在直播");
        // The first tick is scheduled one second out, and each message 1 reschedules itself, so
        // the label counts whole seconds from when the begin request succeeded.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    private void onPlayStop(){
        // Resetting the counter before posting message 2 makes the next broadcast count from zero;
        // message 2 cancels the pending tick and shows 00:00:00.
        mZhiBoLastTime = 0;
        handler.sendEmptyMessage(2);
        ivZhiBoHandle.setImageResource(R.mipmap.icon_zhobo_kaishi);
        tvZhiBoState.setText("直播结束");
    }

    private View.OnClickListener btnsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvZhiBoBack: //返回
                    finish();
                    break;

                case R.id.ivZhiBoHandle://开始/结束直播
                    // The flag turns true only after a begin response with status "200" and false
                    // only after a recorded stop. The button is disabled while either request is
                    // pending, so one click cannot overlap another.
                    if(IS_ZHIBO_ING){
                        onZhiBoStop();
                    }else {
                        onZhiBoStart();
                    }
                    break;

                case R.id.tvZhiBoYinSi: //隐私
                    showSetYinSi();
                    break;
            }
        }
    };

    //直播计时
    int mZhiBoLastTime = 0;
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The counter holds elapsed seconds; after 3725 ticks, Utils.formatTime
                    // receives 3725.
                    mZhiBoLastTime++;
                    tvZhiBoTime.setText(Utils.formatTime(mZhiBoLastTime));
                    // The timer keeps itself running until message 2 or 3, or onDestroy(), removes
                    // the pending tick.
                    handler.sendEmptyMessageDelayed(1, 1000); //每隔一秒发送消息
                    break;

                case 2: //结束直播
                    handler.removeMessages(1);
                    tvZhiBoTime.setText("00:00:00");
                    break;

                case 3: //暂停
                    handler.removeMessages(1); //移除定时器
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * True between a successful begin response and a successful record response; onPause and
     * finish check it to decide whether to send the stop request.
     */
    private boolean IS_ZHIBO_ING = false; //是否正在直播

    String activityId = "";
    /**
     * Set on a successful begin to the current epoch milliseconds plus 3000. It is sent as both
     * beginTime and streamName on stop, and zero marks that no broadcast is active.
     */
    long zhibo_start_time = 0;
    long zhibo_stop_time = 0;

    //开始直播
    private void onZhiBoStart(){
        // Chat-room creation runs alongside the begin request, and its outcome does not decide
        // whether the broadcast starts.
        createChartRoom();
        ivZhiBoHandle.setEnabled(false);
        Map<String, String> map = new HashMap<String, String>();
        AuthroizeToolV2.getInstance().sendByGet("http://dev.service.example:8010/ss/mobileLive/begin", map, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtil.e("onZhiBoStart==>" + result);

                JSONObject jobj = JsonTools.getJSONObject(result);
                String status = JsonTools.getString(jobj, "server_status");
                // The status is compared as the string "200"; any other value, including a missing
                // one, takes the error branch and toasts server_error.
                if("200".equals(status)){
                    JSONObject data = JsonTools.getJSONObject(jobj, "data");
                    activityId = JsonTools.getString(data, "activityId");
                    // Example: if the clock reads 1,000,000 ms when the response arrives, the
                    // stored start is 1,003,000.
                    zhibo_start_time = System.currentTimeMillis() + 3000;

                    // The flag is set before location tracking and the timer start, so a pause
                    // from here on sends the stop request.
                    IS_ZHIBO_ING = true;
                    mZhiboLocationUtils.start();
                    onPlayStart();
                }else {
                    String server_error = JsonTools.getString(jobj, "server_error");
                    Utils.showToast(ZhiBoHeZiActivity.this, server_error);
                }

                ivZhiBoHandle.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                ivZhiBoHandle.setEnabled(true);
            }
        });
    }

    //停止直播
    private void onZhiBoStop(){
        // Zero means no begin request has succeeded since the last successful stop. Calls from
        // onPause(), finish() or the button return here without sending a request.
        if(zhibo_start_time == 0){
            return;
        }
        ivZhiBoHandle.setEnabled(false);
        // The stop time is taken when the request is built, not when the server answers.
        zhibo_stop_time = System.currentTimeMillis();
        Map<String, String> map = new HashMap<String, String>();
        // Each value is concatenated onto "", which turns numbers into text; by Java's string
        // rules, a null activityId or path becomes the text "null".
        map.put("activityId", "" + activityId);
        map.put("beginTime", "" + zhibo_start_time);
        map.put("endTime", "" + zhibo_stop_time);
        map.put("pushURL", "" + path);
        map.put("from", "" + 1); //移动端
        map.put("streamName", "" + zhibo_start_time);
        // The loading dialog covers the record request and is hidden in both the success and error
        // callbacks.
        showLoadingDialog();
        AuthroizeToolV2.getInstance().sendByGet("http://dev.service.example:8010/ss/mobileLive/record", map, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                hideLoadingDialog();
                LogUtil.e("onZhiBoStop==>" + result);
                JSONObject jobj = JsonTools.getJSONObject(result);
                String status = JsonTools.getString(jobj, "server_status");
                if("200".equals(status)){
                    // The start time resets only once the stop is recorded. Until a new begin
                    // succeeds, later stop calls return at the guard; after a failed stop they
                    // send it again.
                    zhibo_start_time = 0;
                    JSONObject data = JsonTools.getJSONObject(jobj, "data");
                    String taskId = JsonTools.getString(data, "taskId");
                    // Clearing the flag before finish() makes the overridden finish skip another
                    // stop call.
                    IS_ZHIBO_ING = false;
                    mZhiboLocationUtils.stop();
                    onPlayStop();
                    finish();
                }else {
                    String server_error = JsonTools.getString(jobj, "server_error");
                    // On failure the flag and start time stay set, so the broadcast still counts
                    // as running and the next press of the button sends the stop again.
                    if(!TextUtils.isEmpty(server_error)){
                        Utils.showToast(ZhiBoHeZiActivity.this, server_error);
                    }
                }
                ivZhiBoHandle.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                hideLoadingDialog();
                ivZhiBoHandle.setEnabled(true);
            }
        });
    }

    /**
     * 创建聊天室
     */
    private void createChartRoom(){
        // The user profile is fetched first because the chat-room request needs the nickname and
        // avatar.
        AuthroizeToolV2.getInstance().getUserInfo(new AuthroizeToolV2.UserInfoBack() {
            @Override
            public void onUserInfoBack(String json) {
                LogUtil.e("userinfojson==>" + json);
                JSONObject userJsonObject = JsonTools.getJSONObject(json);
                String server_status = JsonTools.getString(userJsonObject, "server_status");
                if ("200".equalsIgnoreCase(server_status)) { //用户信息读取成功
                    String nick_name = JsonTools.getString(userJsonObject, "nick_name");
                    String user_name = JsonTools.getString(userJsonObject, "user_name");
                    // Falls back to the user name when the nickname is empty or missing.
                    nick_name = TextUtils.isEmpty(nick_name) ? user_name : nick_name;
                    String avatar_small = JsonTools.getString(userJsonObject, "avatar_small");

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("userName", nick_name);
                    map.put("portraitUri", avatar_small);

                    AuthroizeToolV2.getInstance().sendByGet("http://dev.service.example:8010/rongcloud/chatroomservice/createchatroom", map, new BaseCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            LogUtil.e("createChartRoom==>" + result);
                            JSONObject jobj = JsonTools.getJSONObject(result);
                            String status = JsonTools.getString(jobj, "server_status");
                            if("200".equals(status)){
                                JSONObject data = JsonTools.getJSONObject(jobj, "data");
                                String token = JsonTools.getString(data, "token");
                                String roomId = JsonTools.getString(data, "roomid");
                                LogUtil.e("创健房间号为roomId==>" + roomId);

                            }else {
                                String server_error = JsonTools.getString(jobj, "server_error");
                                if(!TextUtils.isEmpty(server_error)){
                                    Utils.showToast(ZhiBoHeZiActivity.this, server_error);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                        }
                    });
                } else {
                    // If the profile cannot be read, the chat-room request is skipped entirely;
                    // the begin request is unaffected.
                    Utils.showToast(ZhiBoHeZiActivity.this, "读取用户资料失败，请重新登录!");
                }
            }
        });
    }

    //连接融云
    private void connectRongIM(String token, String nickname, String uri){
        String packageName = getApplicationInfo().packageName;
        String currentProcessName = BaseApplication.getCurProcessName(getApplicationContext());

        // Connects only in the app's main process, whose name equals the package name; in any
        // other process of the app the method does nothing.
        if(packageName.equals(currentProcessName)) {

            //建立与服务器的连接
            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    LogUtil.e("LoginActivity  --onTokenIncorrect");
                }

                /**
                 * 连接融云成功
                 * @param userid 当前用户id
                 */
                @Override
                public void onSuccess(String userid) {

                    LogUtil.e("LoginActivity--onSuccess" + userid);

                }

                /**
                 * 连接融云失败
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                    LogUtil.e("LoginActivity--onError" + errorCode);
                }
            });
        }
    }

    /**
     * 设置隐私回调
     */
    private void showSetYinSi() {
        // The dialog is created once and reused; later opens call resetView first.
        if (mSetMovieYinsiDialog == null) {
            mSetMovieYinsiDialog = new SetMovieYinsiDialog(this);
        } else {
            mSetMovieYinsiDialog.resetView();
        }

        // activityId can come from the intent or from a successful begin response; while it is
        // empty, only a toast is shown.
        if (TextUtils.isEmpty(activityId)) {
            Utils.showToast(this, "直播开始后才能设置隐私!");
        } else {
            mSetMovieYinsiDialog.initDate(true, activityId);
            mSetMovieYinsiDialog.show();
        }
    }

    private Bundle mBundle;

    /**
     * 从传过来的数据中获取播放地址
     */
    private void loadDataFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // If the bundle is missing, a toast appears and path, roomid and activityId keep their
            // empty defaults. A key missing from the bundle yields null, which the
            // TextUtils.isEmpty checks treat like an empty string.
            mBundle = intent.getBundleExtra(DATA);
            if (mBundle == null)
                Toast.makeText(this, "no data", Toast.LENGTH_LONG).show();
            else {
                path = mBundle.getString("path");
                roomid = mBundle.getString("roomid");
                activityId = mBundle.getString("activityId"); //直播ID
            }
        }
    }

    /**
     * 初始化播放上下文，无播放地址时使用播放代理
     */
    private void initPlayContext() {
        playContext = new PlayContext(this);

        playContext.setUsePlayerProxy(TextUtils.isEmpty(path));
    }

    /**
     * 初始化
     */
    private void initNormalVideoView() {

        // The view is created and added only once; later PREPARE_VIDEO_VIEW events reuse it.
        if (null == videoView || !(videoView instanceof TextureView)) {
            videoView = new TextureView(this);
            addVideoView();
        }
    }

    /**
     * 设置视频显示居中，并且宽高比为16:9
     */
    private void addVideoView() {
        videoView.setSurfaceTextureListener(mSurfaceTextureListener);
        int width = GetDeviceInfo.getScreenWidth(this);
        // Example: a screen width of 1080 gives a height of 1080*9/16 = 607 after integer
        // division.
        int height = width * 9 / 16;

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // When the stream size is known, the view is scaled to fit inside the 16:9 box while
        // keeping the stream's own ratio. For example, a 1280x720 stream in a 1080x607 box gives a
        // scale of min(0.84375, about 0.8431), so the view is roughly 1079 by 607 after
        // truncation. Otherwise the view fills the container, centered.
        if (player.getVideoWidth() != 0 && player.getVideoHeight() != 0) {
            // 下面这段算法： 由原分辨率比例 等比缩放 到新分辨率
            double scale = Math.min((double) (width) / player.getVideoWidth(),
                    (double) (height) / player.getVideoHeight());
            param = new RelativeLayout.LayoutParams((int) (scale * player.getVideoWidth()), (int) (scale * player.getVideoHeight()));
        }
        param.addRule(RelativeLayout.CENTER_IN_PARENT);

        FrameLayout container = (FrameLayout) findViewById(R.id.videoContainer);
        // The container itself is sized to the screen width and the 16:9 height.
        container.getLayoutParams().width = width;
        container.getLayoutParams().height = height;
        container.addView(videoView, param);

    }

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // When the surface becomes available, it is attached to the existing player; if the
            // player has been released, a new player is created bound to this surface.
            if (null != player) {
                player.setDisplay(new Surface(surface));
            } else {
                createOnePlayer(new Surface(surface));
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (null != player) {
                PlayerParamsHelper.setViewSizeChange(player, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Resume restarts playback, and the map fragments get their resume calls forwarded here.
        if (player != null) {
            player.start();
        }
        mSmallMapZhiboFragment.onResume();
        mBigMapZhiboFragment.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
        // Pausing during a broadcast sends the stop request; location tracking is stopped either
        // way.
        if(IS_ZHIBO_ING){ //如果直播，就停止。
            onZhiBoStop();
        }
        mSmallMapZhiboFragment.onPause();
        mBigMapZhiboFragment.onPause();
        mZhiboLocationUtils.stop();
    }

    @Override
    public void finish() {
        // When a broadcast is running, the stop request is sent before the activity finishes.
        // After a recorded stop the flag is already false, so that path goes straight to
        // super.finish.
        if(IS_ZHIBO_ING){
            onZhiBoStop();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playContext != null)
            playContext.destory();
        stopAndRelease();
        // Removes any pending tick so the handler stops updating tvZhiBoTime once the activity is
        // destroyed.
        handler.removeMessages(1);

        mZhiboLocationUtils.destory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != videoView && videoView instanceof TextureView) {
            // 屏幕旋转 不管横竖屏（不包含180度），textureview都会调用SurfaceChanged函数
        }
    }

    private void stopAndRelease() {
        if (player != null) {
            // The position is read before stop, reset and release. Setting player to null lets a
            // later surface callback create a fresh player.
            lastPosition = player.getCurrentPosition();
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    private void createOnePlayer(Surface surface) {
        // onCreate passes a null surface; the display is attached later through setDisplay once
        // the TextureView's surface is available.
        player = PlayerFactory.createOnePlayer(playContext, mBundle, this, surface);
        if (!TextUtils.isEmpty(path))
            playContext.setUsePlayerProxy(false);
        player.setDataSource(path);
        // Because lastPosition is checked first, the bundle's play mode is read only after a
        // player has been released with a saved position.
        if (lastPosition > 0 && mBundle.getInt(LetvParamsUtils.PLAY_MODE) == LetvParamsUtils.PLAY_MODE_VOD)
            player.seekTo(lastPosition);
        // Preparation is asynchronous; playback starts when MEDIA_EVENT_PREPARE_COMPLETE reaches
        // handlePlayerEvent.
        player.prepareAsync();
    }

    @Override
    public void videoState(int state, Bundle bundle) {
        // Every state goes to all four handlers in this order, and each one ignores states it does
        // not handle; PLAYER_ERROR reaches both the video-info handler and the player handler.
        handleADEvent(state, bundle);
        handleVideoInfoEvent(state, bundle);
        handlePlayerEvent(state, bundle);
        handleLiveEvent(state, bundle);

    }

    /**
     * 点播视频信息 相关回调
     */
    private void handleVideoInfoEvent(int state, Bundle bundle) {
        String msg = null;
        switch (state) {
            case ISplayer.PLAYER_ERROR:
                int error = bundle.getInt("errorCode");
                msg = bundle.getString("errorMsg");
                break;
            case 4000:
                if (playContext == null) {
                    break;
                }
                Map<Integer, String> definationsMap = playContext.getDefinationsMap();
                if (definationsMap != null && definationsMap.entrySet() != null) {
                    Iterator<Map.Entry<Integer, String>> it = definationsMap.entrySet().iterator();
                    while (it != null && it.hasNext()) {
                        Map.Entry<Integer, String> next = it.next();
                        Integer key = next.getKey();
                        String value = next.getValue();
                    }
                }
                break;
        }
    }

    /**
     * 播放进度回调 包含缓冲进度 时间变化
     */
    private void handlePlayerEvent(int state, Bundle bundle) {
        String msg = null;
        switch (state) {
            case ISplayer.PLAYER_ERROR: // 播放器错误
                msg = bundle.getString("errorMsg");
                // A player error replaces the status label with the failure text followed by the
                // error message.
                tvZhiBoState.setText("直播失败:" + msg);
                break;
            case ISplayer.MEDIA_EVENT_VIDEO_SIZE: // 视频尺寸变化
                if (videoView != null && player != null) {
                    if (videoView instanceof TextureView) {
                    }
                    int width = bundle.getInt("width");
                    int height = bundle.getInt("height");
                }
                break;
            case ISplayer.MEDIA_EVENT_PREPARE_COMPLETE: // 开始播放
                // The null check covers a player that stopAndRelease has already released.
                if (null != player) {
                    player.start();
                }
                break;
            case ISplayer.PLAYER_PREPARE_VIDEO_VIEW:
                // Creates and adds the TextureView on the first request, then hands it to the play
                // context as its content view.
                initNormalVideoView();
                playContext.setVideoContentView(videoView);
                break;
        }
    }

    /**
     * 直播状态 回调
     */
    private void handleLiveEvent(int state, Bundle bundle) {
        switch (state) {
            case 4001:
                // 活动信息
                ActionInfo actionInfo = playContext.getActionInfo();
                // The live id is set from the first playable live entry; when there is none, the
                // live id is left unchanged.
                LiveInfo liveInfo = actionInfo.getFirstCanPlayLiveInfo();
                if (null != liveInfo) {
                    // 直播信息
                    playContext.setLiveId(liveInfo.getLiveId());
                }
                break;
            case 4209:
                String liveId = bundle.getString("liveId");
                break;
        }

    }

    /**
     * 广告状态 回调
     */
    private void handleADEvent(int state, Bundle bundle) {
        switch (state) {
            case 4213:
                int time = bundle.getInt(String.valueOf(4213));
                break;
        }
    }

    /**
     * 加载等待dialog
     */
    public void showLoadingDialog() {
        // The dialog is created lazily and reused for later record requests.
        if (mHLoadingDialog == null) {
            mHLoadingDialog = new HLoadingDialog(this);
        }
        mHLoadingDialog.show();
    }

    /**
     * 取消等待dialog
     */
    public void hideLoadingDialog() {
        // Any exception thrown while dismissing is caught and dropped, so a record response that
        // arrives after the activity has finished cannot crash here.
        try {
            if (mHLoadingDialog != null) {
                mHLoadingDialog.dismiss();
            }
        } catch (Exception e) {}
    }
}
