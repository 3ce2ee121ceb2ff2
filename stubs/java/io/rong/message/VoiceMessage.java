/* Stand-in for the RongCloud IM SDK's VoiceMessage (the chat server can't be had here). It is built from
 * the bytes of the app's msgContent JSON, {"duration":"2","extra":"...","content":"<base64 AAC>"}:
 * getBase64 gives "content", getDuration gives "duration" in whole seconds (0 if missing). */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMessage extends MessageContent {
    private String base64 = "";
    private int duration;

    public VoiceMessage(byte[] data) {
        // The callers write the JSON with the platform charset, so it is read back the same way.
        try {
            JSONObject json = new JSONObject(new String(data));
            base64 = json.optString("content");
            duration = json.optInt("duration");
            setExtra(json.optString("extra", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getBase64() {
        return base64;
    }

    public int getDuration() {
        return duration;
    }
}
