/*
 * Runs a phone live-broadcast screen in two phases. First a plain SurfaceView shows the camera
 * preview; the first press of the control button takes a JPEG still, saves it, and replaces the
 * preview with a LeGLSurfaceView that pushes to the address fetched at startup. Publisher events
 * reach onPublish, which updates the button icon and status text and calls onZhiBoStart or
 * onZhiBoStop. Those two methods start or stop location tracking and the elapsed-time Handler, and
 * report the session's begin and end to the server. Shared fields carry state between steps:
 * mCamera and mCameraId for the raw preview, isfrist for the phase, and activityId with
 * zhibo_start_time from the begin request to the record request.
 */
package com.calnovia.showsports.activity;

import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.base.BaseApplication;
import com.calnovia.showsports.utils.SavePhotoUtils;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.utils.ZhiboLocationUtils;
import com.calnovia.showsports.view.HLoadingDialog;
import com.calnovia.showsports.view.LeGLSurfaceView;
import com.calnovia.showsports.view.SetMovieYinsiDialog;
import com.calnovia.showsports.view.SmallMapZhiboFragment;
import com.letv.recorder.callback.PublishListener;
import com.letv.recorder.controller.Publisher;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * onPublish is the PublishListener callback; it is the only place where a publish start or stop
 * turns into session bookkeeping.
 */
public class ZhiBoPhoneActivity extends BaseActivity implements PublishListener {

    /**
     * initStepTwo removes the child at index 0 of this layout before adding the streaming view.
     */
    private FrameLayout root;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurfaceView;
    private LeGLSurfaceView glSurfaceView;
    private Camera mCamera;

    /**
     * Picks the orientation that onResume forces, and is passed to LeGLSurfaceView when the
     * streaming view is built.
     */
    private boolean isVertical = false; // 是否竖屏直播
    private TextView tvZhiBoTime; //直播时间
    private TextView tvZhiBoState; //直播状态
    private ImageView ivZhiBoHandle; //直播控制
    private View fgSmallMap; //小地图
    private View fgBigMap; //大地图

    /**
     * Static, so it outlives this activity instance. It stays empty until getZhiBoAdresss
     * succeeds, and is read by initStepTwo and by the record request in onZhiBoStop.
     */
    public static String DEFAULT_PUSHSTREAM_URL = "";

    //裸直播调用Camera的时候需要用到
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The holder is kept in mHolder so switchCamera can attach a newly opened camera to
            // the same surface. Any failure releases the camera, so mCamera is left null rather
            // than half opened.
            try {
                mHolder = holder;
                // The camera released in surfaceDestroyed is opened again for the new surface.
                if (mCamera == null) {
                    mCamera = Camera.open(mCameraId);
                }
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            try {
                // When opening failed, mCamera is null here; the resulting exception is caught and
                // only printed.
                Camera.Parameters p = mCamera.getParameters();
                // JPEG is needed because takePicture passes pictureCallback as the JPEG callback,
                // whose bytes are handed to SavePhotoUtils.
                p.setPictureFormat(ImageFormat.JPEG);
                mCamera.setParameters(p);
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The camera is released whenever the surface goes away, for example when the activity
            // leaves the screen, and surfaceCreated reopens it with mCameraId.
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }
    };

    /**
     * Null until the first surfaceCreated; switchCamera passes it to setStartPreview.
     */
    SurfaceHolder mHolder;

    /**
     * Starts at 0, the back-facing id. It is toggled by switchCamera and handed to the streaming
     * view, so the stream opens the same facing as the raw preview.
     */
    private int mCameraId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake for the whole broadcast.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_phone_zhibo);
        root = (FrameLayout) findViewById(R.id.fl_root);
        // The preview must exist before the views are wired. The push address request then runs
        // asynchronously, and its reply may arrive before or after initStepTwo; the callback
        // covers both cases.
        initStepOne();
        initView();

        getZhiBoAdresss();
    }

    /**
     * Builds the raw preview surface and opens the default camera. The no-argument Camera.open
     * opens the first back-facing camera and returns null when there is none, so both a thrown
     * exception and a null result show a toast and close the screen.
     */
    private void initStepOne() {
        mSurfaceView = new SurfaceView(this);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(surfaceCallback);
        // Needed for camera preview on old platform versions and ignored on newer ones.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        root.addView(mSurfaceView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        //首先进入裸直播
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(this, "打开相机出错");
            finish();
            return;
        }

        if (mCamera == null) {
            Utils.showToast(this, "打开相机出错");
            finish();
        }
    }

    /**
     * 切换大广角和小广角
     */
    public void switchCamera() {
        // switch camera from the button
        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        // release the old camera instance
        releaseCamera();
        mCamera = Camera.open(mCameraId);

        setStartPreview(mCamera, mHolder);
    }

    /**
     * 开始预览
     */
    private void setStartPreview(Camera camera, SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            LogUtil.e("Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * 释放摄像头
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }


    /**
     * True during the raw-preview phase. The first control press then takes a photo; once
     * initStepTwo sets it false, later presses toggle publishing.
     */
    boolean isfrist = true;

    /**
     * 开始跑直播
     */
    private void initStepTwo() {
        root.removeViewAt(0);

        if (mCamera != null) {
            mCamera.stopPreview(); // release the camera for other applications
            mCamera.release();
            mCamera = null;
        }
        isfrist = false;
        glSurfaceView = new LeGLSurfaceView(this, isVertical);
        glSurfaceView.setCamera(mCameraId);
        glSurfaceView.init(DEFAULT_PUSHSTREAM_URL);
        root.addView(glSurfaceView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ivZhiBoHandle.setEnabled(true);
    }

    /**
     * The JPEG bytes from takePicture are saved, and then the screen switches to streaming. The
     * chain is control click, then takePicture, then this callback, then initStepTwo.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            LogUtil.e("相机预览数据大小===>" + data.length);
            SavePhotoUtils savePhotoUtils = new SavePhotoUtils();
            savePhotoUtils.savePic(data);
            initStepTwo();
        }
    };


    /**
     * Asks the server for the push address with moduleCode "0". On server_status "200" it stores
     * data.pushURL; otherwise it shows server_error. Network errors only reach the base callback.
     */
    private void getZhiBoAdresss() {
        Map<String, String> map = new HashMap<>();
        map.put("moduleCode", "0");
        AuthroizeToolV2.getInstance().sendByGet("http://dev.example:8010/ss/mobileLive/getPushURL", map, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.d("getZhiBoAdress==>", "" + result);
                JSONObject jobj = JsonTools.getJSONObject(result);
                String status = JsonTools.getString(jobj, "server_status");
                if ("200".equals(status)) {
                    JSONObject data = JsonTools.getJSONObject(jobj, "data");
                    DEFAULT_PUSHSTREAM_URL = JsonTools.getString(data, "pushURL");
                    LogUtil.e("传过来的推流地址为===>" + DEFAULT_PUSHSTREAM_URL);
                    // 推流视图尚未创建时，地址会在 initStepTwo 中使用
                    if (glSurfaceView != null) {
                        glSurfaceView.setUrl(DEFAULT_PUSHSTREAM_URL);
                    }
                } else {
                    String server_error = JsonTools.getString(jobj, "server_error");
                    Utils.showToast(ZhiBoPhoneActivity.this, server_error);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });

    }

    /**
     * Both map containers hold the same fragment class, one set up as small and one as big. Each
     * fragment's size listener hides its own container and shows the other; the big one starts
     * hidden, so the small map shows first. The location helper gets both fragments so it can feed
     * either one.
     */
    private void initView() {
        tvZhiBoTime = (TextView) findViewById(R.id.tvZhiBoTime); //直播时间
        tvZhiBoState = (TextView) findViewById(R.id.tvZhiBoState); //直播状态
        ivZhiBoHandle = (ImageView) findViewById(R.id.ivZhiBoHandle); //直播控制
        ivZhiBoHandle.setOnClickListener(btnsOnClickListener);
        findViewById(R.id.tvZhiBoYinSi).setOnClickListener(btnsOnClickListener);
        findViewById(R.id.tvZhiBoBack).setOnClickListener(btnsOnClickListener);
        findViewById(R.id.ivZhiBoSwitchCamera).setOnClickListener(btnsOnClickListener);

        fgSmallMap = findViewById(R.id.fgSmallMap);//小地图
        mSmallMapZhiboFragment = (SmallMapZhiboFragment) getFragmentManager().findFragmentById(R.id.fgSmallMap);
        mSmallMapZhiboFragment.setIsSmallMap(true);
        mSmallMapZhiboFragment.setOnChangeSizeListener(new SmallMapZhiboFragment.OnChangeSizeListener() {
            @Override
            public void changeSize() {
                fgBigMap.setVisibility(View.VISIBLE);
                fgSmallMap.setVisibility(View.GONE);
            }
        });

        fgBigMap = findViewById(R.id.fgBigMap);//大地图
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

        //定位活动
        mZhiboLocationUtils = new ZhiboLocationUtils(this, mSmallMapZhiboFragment, mBigMapZhiboFragment);
    }

    /**
     * 设置直播隐私
     */
    SetMovieYinsiDialog mSetMovieYinsiDialog;

    /**
     * Reuses one dialog and resets it on every later open. activityId is filled only after the
     * begin request succeeds, so before a session has started this shows a toast instead of the
     * dialog.
     */
    private void showSetYinSi() {
        if (mSetMovieYinsiDialog == null) {
            mSetMovieYinsiDialog = new SetMovieYinsiDialog(this);
        }else{
            mSetMovieYinsiDialog.resetView();
        }
        if(TextUtils.isEmpty(activityId)){
            Utils.showToast(this, "直播活动ID不能为空!");
        }else{
            mSetMovieYinsiDialog.initDate(true,activityId);
            mSetMovieYinsiDialog.show();
        }
    }

    /**
     * 按钮监听
     */
    private View.OnClickListener btnsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvZhiBoBack: //直播返回
                    finish();
                    break;
                case R.id.ivZhiBoSwitchCamera:
                    /**
                     * 切换大广角和小广角
                     */
                    if (glSurfaceView != null) {
                        glSurfaceView.switchCamera();
                    } else {
                        switchCamera();
                    }

                    break;
                case R.id.ivZhiBoHandle: //直播控制
                    if (isfrist) {
                        ivZhiBoHandle.setEnabled(false);
                        if (mCamera == null) {
                            Utils.showToast(ZhiBoPhoneActivity.this, "请检查是否给与摄像头权限");
                            finish();
                        } else {
                            mCamera.takePicture(null, null, pictureCallback);
                        }

                    } else {
                        if (glSurfaceView.getPublisher().isRecording()) {
                            glSurfaceView.getPublisher().stopPublish();
                        } else {
                            glSurfaceView.getPublisher().publish();
                        }
                    }
                    break;
                case R.id.tvZhiBoYinSi: //直播隐私
                    showSetYinSi();
                    break;
                default:
                    break;
            }
        }
    };

    //上传视频信息
    String activityId = "";
    /**
     * Zero means no session has been reported as begun. On a successful begin it becomes the
     * current time plus 3000 ms; for example, a begin at 1,000,000 ms gives 1,003,000, sent as
     * both beginTime and streamName.
     */
    long zhibo_start_time = 0;
    long zhibo_stop_time = 0;
    /**
     * Elapsed broadcast seconds, counted by handler message 1.
     */
    int mZhiBoLastTime = 0;


    @Override
    protected void onResume() {
        super.onResume();
        // A change is requested only when the current request differs from the wanted one.
        // isVertical false forces landscape, and true forces portrait.
        if ((!isVertical && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (isVertical && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (glSurfaceView != null) {
            // The streaming view and both map fragments get the activity's resume and pause calls
            // forwarded by hand.
            glSurfaceView.onResume();
        }
        mSmallMapZhiboFragment.onResume();
        mBigMapZhiboFragment.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (glSurfaceView != null) {
            glSurfaceView.onPause();
        }
        tvZhiBoState.setText("直播暂停");

        mSmallMapZhiboFragment.onPause();
        mBigMapZhiboFragment.onPause();
        // Location updates stop on pause, but the elapsed-time counter keeps running.
        mZhiboLocationUtils.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (glSurfaceView != null) {
            glSurfaceView.onDestroy();
        }
        tvZhiBoState.setText("直播停止");
        mZhiboLocationUtils.destory();
    }


    /**
     * 开始直播
     */
    private void onZhiBoStart() {
        mZhiboLocationUtils.start();

        startTimer();
        //创健房间号
        createChartRoom();
        Map<String, String> map = new HashMap<>();
        AuthroizeToolV2.getInstance().sendByGet("http://dev.example:8010/ss/mobileLive/begin", map, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtil.e("onZhiBoStart==>" + result);
                JSONObject jobj = JsonTools.getJSONObject(result);
                String status = JsonTools.getString(jobj, "server_status");
                if ("200".equals(status)) {
                    JSONObject data = JsonTools.getJSONObject(jobj, "data");
                    activityId = JsonTools.getString(data, "activityId");
                    zhibo_start_time = System.currentTimeMillis() + 3000;
                } else {
                    String server_error = JsonTools.getString(jobj, "server_error");
                    Utils.showToast(ZhiBoPhoneActivity.this, server_error);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);

            }
        });

    }

    /**
     * Called on publish failure, code 102 and publish stop. Location and timer always stop, but
     * the record request is sent only when a begin was reported. Any reply or error sets
     * zhibo_start_time back to 0, so a second stop does not send it again; only a "200" reply
     * closes the screen.
     */
    private void onZhiBoStop() {
        mZhiboLocationUtils.stop();

        stopTimer();

        if (zhibo_start_time != 0) {
            zhibo_stop_time = System.currentTimeMillis();
            Map<String, String> map = new HashMap<>();
            map.put("activityId", ""+activityId);
            map.put("beginTime", ""+zhibo_start_time);
            map.put("endTime", ""+zhibo_stop_time);
            map.put("pushURL", ""+DEFAULT_PUSHSTREAM_URL);
            map.put("from", "1");
            map.put("streamName", ""+zhibo_start_time);
            showLoadingDialog();
            // The record request carries activityId, the begin and end times, the push address,
            // and zhibo_start_time as streamName.
            AuthroizeToolV2.getInstance().sendByGet("http://dev.example:8010/ss/mobileLive/record", map, new BaseCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    hideLoadingDialog();
                    zhibo_start_time = 0;
                    LogUtil.e("onZhiBoStop==>" + result);
                    JSONObject jobj = JsonTools.getJSONObject(result);
                    String status = JsonTools.getString(jobj, "server_status");
                    if ("200".equals(status)) {
                        JSONObject data = JsonTools.getJSONObject(jobj, "data");
                        String taskId = JsonTools.getString(data, "taskId");

                        finish();
                    } else {
                        String server_error = JsonTools.getString(jobj, "server_error");
                        if (!TextUtils.isEmpty(server_error))
                            Utils.showToast(ZhiBoPhoneActivity.this, server_error);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    hideLoadingDialog();

                    zhibo_start_time = 0;
                }
            });
        }
    }

    /**
     * The first tick arrives after one second; each tick schedules the next.
     */
    private void startTimer() {
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * The count is reset before message 2, which drops pending ticks and shows zero time.
     */
    private void stopTimer() {
        mZhiBoLastTime = 0;
        handler.sendEmptyMessage(2);
    }

    /**
     * Created during field initialization on the activity's main thread, so messages are handled
     * there and can touch views. Message 1 adds one second and reschedules itself every 1000 ms,
     * and message 2 stops the ticking.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mZhiBoLastTime++;
                    tvZhiBoTime.setText(getVideoTotalTimeStr());
                    handler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 2:
                    handler.removeMessages(1);
                    tvZhiBoTime.setText("00:00:00");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public String getVideoTotalTimeStr() {
        // Worked example: mZhiBoLastTime = 3725 gives "01:02:05".
        return Utils.formatTime(mZhiBoLastTime);
    }

    @Override
    public void onPublish(int code, String msg) {
        LogUtil.e("推流器状态======>" + code + "|" + msg);
        switch (code) {
            case Publisher.PUBLISH_FAILED://退出推流
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivZhiBoHandle.setImageResource(R.mipmap.icon_zhobo_kaishi);
                        tvZhiBoState.setText("直播出错");

                        onZhiBoStop();
                        Utils.showToast(ZhiBoPhoneActivity.this, "直播出错，请稍后再试!");
                    }
                });
                break;
            case 102:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivZhiBoHandle.setImageResource(R.mipmap.icon_zhobo_kaishi);
                        tvZhiBoState.setText("直播出错");
                        onZhiBoStop();
                    }
                });
                break;
            case 103:
                break;
            case Publisher.PUBLISH_STARTED: //推流开始
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivZhiBoHandle.setImageResource(R.mipmap.icon_zhobo_jieshu);
                        tvZhiBoState.setText("正在直播");
                        onZhiBoStart();
                    }
                });
                break;
            case Publisher.PUBLISH_STOPPED://推流结束
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ivZhiBoHandle.setImageResource(R.mipmap.icon_zhobo_kaishi);
                        tvZhiBoState.setText("直播暂停");
                        //手动请求直播结束
                        onZhiBoStop();
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * 创建聊天房间
     */
    private void createChartRoom() {

        AuthroizeToolV2.getInstance().getUserInfo(new AuthroizeToolV2.UserInfoBack() {
            @Override
            public void onUserInfoBack(String json) {

                LogUtil.e("userinfojson==>" + json);
                JSONObject userJsonObject = JsonTools.getJSONObject(json);
                String server_status = JsonTools.getString(userJsonObject, "server_status");
                if ("200".equalsIgnoreCase(server_status)) {

                    String nick_name = JsonTools.getString(userJsonObject, "nick_name");
                    String user_name = JsonTools.getString(userJsonObject, "user_name");
                    String showName = TextUtils.isEmpty(nick_name) ? user_name : nick_name;//显示名字
                    String avatar_small = JsonTools.getString(userJsonObject, "avatar_small");

                    Map<String, String> map = new HashMap<>();
                    map.put("userName", showName);
                    map.put("portraitUri", avatar_small);
                    AuthroizeToolV2.getInstance().sendByGet("http://dev.example:8010/rongcloud/chatroomservice/createchatroom", map, new BaseCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            // 返回结果含有聊天室 token，不写入日志
                            LogUtil.e("createChartRoom==>");
                            JSONObject jobj = JsonTools.getJSONObject(result);
                            String status = JsonTools.getString(jobj, "server_status");
                            if ("200".equals(status)) {
                                JSONObject data = JsonTools.getJSONObject(jobj, "data");
                                String token = JsonTools.getString(data, "token");
                                String roomId = JsonTools.getString(data, "roomid");
                                LogUtil.e("创健房间号为roomId==>" + roomId);
                            } else {
                                String server_error = JsonTools.getString(jobj, "server_error");
                                if (!TextUtils.isEmpty(server_error))
                                    Utils.showToast(ZhiBoPhoneActivity.this, server_error);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                        }
                    });

                } else {
                    Utils.showToast(ZhiBoPhoneActivity.this, "读取用户资料失败，请重新登录!");
                }
            }
        });
    }

    /**
     * 链接Rong云
     *
     * @param token
     * @param name
     * @param img
     */
    private void connectRongIM(String token, String name, String img) {
        String packageName = getApplicationInfo().packageName;

        if (packageName.equals(BaseApplication.getCurProcessName(getApplicationContext()))) {

            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {
                    LogUtil.e("LoginActivity  --onTokenIncorrect");
                }

                @Override
                public void onSuccess(String userid) {
                    LogUtil.e("LoginActivity--onSuccess" + userid);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    LogUtil.e("LoginActivity--onError" + errorCode);
                }
            });
        }
    }

    /**
     * Created on first use and reused by later show calls.
     */
    HLoadingDialog mHLoadingDialog;

    public void showLoadingDialog() {
        if (mHLoadingDialog == null) mHLoadingDialog = new HLoadingDialog(this);
        mHLoadingDialog.show();
    }

    /**
     * Any exception thrown by dismiss is swallowed, so hiding from a network callback cannot
     * crash.
     */
    public void hideLoadingDialog() {
        if (mHLoadingDialog != null) {
            try {
                mHLoadingDialog.dismiss();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Assigned in initView. onResume and onPause call them directly, so they must be set before
     * the first resume.
     */
    SmallMapZhiboFragment mSmallMapZhiboFragment;
    SmallMapZhiboFragment mBigMapZhiboFragment;
    ZhiboLocationUtils mZhiboLocationUtils;
}
