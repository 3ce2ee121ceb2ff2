/* Stand-in for the Letv player SDK's PlayerParamsHelper: passes view changes to the player. */
package com.letv.universal.play.util;

import com.letv.universal.iplay.ISplayer;
import com.letv.universal.play.LetvPlayer;

public class PlayerParamsHelper {

    /** Tells the player the new size of the view it draws in. */
    public static void setViewSizeChange(ISplayer player, int width, int height) {
        if (player instanceof LetvPlayer) {
            ((LetvPlayer) player).setViewSize(width, height);
        }
    }
}
