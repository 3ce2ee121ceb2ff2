/* Stand-in for the Xiaomi push service (MiPush, an outside service that can't be had here): a small client of
 * the stand-in server at http://push.example:8010. register(context, alias) starts one background thread
 * that, about once a second while alias.get() names a user, polls
 *   GET /push/poll?alias=USER
 * which answers {"messages":[{"content":"<payload JSON>","description":"<text>"}]}, the pushes queued for
 * that user (each handed out once). Each goes to the app, on the main thread, as a broadcast of
 * ACTION_MESSAGE with the extras EXTRA_CONTENT and EXTRA_DESCRIPTION that only receivers holding
 * <package>.permission.MIPUSH_RECEIVE get. Failures are retried; a new register stops the previous poller. */
package com.xiaomi.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushClient {
    public static final String ACTION_MESSAGE = "com.xiaomi.push.MESSAGE";
    public static final String EXTRA_CONTENT = "content", EXTRA_DESCRIPTION = "description";
    private static final String POLL_URL = "http://push.example:8010/push/poll?alias=";

    private static Thread sPoller;

    /** Whom the pushes are for: a user id, or empty while nobody is. */
    public interface Alias {
        String get();
    }

    public static synchronized void register(final Context context, final Alias alias) {
        if (sPoller != null) {
            sPoller.interrupt();
        }
        sPoller = new Thread("PushClient-poll") {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    try {
                        String user = alias.get();
                        if (!TextUtils.isEmpty(user)) {
                            deliver(context, fetch(user));
                        }
                    } catch (Exception e) {
                        // the service is unreachable or answered badly: try again
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        sPoller.setDaemon(true);
        sPoller.start();
    }

    private static JSONArray fetch(String user) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(POLL_URL + URLEncoder.encode(user, "UTF-8")).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        try (InputStream in = conn.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("messages");
        } finally {
            conn.disconnect();
        }
    }

    private static void deliver(final Context context, JSONArray messages) {
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            final Intent intent = new Intent(ACTION_MESSAGE).setPackage(context.getPackageName())
                    .putExtra(EXTRA_CONTENT, message.optString("content"))
                    .putExtra(EXTRA_DESCRIPTION, message.optString("description"));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.sendBroadcast(intent, context.getPackageName() + ".permission.MIPUSH_RECEIVE");
                }
            });
        }
    }
}
