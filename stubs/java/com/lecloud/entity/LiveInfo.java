/* Stand-in for the LeCloud SDK's LiveInfo: one stream of a live activity (活动). */
package com.lecloud.entity;

public class LiveInfo {
    private final String liveId;
    final boolean canPlay;

    public LiveInfo(String liveId, boolean canPlay) {
        this.liveId = liveId;
        this.canPlay = canPlay;
    }

    public String getLiveId() {
        return liveId;
    }
}
