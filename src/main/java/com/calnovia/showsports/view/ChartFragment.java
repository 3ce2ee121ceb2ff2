/*
 * Shows one chat room's messages in a ListView and joins that room for the signed-in user.
 * addChartRoom stores the room and activity ids, fetches the user's profile and then a login token
 * through AuthroizeToolV2, and passes the uid, display name and avatar to addGroup, whose join
 * request returns a chat token. connectRongIM connects RongIMClient with that token and, once
 * connected, getOldMessages loads history by activity id. Received messages, ChartMsgEvent events
 * for this room, messages passed to sendOneMsgSucc and the loaded history all go into the single
 * MyMessageListAdapter. onCreateView must run before addChartRoom, since it creates the adapter
 * and captures the context that every later step uses.
 */
package com.calnovia.showsports.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.nettool.NetTool;
import com.calnovia.showsports.R;
import com.calnovia.showsports.adapter.MyMessageListAdapter;
import com.calnovia.showsports.base.BaseApplication;
import com.calnovia.showsports.bean.MessageUtils;
import com.calnovia.showsports.event.ChartMsgEvent;
import com.calnovia.showsports.utils.StringUtils;
import com.calnovia.showsports.utils.Utils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 聊天界面
 */
public class ChartFragment extends Fragment {

    /**
     * Host activity captured in onCreateView; used for toasts, for the main-process check and to
     * post adapter refreshes to the UI thread.
     */
    private Activity mContext;
    private View mContentView;
    private ListView mChartContentLiew;

    /**
     * Set by addChartRoom; roomid is both the chatroomId sent when joining and the filter for
     * ChartMsgEvent, while activityId only keys the history request.
     */
    private String roomid;
    private String activityId;

    /**
     * One adapter backs the whole list: live, sent and historical messages all land here, and it
     * is released in onDestroyView.
     */
    MyMessageListAdapter mMessageListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_chart, null);
        mChartContentLiew = (ListView) mContentView.findViewById(R.id.mChartContentLiew);
        mMessageListAdapter = new MyMessageListAdapter(getActivity());
        mChartContentLiew.setAdapter(mMessageListAdapter);
        // This registration is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);// 注册eventbus
        return mContentView;
    }

    /**
     * 请求聊天室的id   再加入聊天室
     *
     * @param roomids
     */
    public void addChartRoom(final String roomids, final String activityIds) {
        roomid = roomids;
        activityId = activityIds;
        LogUtil.e("房间号是===>" + roomid);
        // TextUtils.isEmpty treats null and an empty string alike, so either one shows the toast
        // and nothing is requested.
        if (TextUtils.isEmpty(roomid)) {
            Utils.showToast(mContext, "房间号为空不能加入聊天");
        } else {
            // 获取userid portraituri

            AuthroizeToolV2.getInstance().getUserInfo(new AuthroizeToolV2.UserInfoBack() {
                @Override
                public void onUserInfoBack(String json) {
                    LogUtil.e("userinfojson==>" + json);
                    JSONObject userJsonObject = JsonTools.getJSONObject(json);
                    String server_status = JsonTools.getString(userJsonObject, "server_status");
                    // Any other server_status ends the flow silently: no toast, no token request,
                    // no join.
                    if ("200".equalsIgnoreCase(server_status)) {
                        String nick_name = JsonTools.getString(userJsonObject, "nick_name");
                        String user_name = JsonTools.getString(userJsonObject, "user_name");
                        // The nick name wins when present; e.g. nick_name "" and user_name
                        // "runner" gives "runner".
                        String showname = TextUtils.isEmpty(nick_name) ? user_name : nick_name;
                        String avatar_small = JsonTools.getString(userJsonObject, "avatar_small");// 头像

                        // The token request is nested inside the profile callback so the display
                        // name and avatar are still in scope when the uid arrives.
                        AuthroizeToolV2.getInstance().getToken(new AuthroizeToolV2.AuthroizeCallBack() {
                            @Override
                            public void onAuthroizeBack(String status, String msg, String accessToken, String uid) {
                                // Without a usable login (status other than "200") uid is null,
                                // so nothing is joined.
                                if (!"200".equalsIgnoreCase(status)) {
                                    return;
                                }
                                // The adapter gets the user id before addGroup, so it is set
                                // before any history is loaded.
                                mMessageListAdapter.setLoginUserId(uid);
                                // Reads the roomid field rather than the roomids argument, so if
                                // addChartRoom is called again before this callback fires, the
                                // newer room is joined.
                                addGroup(roomid, uid, showname, avatar_small);
                            }
                        });


                    }
                }
            });
        }

    }

    private void addGroup(String chatroomId, String userId, String userName, String portraitUri) {
        // 加入聊天室
        Map<String, String> map = new HashMap<>();
        map.put("chatroomId", chatroomId);
        map.put("userId", userId);
        map.put("userName", userName);
        map.put("portraitUri", portraitUri);
        new NetTool().sendByGet("http://chat.example:8010/rongcloud/chatroomservice/addchatroom", map, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtil.e("addGroup==>" + result);
                JSONObject jobj = JsonTools.getJSONObject(result);
                String status = JsonTools.getString(jobj, "server_status");
                if ("200".equals(status)) {
                    JSONObject data = JsonTools.getJSONObject(jobj, "data");
                    String token = JsonTools.getString(data, "token");// 返回成功
                    // Only whether a token came back is logged, not its value; an empty token is
                    // still passed on to connectRongIM.
                    LogUtil.e("加入聊天室token已获取==>" + !TextUtils.isEmpty(token));
                    // 连接聊天室，连接成功后获取历史记录
                    connectRongIM(token, userName, portraitUri);
                } else {
                    // A failed join shows server_error if the server sent one and otherwise fails
                    // silently; no connection or history load follows.
                    String server_error = JsonTools.getString(jobj, "server_error");
                    if (!TextUtils.isEmpty(server_error)) {
                        Utils.showToast(mContext, server_error);
                    }

                }
            }

            // Network failures only reach the base callback; nothing here retries or tells the
            // user, and the room stays unjoined.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });

    }

    /**
     * 把发送成功的消息加入列表
     *
     * @param uiMessage
     */
    public void sendOneMsgSucc(final Message uiMessage) {
        // Unlike the other paths, this notifies the adapter directly, so callers must already be
        // on the main thread.
        mMessageListAdapter.add(uiMessage);
        mMessageListAdapter.notifyDataSetChanged();
    }

    /**
     * 收到了聊天消息
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(ChartMsgEvent event) {
        // @Subscribe without a thread mode runs on the posting thread, so the refresh below is
        // posted with runOnUiThread.
        LogUtil.e("eventbus收到了聊天消息!");
        final Message uiMessage = event.getUiMessage();

        LogUtil.e("onEventMainThread接受到了消息==>" + uiMessage.getTargetId());
        // Events for any other target id are dropped; the comparison ignores case.
        if (StringUtils.isEqualIgnoreCase(roomid, uiMessage.getTargetId())) {
            mMessageListAdapter.add(uiMessage);
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMessageListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops ChartMsgEvent delivery and frees adapter resources; if the view is recreated,
        // onCreateView registers again.
        EventBus.getDefault().unregister(this);
        mMessageListAdapter.release();
    }

    private void connectRongIM(String token, String name, String img) {
        // Only the main process (process name equal to the package name) connects; in any other
        // process nothing is registered or connected, and history is never loaded because
        // getOldMessages runs only on connect success.
        if (mContext.getApplicationInfo().packageName.equals(BaseApplication.getCurProcessName(mContext.getApplicationContext()))) {// 仅在主进程中连接

            // setOnReceiveMessageListener is static, so each call replaces the previous listener;
            // unlike the EventBus path, this one adds every received message without checking the
            // room id.
            RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                @Override
                public boolean onReceived(Message uiMessage, int left) {
                    LogUtil.e("接受到了消息---------------" + left + "---------------");
                    LogUtil.e("接受到了消息==>" + uiMessage.getSenderUserId());
                    LogUtil.e("接受到了消息==>" + uiMessage.getTargetId());
                    LogUtil.e("接受到了消息==>" + uiMessage.getContent());
                    LogUtil.e("接受到了消息==>" + uiMessage.getExtra());
                    LogUtil.e("接受到了消息==>" + uiMessage.getReceivedTime());

                    // Only text messages are logged here; voice messages are VoiceMessage content.
                    if (uiMessage.getContent() instanceof TextMessage) {
                        TextMessage myMsg = (TextMessage) uiMessage.getContent();
                        LogUtil.e("接受到了消息TextMessage.content==>" + myMsg.getContent());
                        LogUtil.e("接受到了消息TextMessage.getExtra==>" + myMsg.getExtra());
                    }

                    // 传值
                    mMessageListAdapter.add(uiMessage);
                    // The adapter gets the message at once, while the list refresh is posted to
                    // the UI thread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMessageListAdapter.notifyDataSetChanged();
                        }
                    });
                    return true;
                }
            });
            // History loading is chained to onSuccess; an incorrect token or a connect error is
            // only logged, so the list then stays without history.
            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    LogUtil.e("融云注册  --onTokenIncorrect");

                }

                @Override
                public void onSuccess(String userid) {
                    LogUtil.e("融云注册成功" + userid);
                    // 获取历史消息
                    getOldMessages();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    LogUtil.e("融云注册--onError" + errorCode);

                }
            });
        }
    }

    /**
     * 获取历史消息
     */
    private void getOldMessages() {
        Map<String, String> map = new HashMap<>();
        // History is keyed by activityId, not by room id, so both values passed to addChartRoom
        // are needed for a full session.
        map.put("activityId", activityId);
        new NetTool().sendByGet("http://chat.example:8010/rongcloud/chatroomservice/loadhistorymessage", map, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtil.e("getOldMessages==>" + result);
                JSONObject jobj = JsonTools.getJSONObject(result);
                String status = JsonTools.getString(jobj, "server_status");
                if ("200".equals(status)) {
                    JSONArray data = JsonTools.getJSONArray(jobj, "data");
                    // MessageUtils.fomatFromJson turns the data array into Message objects, which
                    // are added in one batch with a single refresh on the UI thread.
                    ArrayList<Message> msgs = MessageUtils.fomatFromJson(data);
                    mMessageListAdapter.addAll(msgs);
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMessageListAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // Same failure handling as addGroup: server_error is shown only when one is
                    // present.
                    String server_error = JsonTools.getString(jobj, "server_error");
                    if (!TextUtils.isEmpty(server_error)) {
                        Utils.showToast(mContext, server_error);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }
}
