/*
 * Builds the Bundle for recorded playback. setVodParams puts PLAY_MODE_VOD under PLAY_MODE and the
 * five strings under their key constants. PlayerFactory passes such a Bundle as it is to the
 * LetvPlayer constructor.
 */
package com.calnovia.showsports.zhibo;

import android.os.Bundle;

/**
 * 乐视云播放参数。点播（录播）的 Bundle：playMode 为 PLAY_MODE_VOD，
 * 视频由 uuid/vuid 在云端找到（无 path，PlayContext 使用播放代理）。
 * 直播页面自己组 Bundle：playMode 4101 加 path。
 */
public class LetvParamsUtils {
    public static final int PLAY_MODE_VOD = 4100;

    public static final String PLAY_MODE = "playMode";
    public static final String UUID = "uuid";
    public static final String VUID = "vuid";
    public static final String CHECK_CODE = "checkCode";
    public static final String USER_ID = "userId";
    public static final String PAY_NAME = "payName";

    /**
     * Each call makes a new Bundle, so one caller's later puts never reach another caller's
     * Bundle. A null argument is kept as a null string under its key.
     */
    public static Bundle setVodParams(String uuid, String vuid, String checkCode, String userId, String payName) {
        Bundle bundle = new Bundle();
        bundle.putInt(PLAY_MODE, PLAY_MODE_VOD);
        bundle.putString(UUID, uuid);
        bundle.putString(VUID, vuid);
        bundle.putString(CHECK_CODE, checkCode);
        bundle.putString(USER_ID, userId);
        bundle.putString(PAY_NAME, payName);
        return bundle;
    }
}
