/*
 * Plays a live stream in a texture view and surrounds it with a chat room, a small and a large
 * map, sharing, and hold-to-talk voice messages. onCreate reads the path and ZhiboMovie from the
 * intent, builds a PlayContext and a player, then wires up the chat and map fragments. The player
 * reports through videoState, whose handlers create the video view, start playback once
 * preparation completes and drive a once-per-second elapsed counter on handler. Typed text and
 * Base64-encoded voice recordings both go through sendMsg, which fetches the user's info and token
 * before posting to the chat service and echoing the message into the chat fragment. The recording
 * state (mRecorder, mYuYinTime, isRecording) is shared by the touch listener, the timer ticks and
 * stopLuYin, and all of them read and write it on the main thread.
 */
package com.calnovia.showsports.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.libumengshare.ShareUtils;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.nettool.NetTool;
import com.calnovia.showsports.R;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.bean.ZhiboMovie;
import com.calnovia.showsports.utils.Constants;
import com.calnovia.showsports.utils.StringUtils;
import com.calnovia.showsports.utils.UmengEvents;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.utils.ZhiboLocationUtils;
import com.calnovia.showsports.view.ChartFragment;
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
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.net.utils.Base64;

import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class PlayerZhiBoActivity extends BaseActivity implements OnPlayStateListener {

    private LetvNormalAndPanoHelper playHelper;
    private PlayContext playContext;
    private ISplayer player;
    /**
     * Stream address from the intent bundle; it stays empty when no bundle arrives, and whether it
     * is empty decides whether PlayContext uses the player proxy.
     */
    private String path = "";
    private TextureView videoView;
    /**
     * Bundle passed under DATA; PlayerFactory receives it, and createOnePlayer reads its PLAY_MODE
     * to decide whether to seek back to lastPosition.
     */
    private Bundle mBundle;
    /**
     * Intent extra key under which the caller puts the bundle that holds the play path and
     * PLAY_MODE.
     */
    public final static String DATA = "data";
    ChartFragment cfCharet;
    View cfView;
    /**
     * Values sent as msgType to the chat service; sendMsg also compares against them, ignoring
     * case, to decide whether to add a duration and which local message type to build.
     */
    public static final String TxtMsg = "TxtMsg";
    public static final String VcMsg = "VcMsg";
    ShareUtils mShareUtils;
    /**
     * Chat room and activity ids copied from movie; they join the chat fragment in onCreate and go
     * into every message sent by sendMsg.
     */
    private String roomid = "";
    private String activityId = "";
    /**
     * Live session data from the intent; shareZhiBo refuses to share while it is null.
     */
    ZhiboMovie movie;
    /**
     * 最长录音时间
     */
    private static int MAX_RECORD_TIME = 60 * 60 * 1000; // 1hour
    /**
     * Created for each press in startLuYin and released and nulled in stopLuYin or on a failed
     * start, so a non-null value means a recorder may be live.
     */
    private MediaRecorder mRecorder = null;
    /**
     * File of the latest recording, named from its start time to the second; sendVoiceMessage and
     * getBase64String read it after recording stops.
     */
    private String mYuYinPath = "";
    /**
     * 录音时长
     */
    private long mYuYinTime = 0;
    /**
     * 标记正在录音
     */
    private boolean isRecording = false;

    /**
     * 录音限时计时器
     */
    private Timer mRecoredLastTimer;
    private ImageView ivYuYinTip;
    /**
     * Target of the delayed message for the too-short tip: any message it receives hides
     * ivYuYinTip, one second after stopLuYin shows the tip.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ivYuYinTip.setVisibility(View.GONE);
        }
    };
    private EditText etMessageContent;
    private View fgBigMap;
    private View fgSmallMap;
    private TextView tvZhiBoTime;
    private TextView tvZhiBoState;

    /**
     * The screen is kept on for the whole page. The order of the next calls matters:
     * loadDataFromIntent fills path, mBundle, roomid and activityId, which initPlayContext,
     * createOnePlayer and the chat fragment then read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.e("直播播放页面回调生命周期===>onCreate");
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_zhibo);
        loadDataFromIntent();
        initPlayContext();
        // No surface exists yet, so the player is created with null; onSurfaceTextureAvailable
        // later attaches the texture view's surface through setDisplay.
        createOnePlayer(null);
        findViewById(R.id.ivZhiBoDanMu).setOnClickListener(btnsOnClickListener);
        cfView = findViewById(R.id.cfCharet);
        cfCharet = (ChartFragment) getFragmentManager().findFragmentById(R.id.cfCharet);
        cfCharet.addChartRoom(roomid, activityId);
        // The chat panel starts hidden; the ivZhiBoDanMu button toggles it.
        cfView.setVisibility(View.GONE);
        etMessageContent = (EditText) findViewById(R.id.etMessageContent);
        findViewById(R.id.tvSendMessage).setOnClickListener(btnsOnClickListener);
        findViewById(R.id.ivPlayShare).setOnClickListener(btnsOnClickListener);
        findViewById(R.id.ivPlayMap).setOnClickListener(btnsOnClickListener);
        findViewById(R.id.tvZhiBoBack).setOnClickListener(btnsOnClickListener);
        ivYuYinTip = (ImageView) findViewById(R.id.ivYuYinTip);
        // Hold-to-talk: a press starts recording, lifting the finger sends the recording if it is
        // long enough, and a cancelled gesture discards it. Returning true claims the gesture, so
        // this view keeps receiving MOVE, UP and CANCEL after DOWN.
        findViewById(R.id.ivYuYin).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startLuYin();
                        ivYuYinTip.setVisibility(View.VISIBLE);
                        ivYuYinTip.setImageResource(R.mipmap.yuyin_tip_moveup);
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtil.e("即将发送了");
                        ivYuYinTip.setVisibility(View.GONE);
                        stopLuYin();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Any finger movement during the press swaps the tip image; the tip stays
                        // visible until UP or CANCEL.
                        ivYuYinTip.setImageResource(R.mipmap.yuyin_tip_songkai);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        LogUtil.e("取消发送了");
                        ivYuYinTip.setVisibility(View.GONE);
                        // The recording is stopped and released; its zeroed length keeps it from
                        // being sent.
                        mYuYinTime = 0;
                        stopLuYin();
                        break;
                }
                return true;
            }
        });
        tvZhiBoTime = (TextView) findViewById(R.id.tvZhiBoTime);
        tvZhiBoState = (TextView) findViewById(R.id.tvZhiBoState);
        fgSmallMap = findViewById(R.id.fgSmallMap);
        // The two map fragments swap through their size listeners: the small map's changeSize
        // shows the big one and hides itself, and the big map's does the reverse. Both start
        // hidden, and ivPlayMap toggles only the small one.
        fgSmallMap.setVisibility(View.GONE);
        mSmallMapZhiboFragment = (SmallMapZhiboFragment) getFragmentManager().findFragmentById(R.id.fgSmallMap);
        mSmallMapZhiboFragment.setIsSmallMap(true);
        // fgBigMap is assigned a few lines below; the listener reads the field only when it fires,
        // which is after onCreate has finished.
        mSmallMapZhiboFragment.setOnChangeSizeListener(new SmallMapZhiboFragment.OnChangeSizeListener() {
            @Override
            public void changeSize() {
                fgBigMap.setVisibility(View.VISIBLE);
                fgSmallMap.setVisibility(View.GONE);
            }
        });
        fgBigMap = findViewById(R.id.fgBigMap);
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
    }

    /**
     * 开始录音
     */
    private void startLuYin() {
        LogUtil.e("开始直播" + isRecording);
        // The isRecording guard stops a repeated DOWN from creating a second recorder over one
        // still running. mYuYinTime restarts at zero for each recording.
        if (!isRecording) {
            mYuYinTime = 0;//防止不测，重置时间段
            mYuYinPath = Constants.YUYIN_SAVE_PATH + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".aac";
            File root = new File(Constants.YUYIN_SAVE_PATH);
            if (!root.exists()) {
                root.mkdir();
            }
            File aacfile = new File(mYuYinPath);
            LogUtil.e("开始直播检查文件是否存在" + aacfile.exists());
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // The encoder settings, not the .aac suffix, decide the file's content: a 3GPP
            // container holding AMR narrow-band audio.
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                mRecorder.setOutputFile(mYuYinPath);
                mRecorder.prepare();
                mRecorder.start();
            } catch (IOException e) {
                e.printStackTrace();
                isRecording = false;
                mRecorder.release();
                mRecorder = null;
                return;
            }
            isRecording = true;
            //设置一个录音计时例程
            mRecoredLastTimer = new Timer();
            // The length is counted, not measured. After a first 20 ms delay, the timer posts a
            // tick to the main thread every 20 ms that adds 20 to mYuYinTime, clamped at
            // MAX_RECORD_TIME (3,600,000). Holding for 1.5 s gives about 75 ticks, so about 1500
            // ms. Posting keeps every read and write of mYuYinTime on the main thread, where
            // stopLuYin reads it.
            mRecoredLastTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mYuYinTime += 20;
                            if (mYuYinTime >= MAX_RECORD_TIME) {
                                mYuYinTime = MAX_RECORD_TIME;
                            }
                        }
                    });
                }
            }, 20, 20);
        }
    }

    /**
     * 结束录音
     */
    private void stopLuYin() {
        LogUtil.e("停止直播" + isRecording);
        // Runs only for a recording that actually started; after a failed start, or on a second
        // UP, mRecorder is null or isRecording false and nothing happens.
        if (mRecorder != null && isRecording) {
            isRecording = false;
            // The timer is cancelled first so the counted length stops growing while the recorder
            // is stopped.
            mRecoredLastTimer.cancel();
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop() fails when nothing was recorded yet (a tap); the too-short branch below shows it.
            }
            mRecorder.release();
            mRecorder = null;
            // Recordings under one second are not sent; this includes any cancelled one, whose
            // length CANCEL zeroed. The too-short tip shows and mHandler hides it after 1000 ms.
            // For example, 980 ms counted shows the tip, while 1000 ms goes to sendVoiceMessage.
            if (mYuYinTime < 1000) {
                ivYuYinTip.setImageResource(R.mipmap.yuyin_tip_tooshort);
                ivYuYinTip.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                sendVoiceMessage();
            }
        }
    }

    /**
     * 发送音频消息
     */
    private void sendVoiceMessage() {
        //发送音频数据
        File voiceFile = new File(mYuYinPath);
        // Sends only if the recording file exists. An empty encoding, which getBase64String
        // returns on any read error, gives a toast instead.
        if (voiceFile.exists()) {
            //把音频数据编码
            String messagetext = getBase64String();
            if (TextUtils.isEmpty(messagetext)) {
                Utils.showToast(PlayerZhiBoActivity.this, "语音数据不能为空!");
            } else {
                //格式化声音时长
                int voicelasttime = (int) mYuYinTime / 1000;
                // The cast binds to mYuYinTime before the division, so the duration is whole
                // seconds rounded down: 2980 ms becomes 2.
                LogUtil.e("音频数据Base编码后==>" + messagetext);
                sendMsg(VcMsg, messagetext, voicelasttime);
            }
        }
    }

    /**
     * 把音频数据进行Base64编码
     *
     * @return ba64data
     */
    private String getBase64String() {
        // Reads the whole recording into memory in 1024-byte chunks and returns it as a Base64
        // string. Any exception is printed and the empty string is returned, which
        // sendVoiceMessage treats as no data.
        String ba64data = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            FileInputStream fis = new FileInputStream(new File(mYuYinPath));
            byte[] buf = new byte[1024];
            int n;
            while (-1 != (n = fis.read(buf))) {
                baos.write(buf, 0, n);
            }
            fis.close();
            LogUtil.e("编码前的数据==>" + baos.toByteArray());
            ba64data = Base64.encodeBase64String(baos.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ba64data;
    }

    /**
     * Called on each prepare-complete event. It schedules the first elapsed-time tick one second
     * ahead, and handler's case 1 then reschedules itself every second.
     */
    private void onPlayStart() {
        tvZhiBoState.setText("正在直播");
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Resets the second counter and lets handler case 2 drop the pending tick and show 00:00:00.
     */
    private void onPlayStop() {
        mZhiBoLastTime = 0;
        handler.sendEmptyMessage(2);
    }

    /**
     * 分享直播
     */
    private void shareZhiBo() {
        // Shares a link to this live session, with the presenter's name in the title and text and
        // the session cover as the image; the share panel and its callbacks come from ShareUtils
        // and the share SDK.
        if (movie == null) {
            Utils.showToast(PlayerZhiBoActivity.this, "直播好友列表为空,不能微分享！");
            return;
        }
        //直播者姓名
        String showname = movie.getUserName();
        //直播中封面图标
        String avatar_small = movie.getActivityPicUrl();
        mShareUtils = new ShareUtils(this);
        // Share results arrive on this listener; onActivityResult forwards the SDK results it
        // needs in order to reach here.
        mShareUtils.setUmShareListener(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                // The favorite target is matched by its enum name and only logged. Every other
                // platform gets a success toast, and QQ, QZONE, WEIXIN and WEIXIN_CIRCLE each
                // record the analytics event named below, with QQ and QZONE sharing one name;
                // other platforms record none.
                if (platform.name().equals("WEIXIN_FAVORITE")) {
                    LogUtil.e(platform + " 收藏成功啦");
                } else {
                    Toast.makeText(PlayerZhiBoActivity.this, " 分享成功！", Toast.LENGTH_SHORT).show();
                    LogUtil.e(platform + " 分享成功啦");
                    //收集友盟统计数据
                    if (platform == SHARE_MEDIA.QQ) {
                        UmengEvents.onEvent(PlayerZhiBoActivity.this, "QQShare");
                    } else if (platform == SHARE_MEDIA.QZONE) {
                        UmengEvents.onEvent(PlayerZhiBoActivity.this, "QQShare");
                    } else if (platform == SHARE_MEDIA.WEIXIN) {
                        UmengEvents.onEvent(PlayerZhiBoActivity.this, "wxMomentsShare");
                    } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        UmengEvents.onEvent(PlayerZhiBoActivity.this, "wxFriendsShare");
                    }
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(PlayerZhiBoActivity.this, " 分享失败！", Toast.LENGTH_SHORT).show();
                LogUtil.e(platform + " 分享失败啦");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(PlayerZhiBoActivity.this, " 分享取消了！", Toast.LENGTH_SHORT).show();
                LogUtil.e(platform + " 分享取消了");
            }
        });
        mShareUtils.setShare_content_title(showname + "正在直播");
        mShareUtils.setShare_content_text(showname + "正在直播,快来围观吧~~~");
        //点击跳转到哪里去
        String target = "http://dev.example:8010/ss/shareLive/share?username=" + URLEncoder.encode(showname) + "&uid=" + movie.getUserId() + "&site=" + URLEncoder.encode(movie.getPlayURL()) + "&from=groupmessage&isappinstalled=0";
        // The presenter's name and the play address are URL-encoded as query values.
        LogUtil.e("分享的URL==》" + target);
        mShareUtils.setShare_content_url(target);
        // Falls back to the app icon resource when the session has no cover URL.
        UMImage image = null;
        if (TextUtils.isEmpty(avatar_small)) {
            image = new UMImage(this, R.mipmap.ic_log);
        } else {
            image = new UMImage(this, avatar_small);
        }
        mShareUtils.setShare_content_image(image);
        // Counted when the panel opens, before the user picks a platform or the share completes.
        UmengEvents.onEvent(this, "enableShare");
        mShareUtils.show();
    }

    /**
     * Hands the results of activities launched by the share SDK back to UMShareAPI, which reports
     * them to the listener set in shareZhiBo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("直播播放页面回调生命周期===>onActivityResult");
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 发送聊天消息
     *
     * @param msgtype msgcontents
     */
    private void sendMsg(final String msgtype, final String msgcontents, final int voicelasttime) {
        //获取登录用户的信息
        AuthroizeToolV2.getInstance().getUserInfo(new AuthroizeToolV2.UserInfoBack() {
            @Override
            public void onUserInfoBack(String json) {
                // Sending takes three asynchronous steps, each only after the previous one
                // succeeds: user info for the display name and avatar, then the token for the user
                // id, then the POST to the chat service. A non-200 status at any step, or a
                // network error on the POST, ends the chain with a toast.
                LogUtil.e("userinfojson==>" + json);
                JSONObject userJsonObject = JsonTools.getJSONObject(json);
                String server_status = JsonTools.getString(userJsonObject, "server_status");
                if ("200".equalsIgnoreCase(server_status)) {
                    String nick_name = JsonTools.getString(userJsonObject, "nick_name");
                    String user_name = JsonTools.getString(userJsonObject, "user_name");
                    // The nickname is preferred; an empty one falls back to the account user name.
                    final String showname = TextUtils.isEmpty(nick_name) ? user_name : nick_name;
                    final String avatar_small = JsonTools.getString(userJsonObject, "avatar_small");
                    AuthroizeToolV2.getInstance().getToken(new AuthroizeToolV2.AuthroizeCallBack() {
                        @Override
                        public void onAuthroizeBack(String status, String msg, String accsesstoken, final String uid) {
                            if (!StringUtils.isEqualIgnoreCase("200", status)) {
                                Utils.showToast(PlayerZhiBoActivity.this, "请先登录再重试!");
                            } else {
                                // Sender details travel as a JSON string in the extra field, so
                                // each message carries the sender's id, name and avatar; the small
                                // avatar is stored under avatar_large. JSON errors are swallowed,
                                // keeping whatever fields were already put.
                                final JSONObject userinfoextra = new JSONObject();
                                try {
                                    userinfoextra.put("user_id", uid);
                                    userinfoextra.put("nick_name", showname);
                                    userinfoextra.put("avatar_large", avatar_small);
                                    userinfoextra.put("type", "3");
                                } catch (Exception ex) {
                                }
                                //聊天室消息发送
                                Map<String, String> map = new HashMap<String, String>();
                                // Form fields for the chat service; msgType is TxtMsg or VcMsg as
                                // passed in.
                                map.put("activityId", activityId);
                                map.put("fromId", uid);
                                map.put("toChatroomId", roomid);
                                map.put("msgType", msgtype);
                                //msgContent
                                final JSONObject msgContentJson = new JSONObject();
                                try {
                                    //{"duration":"","extra":"","content":""}
                                    if (StringUtils.isEqualIgnoreCase(VcMsg, msgtype)) {
                                        // Only voice messages carry a duration, in whole seconds.
                                        // A voice message becomes duration "2", extra and the
                                        // Base64 content; a text message is the same without the
                                        // duration.
                                        msgContentJson.put("duration", "" + voicelasttime);
                                    }
                                    msgContentJson.put("extra", userinfoextra.toString());
                                    msgContentJson.put("content", msgcontents);
                                } catch (Exception ex) {
                                }
                                map.put("msgContent", msgContentJson.toString());
                                NetTool netTool = new NetTool();
                                netTool.sendByPost("http://dev.example:8010/rongcloud/chatroomservice/sendmessage", map, new BaseCallBack<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        super.onSuccess(result);
                                        LogUtil.e("sendMsg==>" + result);
                                        JSONObject jobj = JsonTools.getJSONObject(result);
                                        String status = JsonTools.getString(jobj, "server_status");
                                        // Only a 200 status echoes the message locally. Otherwise
                                        // the server's error text is shown and the typed text
                                        // stays in the box.
                                        if ("200".equals(status)) {
                                            LogUtil.e("发送消息成功");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //本地处理一下添加到listview中去
                                                    etMessageContent.setText("");
                                                    // Builds a local Message from the same uid, room and
                                                    // content the server received, so the chat fragment
                                                    // can list it without waiting for the room to
                                                    // deliver it back. The edit box is cleared for both
                                                    // message types.
                                                    io.rong.imlib.model.Message message = new io.rong.imlib.model.Message();
                                                    message.setSenderUserId(uid);
                                                    message.setTargetId(roomid);
                                                    message.setSentTime(System.currentTimeMillis());
                                                    if (StringUtils.isEqualIgnoreCase(VcMsg, msgtype)) {
                                                        // The voice content is built from the bytes of the
                                                        // full msgContent JSON, duration and extra included.
                                                        VoiceMessage voiceMessage = new VoiceMessage(msgContentJson.toString().getBytes());
                                                        voiceMessage.setExtra(userinfoextra.toString());
                                                        message.setContent(voiceMessage);
                                                        //友盟统计数据
                                                        UmengEvents.onEvent(PlayerZhiBoActivity.this, "sendVoiceCommentOfLive");
                                                    } else if (StringUtils.isEqualIgnoreCase(TxtMsg, msgtype)) {
                                                        TextMessage textMessage = TextMessage.obtain(msgcontents);
                                                        textMessage.setExtra(userinfoextra.toString());
                                                        message.setContent(textMessage);
                                                        //友盟统计数据
                                                        UmengEvents.onEvent(PlayerZhiBoActivity.this, "sendTextCommentOfLive");
                                                    }
                                                    cfCharet.sendOneMsgSucc(message);
                                                }
                                            });
                                        } else {
                                            String server_error = JsonTools.getString(jobj, "server_error");
                                            Utils.showToast(PlayerZhiBoActivity.this, server_error);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        super.onError(ex, isOnCallback);
                                        Utils.showToast(PlayerZhiBoActivity.this, "网络错误!");
                                    }
                                });
                            }
                        }
                    });
                } else {
                    Utils.showToast(PlayerZhiBoActivity.this, JsonTools.getString(userJsonObject, "server_error"));
                }
            }
        });
    }

    /**
     * Reads the path from the bundle under DATA, but takes the ZhiboMovie from the intent's own
     * extras, not from the bundle.
     */
    private void loadDataFromIntent() {
        LogUtil.e("直播播放页面回调生命周期===>loadDataFromIntent");
        Intent intent = getIntent();
        if (intent != null) {
            mBundle = intent.getBundleExtra(DATA);
            // Without the bundle only a toast appears: path stays empty, movie stays null and both
            // ids stay empty strings, so the player gets an empty source and shareZhiBo refuses.
            if (mBundle == null) {
                Toast.makeText(this, "no data", Toast.LENGTH_LONG).show();
            } else {
                path = mBundle.getString("path");
                movie = (ZhiboMovie) intent.getSerializableExtra("movie");
                roomid = movie.getRoomId();
                activityId = movie.getActivityId();
                LogUtil.e("将要直播的地址是===>" + path);
                LogUtil.e("将要直播的roomid是===>" + roomid);
                LogUtil.e("将要直播的activityId是===>" + activityId);
                LogUtil.e("将要直播的getLatitude是===>" + movie.getLatitude());
            }
        }
    }

    private void initPlayContext() {
        playContext = new PlayContext(this);
        // An empty path turns the player proxy on; createOnePlayer turns it off again whenever a
        // path is present, so both places agree.
        playContext.setUsePlayerProxy(TextUtils.isEmpty(path));
    }


    private void initNormalVideoView() {
        if (videoView == null || !(videoView instanceof TextureView)) {
            videoView = new TextureView(this);
            addVideoView();
        }
    }

    /**
     * Sizes the container to a 16:9 box across the screen and fits the video inside it, keeping
     * the video's aspect ratio; it reads the player's video size, so player must already exist. A
     * 1080 px screen gives a 1080 x 607 container (1080*9/16 truncated). A 1280 x 720 video then
     * gets ratio min(0.84375, 0.8431) = 0.8431 and a view of about 1079 x 607, centered. With an
     * unknown size (0), the view fills the container.
     */
    private void addVideoView() {
        videoView.setSurfaceTextureListener(mSurfaceTextureListener);

        int screenWidth = GetDeviceInfo.getScreenWidth(this);
        int containerHeight = screenWidth * 9 / 16;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (player.getVideoWidth() != 0 && player.getVideoHeight() != 0) {
            double ratio = Math.min((double) screenWidth / player.getVideoWidth(), (double) containerHeight / player.getVideoHeight());
            params = new RelativeLayout.LayoutParams((int) (ratio * player.getVideoWidth()), (int) (ratio * player.getVideoHeight()));
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        videoContainer.getLayoutParams().width = screenWidth;
        videoContainer.getLayoutParams().height = containerHeight;

        videoContainer.addView(videoView, params);
    }

    /**
     * Connects the texture view's surface to the player: a new Surface goes to the existing
     * player, or a player is created with it if none exists. Size changes are passed on through
     * PlayerParamsHelper. Returning true from onSurfaceTextureDestroyed lets the view release the
     * SurfaceTexture itself.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (player != null) {
                PlayerParamsHelper.setViewSizeChange(player, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (player != null) {
                player.setDisplay(new Surface(surface));
            } else {
                createOnePlayer(new Surface(surface));
            }
        }
    };

    /**
     * The player and both map fragments follow the activity: they resume here and pause in
     * onPause, with the fragments' onResume and onPause called directly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e("直播播放页面回调生命周期===>onResume");
        if (player != null) {
            player.start();
        }
        mSmallMapZhiboFragment.onResume();
        mBigMapZhiboFragment.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.e("直播播放页面回调生命周期===>onPause");
        if (player != null) {
            player.pause();
        }
        mSmallMapZhiboFragment.onPause();
        mBigMapZhiboFragment.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e("直播播放页面回调生命周期===>onDestroy");
        // The play context, the player and the pending tick are released when the page is
        // destroyed.
        if (playContext != null) {
            playContext.destory();
        }
        stopAndRelease();
        handler.removeMessages(1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoView != null && videoView instanceof TextureView) {
        }
    }

    /**
     * Playback position saved when the player is released; createOnePlayer seeks back to it only
     * when it is above zero and the bundle's play mode is VOD.
     */
    private long lastPosition;

    /**
     * Stops, resets and releases the player in that order and nulls the field, so onResume,
     * onPause and the size-change callback then skip it.
     */
    private void stopAndRelease() {
        if (player != null) {// back to last position
            lastPosition = player.getCurrentPosition();
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    private void createOnePlayer(Surface surface) {
        // The factory gets the shared playContext, the intent bundle, this activity and the
        // surface, which is null on the first call from onCreate.
        player = PlayerFactory.createOnePlayer(playContext, mBundle, this, surface);
        if (!TextUtils.isEmpty(path)) {
            playContext.setUsePlayerProxy(false);
        }
        player.setDataSource(path);
        if (lastPosition > 0 && mBundle.getInt(LetvParamsUtils.PLAY_MODE) == LetvParamsUtils.PLAY_MODE_VOD) {
            player.seekTo(lastPosition);
        }

        // Preparation is asynchronous. Playback and the elapsed-time counter start only when
        // MEDIA_EVENT_PREPARE_COMPLETE arrives in handlePlayerEvent.
        player.prepareAsync();
    }

    @Override
    public void videoState(int state, Bundle bundle) {
        // Every event goes to all four handlers, and each one ignores the codes it does not list.
        // PLAYER_ERROR is handled both in handleVideoInfoEvent and in handlePlayerEvent.
        handleADEvent(state, bundle);
        handleVideoInfoEvent(state, bundle);
        handlePlayerEvent(state, bundle);
        handleLiveEvent(state, bundle);
    }

    /**
     * On PLAYER_ERROR the state line shows the player's error message; the elapsed counter for the
     * same event is stopped in handlePlayerEvent.
     */
    private void handleVideoInfoEvent(int state, Bundle bundle) {
        switch (state) {
            case ISplayer.PLAYER_ERROR:
                int errorCode = bundle.getInt("errorCode");
                String errorMsg = bundle.getString("errorMsg");
                tvZhiBoState.setText("直播失败:"+errorMsg);
                break;
            case 4000:
                if (playContext == null) {
                    return;
                }
                Map<Integer, String> map = playContext.getDefinationsMap();
                if (map == null || map.entrySet() == null) {
                    return;
                }
                Integer key;
                String value;
                for (Iterator<Map.Entry<Integer, String>> it = map.entrySet().iterator(); it != null && it.hasNext(); ) {
                    Map.Entry<Integer, String> entry = it.next();
                    key = entry.getKey();
                    value = entry.getValue();
                }
                break;
        }
    }

    private void handlePlayerEvent(int state, Bundle bundle) {
        int width;
        int height;
        switch (state) {
            case ISplayer.MEDIA_EVENT_VIDEO_SIZE:
                if (videoView == null || player == null) {
                    return;
                }
                if (videoView instanceof TextureView) {
                    width = bundle.getInt("width");
                    height = bundle.getInt("height");
                } else {
                    width = bundle.getInt("width");
                    height = bundle.getInt("height");
                }
                break;
            // Playback starts only here, once preparation finishes, and onPlayStart starts the
            // elapsed counter at the same moment.
            case ISplayer.MEDIA_EVENT_PREPARE_COMPLETE:
                if (player != null) {
                    player.start();
                    onPlayStart();
                }
                break;
            // Besides setting the same state text, an error stops and clears the elapsed counter
            // through onPlayStop.
            case ISplayer.PLAYER_ERROR:
                int errorCode = bundle.getInt("errorCode");
                String errorMsg = bundle.getString("errorMsg");
                tvZhiBoState.setText("直播失败:"+errorMsg);
                onPlayStop();
                break;
            // Creates the video view and hands it to playContext. initNormalVideoView adds the
            // view only once, so repeated PLAYER_PREPARE_VIDEO_VIEW events reuse the same view.
            case ISplayer.PLAYER_PREPARE_VIDEO_VIEW:
                initNormalVideoView();
                playContext.setVideoContentView(videoView);
                break;
        }
    }

    /**
     * On event 4001, the first playable live entry of the action info becomes the play context's
     * live id; with no playable entry, the id is left as it was.
     */
    private void handleLiveEvent(int state, Bundle bundle) {
        String liveId = null;
        switch (state) {
            case 4001:
                ActionInfo actionInfo = playContext.getActionInfo();
                LiveInfo liveInfo = actionInfo.getFirstCanPlayLiveInfo();
                if (liveInfo != null) {
                    playContext.setLiveId(liveInfo.getLiveId());
                }
                break;
            case 4209:
                liveId = bundle.getString("liveId");
                break;
        }
    }

    private void handleADEvent(int state, Bundle bundle) {
        switch (state) {
            case 4213:
                bundle.getInt(String.valueOf(4213));
                break;
        }
    }

    private TextView console;
    SmallMapZhiboFragment mBigMapZhiboFragment;
    SmallMapZhiboFragment mSmallMapZhiboFragment;
    int mZhiBoLastTime = 0;
    /**
     * Elapsed-time clock in whole seconds. Message 1 is a self-rescheduling tick: each adds one to
     * mZhiBoLastTime, shows it through Utils.formatTime and posts the next tick a second later, so
     * after 75 ticks the view shows formatTime(75). Message 2 removes the pending tick and shows
     * zero; message 3 only removes the tick.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mZhiBoLastTime++;
                    tvZhiBoTime.setText(Utils.formatTime(mZhiBoLastTime));
                    handler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 2:
                    removeMessages(1);
                    tvZhiBoTime.setText("00:00:00");
                    break;
                case 3:
                    removeMessages(1);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private View.OnClickListener btnsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvZhiBoBack:
                    finish();
                    break;
                case R.id.ivPlayMap:
                    // Toggles only the small map; the big map is reached through the small map's
                    // size listener. The analytics event is recorded only when the map is shown.
                    if (fgSmallMap.getVisibility() == View.VISIBLE) {
                        fgSmallMap.setVisibility(View.GONE);
                    } else {
                        fgSmallMap.setVisibility(View.VISIBLE);
                        //友盟统计数据
                        UmengEvents.onEvent(PlayerZhiBoActivity.this, "lookMapOfLive");
                    }
                    break;
                case R.id.tvSendMessage:
                    LogUtil.e("发送消息开始");
                    // An empty box is rejected with a toast. Otherwise the text goes out as TxtMsg
                    // with duration 0, and the box is cleared only after the server accepts it.
                    String messagetext = etMessageContent.getText().toString();
                    if (TextUtils.isEmpty(messagetext)) {
                        Utils.showToast(PlayerZhiBoActivity.this, "消息内容不能为空!");
                    } else {
                        sendMsg(TxtMsg, messagetext, 0);
                    }
                    break;
                case R.id.ivPlayShare:
                    shareZhiBo();
                    break;
                case R.id.ivZhiBoDanMu:
                    //显示或隐藏聊天室
                    if (cfView.getVisibility() == View.GONE) {
                        //友盟统计
                        UmengEvents.onEvent(PlayerZhiBoActivity.this, "lookCommentsOfLive");
                        // The chat panel is shown when hidden and hidden otherwise; the analytics
                        // event above counts only the times it is shown.
                        cfView.setVisibility(View.VISIBLE);
                    } else {
                        cfView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    ZhiboLocationUtils mZhiboLocationUtils;
}
