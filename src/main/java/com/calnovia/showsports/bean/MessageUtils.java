/*
 * Turns chat history JSON from the server into Rong IM Message objects. fomatFromJson walks an
 * array and passes each element to getUIMessage. getUIMessage sets the send time, sender and chat
 * room target, then attaches voice or text content chosen by msgType.
 */
package com.calnovia.showsports.bean;

import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.utils.StringUtils;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils implements Serializable {
    public static final String MGS_USER_ID = "user_id";
    public static final String MGS_USER_NAME = "nick_name";
    public static final String MGS_USER_HEADIMG = "avatar_large";
    public static final String MGS_TYPE = "type";
    public MessageUtils() {
    }

    /**
     * Returns an empty list for a null or empty array; an element whose get throws JSONException
     * is skipped, so the list can be shorter than the array.
     */
    public static ArrayList<Message> fomatFromJson(JSONArray list) {
        ArrayList<Message> msgs = null;
        if (list == null || list.length() < 1) {
            return new ArrayList<Message>();
        }
        msgs = new ArrayList<Message>();
        JSONObject jobj = null;
        for (int i = 0; i < list.length(); i++) {
            try {
                jobj = (JSONObject) list.get(i);
                msgs.add(getUIMessage(jobj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return msgs;
    }

    public static Message getUIMessage(JSONObject jobj) {
        Message message = new Message();
        //封装消息实体
        String time = JsonTools.getString(jobj, "time");
        // The time field arrives as a formatted string and is converted to a long by
        // StringUtils.getLongFormatDate before being stored as the sent time.
        message.setSentTime(StringUtils.getLongFormatDate(time));//发送时间
        message.setSenderUserId(JsonTools.getString(jobj, "fromId"));//发送人
        message.setTargetId(JsonTools.getString(jobj, "toChatroomId"));//接收聊天室
        // msgContent is itself a JSON document stored as a string, so it is parsed a second time
        // to reach content and extra.
        String msgcontentstr = JsonTools.getString(jobj, "msgContent");
        JSONObject msgcontent = JsonTools.getJSONObject(msgcontentstr);
        String msgType = JsonTools.getString(jobj, "msgType");
        // msgType is compared ignoring case, so "vcmsg" also selects voice; any type other than
        // VcMsg or TxtMsg leaves the message with no content set.
        if (StringUtils.isEqualIgnoreCase("VcMsg", msgType)) {//语音消息
            // The voice content is built from the parsed msgContent re-serialized to bytes in the
            // platform default charset, then extra is set from the same object.
            VoiceMessage voiceMessage = new VoiceMessage(msgcontent.toString().getBytes());
            voiceMessage.setExtra(JsonTools.getString(msgcontent, "extra"));
            message.setContent(voiceMessage);
        } else if (StringUtils.isEqualIgnoreCase("TxtMsg", msgType)) {//文本消息
            TextMessage textMessage = TextMessage.obtain(JsonTools.getString(msgcontent, "content"));
            textMessage.setExtra(JsonTools.getString(msgcontent, "extra"));
            message.setContent(textMessage);
        }
        return message;
    }
}
