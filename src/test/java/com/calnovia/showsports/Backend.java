package com.calnovia.showsports;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.showsports.stub.StubServer;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * For tests: the stand-in server in this JVM, waiting for replies (they come through the paused
 * main looper), fresh phone numbers and accounts, requests straight to the server, friends, texts on screen.
 */
public final class Backend {
    private static final Random RANDOM = new Random();

    private Backend() {
    }

    public static void start() {
        StubServer.start();
    }

    /** Runs the main looper until ok holds, for at most about 30 seconds (counted, as the clock here is Robolectric's). */
    public static void until(Callable<Boolean> ok) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ok.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("no reply in 30 s");
    }

    /** Taps like a person: xUtils drops an @Event click that comes within 300 ms of the one before. */
    public static void tap(View view) throws InterruptedException {
        Thread.sleep(310);
        view.performClick();
    }

    /** A phone number no account has yet, in a form the app accepts. */
    public static String newPhone() {
        return "138" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** Makes an account (SMS code, then password) and leaves it logged in; returns its uid. */
    public static String signUp(final String phone, String password) throws Exception {
        final String[] got = new String[3];
        AuthroizeToolV2.getInstance().sendSMS("86", phone, sent -> got[0] = "" + sent);
        until(() -> got[0] != null);
        AuthroizeToolV2.getInstance().authroizePhone(phone, StubServer.smsCode(phone), "86", (status, msg, token, uid) -> got[1] = uid);
        until(() -> got[1] != null);
        AuthroizeToolV2.getInstance().editUserInfo(json -> got[2] = "" + json, password, "", "", "", "", "", "");
        until(() -> got[2] != null);
        return got[1];
    }

    /** Logs the account in by phone and password through the app's AuthroizeToolV2 and asserts that it worked. */
    public static void logIn(String phone, String password) throws Exception {
        String[] status = new String[1];
        AuthroizeToolV2.getInstance().authroizePwd(phone, password, (s, msg, token, uid) -> status[0] = s);
        until(() -> status[0] != null);
        assertEquals("200", status[0]);
    }

    /**
     * A GET straight to the stand-in server, as another phone or the cloud sends it (not through the app's login);
     * its JSON reply. The pairs (name, value, ...) are added to the path as its query, the values URL-encoded.
     */
    public static JSONObject server(String path, String... pairs) throws Exception {
        StringBuilder query = new StringBuilder(path);
        for (int i = 0; i < pairs.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return server(query.toString(), (byte[]) null);
    }

    /** The same as a POST of the body (a GET when it is null); an upload, say. */
    public static JSONObject server(String pathAndQuery, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8010" + pathAndQuery).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** server(path, pairs), asserting that the server did it (server_status 200). */
    public static JSONObject serverOk(String path, String... pairs) throws Exception {
        JSONObject reply = server(path, pairs);
        assertEquals(reply.toString(), "200", reply.optString("server_status"));
        return reply;
    }

    /** Makes the two users friends on the server: each asks the other (both asserted done). */
    public static void befriend(String a, String b) throws Exception {
        serverOk("/ucv2/frend/frend/add_frend", "uid", a, "fid", b);
        serverOk("/ucv2/frend/frend/add_frend", "uid", b, "fid", a);
    }

    /** The text of the TextView with this id on the screen. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of the TextView with this id in the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
