/*
 * Displays chat messages as rows, filling in sender name, avatar and send time from each message's
 * JSON extra. Text messages show their content. Voice messages decode their base64 audio, and
 * tapping the row writes the audio to a cache file and plays it. One MediaPlayer and one cache
 * file are shared across all rows, so starting a new clip stops the one already playing. The list
 * mutators do not refresh the view, so callers call notifyDataSetChanged themselves, and release
 * frees the player when the screen is done.
 */
package com.calnovia.showsports.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.utils.StringUtils;
import com.calnovia.showsports.utils.Utils;
import com.umeng.socialize.net.utils.Base64;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class MyMessageListAdapter  extends BaseAdapter {

    private Activity mContext;
    private List<Message> mList;
    /**
     * Stays empty until setLoginUserId is called.
     */
    private String mLoginUserId = "";

    public MyMessageListAdapter(Activity activity){
        mContext = activity;
        mList = new ArrayList<Message>();
    }

    public void setLoginUserId(String loginUserId){
        mLoginUserId = loginUserId;
    }

    /**
     * None of the add, remove or clear methods call notifyDataSetChanged.
     */
    public void add(Message message) {

        mList.add(message);
    }

    public void addAll(ArrayList<Message> messages) {

        mList.addAll(messages);
    }

    /**
     * Inserts at the given position and shifts later messages down; position must be in 0..size.
     */
    public void add(Message message, int position) {
        mList.add(position,message);
    }

    public void remove(int position) {
        mList.remove(position);
    }

    public void removeAll() {
        mList.clear();
    }
    /**
     * Recreates the list if it is null, then empties it.
     */
    public void clear(){

        if(mList == null){

            mList = new ArrayList<Message>();

        }

        mList.clear();

    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Message getItem(int position) {

        // A position at or past the end returns null.
        return (mList != null && position < mList.size()) ? mList.get(position) : null;

    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        if(view == null){

            view = mContext.getLayoutInflater().inflate(R.layout.chart_item_message,null);

        }

        // The holder is built on every call and never attached to the view, so each bind repeats
        // the view lookups.
        final ViewHolder holder = new ViewHolder();

        holder.ivMsgUserHead    = (ImageView) view.findViewById(R.id.ivMsgUserHead);
        holder.ivMsgUserName    = (TextView) view.findViewById(R.id.ivMsgUserName);
        holder.ivMsgTime        = (TextView) view.findViewById(R.id.ivMsgTime);
        holder.ivMsgContent     = (TextView) view.findViewById(R.id.ivMsgContent);

        holder.llVoiceContent   = view.findViewById(R.id.llVoiceContent);
        holder.ivYuYinMsgIsNew  = view.findViewById(R.id.ivYuYinMsgIsNew);
        holder.ivYuYinMsgLenth  = (TextView) view.findViewById(R.id.ivYuYinMsgLenth);

         // Only text and voice content fill the row; any other content type leaves the row's views
         // as they were.
         if(getItem(position).getContent() instanceof TextMessage){

             holder.ivMsgContent.setVisibility(View.VISIBLE);
             holder.llVoiceContent.setVisibility(View.GONE);

             TextMessage textMessage = (TextMessage) getItem(position).getContent();

             String content = textMessage.getContent();

             // The extra is parsed as JSON, and its nick_name and avatar_large fields supply the
             // sender name and avatar.
             JSONObject userObj = JsonTools.getJSONObject(textMessage.getExtra());

             String username = JsonTools.getString(userObj,"nick_name");

             String userheadimg = JsonTools.getString(userObj,"avatar_large");

             holder.ivMsgUserName.setText(username);

             holder.ivMsgContent.setText(content);

             String time = StringUtils.getChartTimeStamp(getItem(position).getSentTime());

             holder.ivMsgTime.setText(time);

             Glide.with(mContext)
                     .load(userheadimg)
                     .into(holder.ivMsgUserHead);

         }else if(getItem(position).getContent() instanceof VoiceMessage){

             holder.ivMsgContent.setVisibility(View.GONE);
             holder.llVoiceContent.setVisibility(View.VISIBLE);

             VoiceMessage voiceMessage = (VoiceMessage) getItem(position).getContent();

             final String voicedata = voiceMessage.getBase64();

             // The audio is decoded once per bind, and the click listener captures these bytes, so
             // a tap plays this row's clip.
             final byte[] aacbytes = Base64.decodeBase64(voicedata);

             JSONObject userObj = JsonTools.getJSONObject(voiceMessage.getExtra());

             String username = JsonTools.getString(userObj,"nick_name");

             String userheadimg = JsonTools.getString(userObj,"avatar_large");

             holder.ivMsgUserName.setText(username);

             int duration = voiceMessage.getDuration();

             holder.ivYuYinMsgLenth.setText(duration+"");

             String time = StringUtils.getChartTimeStamp(getItem(position).getSentTime());

             holder.ivMsgTime.setText(time);

             Glide.with(mContext)
                     .load(userheadimg)
                     .into(holder.ivMsgUserHead);

             holder.llVoiceContent.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {

                     LogUtil.e("从网络读取视频数据===>"+voicedata);

                     // Missing or zero-length decoded audio shows a toast instead of playing.
                     if(aacbytes != null && aacbytes.length >= 1){

                         playSound(aacbytes);

                     }else{
                        Utils.showToast(mContext,"该条语音损坏，无法播放!");
                     }

                 }
             });
         }

        return view;
    }

    MediaPlayer mMediaPlayer;
    /**
     * Overwrites voice.aac in the cache directory with the clip bytes, then stops the shared
     * player, resets it, prepares it synchronously from that file and starts playback. A write
     * failure is only printed, and playback is still attempted on whatever the file holds.
     */
    private void playSound(byte[] data){

        File voiceFile = new File(mContext.getCacheDir(),"voice.aac");
        OutputStream os = null;
        try {
            os = new FileOutputStream(voiceFile);
            os.write(data,0,data.length);
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        try {
            if(mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
            }
            // Resetting returns the player to the idle state; setDataSource throws
            // IllegalStateException if it is called on a player that is not idle.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(voiceFile.getAbsolutePath());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * After release, the next playSound call creates a new player.
     */
    public void release(){
        if(mMediaPlayer != null){
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    class ViewHolder{
        ImageView ivMsgUserHead;
        TextView ivMsgUserName;
        TextView ivMsgTime;
        TextView ivMsgContent;

        View llVoiceContent;
        View ivYuYinMsgIsNew;
        TextView ivYuYinMsgLenth;
    }

}
