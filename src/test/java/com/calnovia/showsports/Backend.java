package com.calnovia.showsports;

import android.os.Looper;
import android.view.View;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.showsports.stub.StubServer;

import java.util.Random;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * For tests: the stand-in server in this JVM, waiting for replies (they come through the paused
 * main looper), fresh phone numbers and accounts.
 */
public final class Backend {
    private static final Random RANDOM = new Random();

    private Backend() {
    }

    public static void start() {
        StubServer.start();
    }

    /** Runs the main looper until ok holds, for at most about 10 seconds (counted, as the clock here is Robolectric's). */
    public static void until(Callable<Boolean> ok) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ok.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("no reply in 10 s");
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
}
