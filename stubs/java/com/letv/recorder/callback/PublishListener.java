/* Stand-in for the LeCloud recorder SDK's PublishListener: the stream pusher's state codes
 * (100 push failed/ended by error, 104 push started, 105 push stopped). */
package com.letv.recorder.callback;

public interface PublishListener {
    void onPublish(int code, String msg);
}
