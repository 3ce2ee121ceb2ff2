/* Stand-in for the Umeng social SDK's UMShareAPI (sign-in through QQ, WeChat and Weibo, services
 * that can't be reached here). A sign-in completes on the main thread with an identity of the
 * platform asked for that stays the same for that platform on this install: "openid" (QQ, WeChat)
 * or a 10-digit "uid" (Weibo), made from the platform name and a random id kept in the app's
 * SharedPreferences, and a fresh "access_token". */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;

    private final Context mContext;

    private UMShareAPI(Context context) {
        mContext = context;
    }

    /** Holds nothing but the application context, so a new one each time does as well as one. */
    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context.getApplicationContext());
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        final Map<String, String> data = identity(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_AUTHORIZE, data);
            }
        });
    }

    /** Sign-ins here finish without leaving the app, so no result comes back to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private Map<String, String> identity(SHARE_MEDIA platform) {
        SharedPreferences prefs = mContext.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
        String device = prefs.getString("device_id", null);
        if (device == null) {
            device = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", device).apply();
        }
        String hash;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest((platform.name() + ":" + device).getBytes(StandardCharsets.UTF_8));
            hash = String.format(Locale.US, "%032X", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        Map<String, String> data = new HashMap<>();
        if (platform == SHARE_MEDIA.SINA) {
            data.put("uid", String.valueOf(1000000000L + Long.parseLong(hash.substring(0, 12), 16) % 9000000000L));
        } else {
            data.put("openid", hash);
        }
        data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        return data;
    }
}
