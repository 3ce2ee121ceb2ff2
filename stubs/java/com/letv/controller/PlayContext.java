/* Stand-in for the Letv player SDK's PlayContext: the state one playback screen shares with its
 * player. No cloud activity (活动) is resolved here, so getActionInfo() stays null and the
 * definitions map stays empty (events 4001 and 4000 are never reported). */
package com.letv.controller;

import android.content.Context;
import android.view.View;

import com.lecloud.entity.ActionInfo;

import java.util.HashMap;
import java.util.Map;

public class PlayContext {
    private boolean usePlayerProxy;
    private View videoContentView;
    private String liveId;
    private final Map<Integer, String> definations = new HashMap<Integer, String>();

    public PlayContext(Context context) {
    }

    /** True: the player resolves the video from the params bundle (uuid/vuid) instead of a path. */
    public void setUsePlayerProxy(boolean usePlayerProxy) {
        this.usePlayerProxy = usePlayerProxy;
    }

    public boolean isUsePlayerProxy() {
        return usePlayerProxy;
    }

    public void setVideoContentView(View view) {
        videoContentView = view;
    }

    public Map<Integer, String> getDefinationsMap() {
        return definations;
    }

    public ActionInfo getActionInfo() {
        return null;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void destory() {
        videoContentView = null;
        liveId = null;
        definations.clear();
    }
}
