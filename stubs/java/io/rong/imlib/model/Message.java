/* Stand-in for the RongCloud IM SDK's Message (the chat server can't be had here): one chat message with
 * its sender, target chat room, times and content (a TextMessage or VoiceMessage). */
package io.rong.imlib.model;

public class Message {
    private String senderUserId;
    private String targetId;
    private long sentTime;
    private long receivedTime;
    private MessageContent content;

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    /** Set by RongIMClient when the message arrives; 0 for messages built locally. */
    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    /** The extra of the content (nothing else sets one here), or null without content. */
    public String getExtra() {
        return content == null ? null : content.getExtra();
    }
}
