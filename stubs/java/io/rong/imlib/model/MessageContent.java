/* Stand-in for the RongCloud IM SDK's MessageContent (the chat server can't be had here): the common
 * base of TextMessage and VoiceMessage, holding the "extra" string (the sender's info as JSON). */
package io.rong.imlib.model;

public abstract class MessageContent {
    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
