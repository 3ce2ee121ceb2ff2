package com.calnovia.showsports.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.calnovia.libumengshare.AuthShareConfig;
import com.calnovia.libumengshare.AuthroizeToolV2;
import com.xiaomi.push.PushClient;

import org.xutils.x;

import java.util.List;

/**
 * App-wide setup: xUtils (http, db, view injection), the user-center login tool and the push service.
 */
public class BaseApplication extends Application {
    private static final String UC_HOST = "http://dev.usercenter.example:8010/ucv2";

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        x.Ext.init(this);

        AuthShareConfig config = new AuthShareConfig();
        config.AuthroizeUrl = UC_HOST + "/oauth2/authorize";
        config.accessTokenUrl = UC_HOST + "/oauth2/access_token";
        config.smsUrl = UC_HOST + "/sms/send_code";
        config.UserInfoUrl = UC_HOST + "/user/get_user_info";
        config.EditUserInfoUrl = UC_HOST + "/user/edit_user_info";
        config.clientId = "showsports_android";
        config.clientSecret = "showsports_android_secret";
        AuthroizeToolV2.init(this, config);
        // Pushes are for whoever is logged in: the uid AuthroizeToolV2 keeps ("" when logged out).
        PushClient.register(this, new PushClient.Alias() {
            @Override
            public String get() {
                return getSharedPreferences("authroize", MODE_PRIVATE).getString("uid", "");
            }
        });
    }

    public static Context context() {
        return sContext;
    }

    /**
     * Name of the process this code runs in (the package name for the main process), or null
     * when it can't be found.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
