/* Stand-in for the Letv player SDK's OnPlayStateListener: receives the player's event codes (see
 * ISplayer) with a Bundle of details, on the main thread. */
package com.letv.universal.iplay;

import android.os.Bundle;

public interface OnPlayStateListener {
    void videoState(int state, Bundle bundle);
}
