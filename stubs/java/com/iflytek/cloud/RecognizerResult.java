/* Stand-in for the iFlytek speech SDK's RecognizerResult (a speech service that can't be had here): one
 * dictation result as iFlytek JSON, {"sn":1,"ls":false,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":".."}]}]}. */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
