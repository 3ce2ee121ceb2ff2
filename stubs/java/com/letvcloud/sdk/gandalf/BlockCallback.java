/* Stand-in for the LeCloud uploader SDK's BlockCallback: LCUploader's report of one upload.
 * handleInit gives the cloud's videoId (empty when the upload failed). */
package com.letvcloud.sdk.gandalf;

public interface BlockCallback {
    void handleInit(String token, String videoId, String requestId);

    void handleProgress(double progress, double bytePerSec);

    void handleComplete(int statusCode, String desc);
}
