/*
 * Creates a player. The context, the parameter Bundle and the state listener go straight to the
 * LetvPlayer constructor, and a non-null surface is attached at once with setDisplay. With a null
 * surface, attaching one is left to the caller's own later setDisplay call.
 */
package com.calnovia.showsports.zhibo;

import android.os.Bundle;
import android.view.Surface;

import com.letv.controller.PlayContext;
import com.letv.universal.iplay.ISplayer;
import com.letv.universal.iplay.OnPlayStateListener;
import com.letv.universal.play.LetvPlayer;

/**
 * 创建播放器。params 为播放参数（见 LetvParamsUtils，或直播的 playMode 4101 + path），可为 null；
 * surface 可为 null，之后由 setDisplay 给出。
 */
public class PlayerFactory {

    public static ISplayer createOnePlayer(PlayContext playContext, Bundle params,
                                           OnPlayStateListener listener, Surface surface) {
        ISplayer player = new LetvPlayer(playContext, params, listener);
        if (surface != null) {
            player.setDisplay(surface);
        }
        return player;
    }
}
