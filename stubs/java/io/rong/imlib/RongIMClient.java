/* Stand-in for the RongCloud IM SDK's RongIMClient (a chat server that can't be had here): a small client
 * of the app's stand-in chat server at http://chat.example:8010.
 * connect(token, cb) starts one background thread that polls
 *   GET /rongcloud/client/poll?token=TOKEN
 * which answers {"userId":"..","messages":[{"fromId":..,"toChatroomId":..,"msgType":"TxtMsg"|"VcMsg",
 * "msgContent":"{\"extra\":..,\"content\":..,\"duration\":..}","time":<ms, optional>}]} for the rooms the
 * token was given for (the keys of the app's MessageUtils). The first answer reports onSuccess(userId),
 * HTTP 401/403 onTokenIncorrect, any other first failure onError; later failures are retried. Each
 * message goes to the receive listener; all callbacks run on the main thread. A new connect stops the
 * previous poller. */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RongIMClient {
    private static final String POLL_URL = "http://chat.example:8010/rongcloud/client/poll?token=";
    private static final long POLL_PAUSE_MS = 1000;

    private static OnReceiveMessageListener sListener;
    private static Thread sPoller;

    /**
     * This stub has only the two codes it ever reports: a reply that is not valid JSON gives
     * RC_CONN_BAD_RESPONSE, and any other failure of the first poll gives RC_NET_UNAVAILABLE. The
     * SDK's ErrorCode has many more values.
     */
    public enum ErrorCode {
        RC_NET_UNAVAILABLE, RC_CONN_BAD_RESPONSE
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userid);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** left: how many messages of the same batch still follow this one. */
        boolean onReceived(Message message, int left);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sListener = listener;
    }

    public static synchronized void connect(final String token, final ConnectCallback callback) {
        if (sPoller != null) {
            sPoller.interrupt();
        }
        sPoller = new Thread("RongIMClient-poll") {
            @Override
            public void run() {
                poll(token, callback);
            }
        };
        sPoller.setDaemon(true);
        sPoller.start();
    }

    private static void poll(String token, final ConnectCallback callback) {
        boolean connected = false;
        while (!Thread.currentThread().isInterrupted()) {
            JSONObject answer = null;
            try {
                answer = fetch(token);
            } catch (final TokenRejected e) {
                if (!connected) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTokenIncorrect();
                        }
                    });
                }
                return;
            } catch (final Exception e) {
                if (!connected) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e instanceof JSONException ? ErrorCode.RC_CONN_BAD_RESPONSE : ErrorCode.RC_NET_UNAVAILABLE);
                        }
                    });
                    return;
                }
            }
            if (answer != null && !Thread.currentThread().isInterrupted()) {
                if (!connected) {
                    connected = true;
                    final String userId = answer.optString("userId");
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(userId);
                        }
                    });
                }
                deliver(answer.optJSONArray("messages"));
            }
            try {
                Thread.sleep(POLL_PAUSE_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static class TokenRejected extends Exception {
    }

    private static JSONObject fetch(String token) throws Exception {
        if (TextUtils.isEmpty(token)) {
            throw new TokenRejected();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(POLL_URL + URLEncoder.encode(token, "UTF-8")).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        try {
            int code = conn.getResponseCode();
            if (code == 401 || code == 403) {
                throw new TokenRejected();
            }
            if (code != 200) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    private static void deliver(JSONArray messages) {
        if (messages == null) {
            return;
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject jobj = messages.optJSONObject(i);
            if (jobj == null) {
                continue;
            }
            final Message message = toMessage(jobj);
            final int left = messages.length() - 1 - i;
            post(new Runnable() {
                @Override
                public void run() {
                    OnReceiveMessageListener listener = sListener;
                    if (listener != null) {
                        message.setReceivedTime(System.currentTimeMillis());
                        listener.onReceived(message, left);
                    }
                }
            });
        }
    }

    /** Same keys as the app's MessageUtils; msgContent may be a JSON string or an object. */
    private static Message toMessage(JSONObject jobj) {
        Message message = new Message();
        message.setSenderUserId(jobj.optString("fromId"));
        message.setTargetId(jobj.optString("toChatroomId"));
        message.setSentTime(jobj.optLong("time", System.currentTimeMillis()));
        JSONObject content = jobj.optJSONObject("msgContent");
        if (content == null) {
            try {
                content = new JSONObject(jobj.optString("msgContent", "{}"));
            } catch (JSONException e) {
                content = new JSONObject();
            }
        }
        String type = jobj.optString("msgType");
        if ("VcMsg".equalsIgnoreCase(type)) {
            message.setContent(new VoiceMessage(content.toString().getBytes()));
        } else if ("TxtMsg".equalsIgnoreCase(type)) {
            TextMessage text = TextMessage.obtain(content.optString("content"));
            text.setExtra(content.optString("extra", null));
            message.setContent(text);
        }
        return message;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
