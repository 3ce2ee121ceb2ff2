/* Stand-in for the LeCloud SDK's ActionInfo: a live activity (活动) and its streams. */
package com.lecloud.entity;

import java.util.ArrayList;
import java.util.List;

public class ActionInfo {
    private final List<LiveInfo> liveInfos = new ArrayList<LiveInfo>();

    public ActionInfo(List<LiveInfo> liveInfos) {
        if (liveInfos != null) {
            this.liveInfos.addAll(liveInfos);
        }
    }

    /** The first stream that can be played now, or null. */
    public LiveInfo getFirstCanPlayLiveInfo() {
        for (LiveInfo info : liveInfos) {
            if (info.canPlay) {
                return info;
            }
        }
        return null;
    }
}
