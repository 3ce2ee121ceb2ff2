/*
 * Drives the app's watching screens end to end under Robolectric, against the server reached
 * through Backend. Before each test, one newly signed-up user begins a live, and a second user
 * signs up and is made that user's friend. Tests then build activities (home, friends' live grid,
 * friends' videos, live and recorded players, speech), click views, and check texts, toasts,
 * started intents and the chat records the server returns. The fields filled in setup are the only
 * state the tests share. The main looper is advanced by hand with idle and idleFor so on-screen
 * timers tick in fixed steps, while press sleeps in real time because the recording's timer counts
 * real time.
 */
package com.calnovia.showsports.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calnovia.showsports.Backend;
import com.calnovia.showsports.R;
import com.calnovia.showsports.bean.ZhiboMovie;
import com.calnovia.showsports.zhibo.LetvParamsUtils;
import com.letv.universal.iplay.ISplayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.calnovia.showsports.Backend.befriend;
import static com.calnovia.showsports.Backend.server;
import static com.calnovia.showsports.Backend.text;
import static com.calnovia.showsports.Backend.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watching friends' lives and videos through the app's screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    /**
     * Set by liveOfAFriend before every test: the friend's phone and id, the friend's token, and
     * the live's activity id, chat room id and play URL that the assertions compare against.
     */
    private String friendPhone, friend, friendToken, me, activityId, room, playUrl;

    @Before
    public void liveOfAFriend() throws Exception {
        Backend.start();
        friendPhone = Backend.newPhone();
        friend = Backend.signUp(friendPhone, "secret123");
        // Read straight after the friend's sign-up and before the second one, so it is the token
        // stored for the friend.
        friendToken = prefs().getString("token", "");
        // Begins a live as the friend; its data object supplies the activity, room and play URL
        // used throughout.
        JSONObject live = server("/ss/mobileLive/begin", "access_token", friendToken).getJSONObject("data");
        activityId = live.getString("activityId");
        room = live.getString("roomId");
        playUrl = live.getString("playURL");
        me = Backend.signUp(Backend.newPhone(), "secret123");
        // Links the two users; the friends' live grids below expect exactly one entry, this live.
        befriend(me, friend);
    }

    @Test
    public void watchALiveFromHome() throws Exception {
        // Posted before any screen opens, so the chat list's first row must come from the room's
        // earlier messages loaded when the player opens.
        say(friend, "欢迎");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpLunBoImageContent);
        // The carousel fills after the activity is set up, so the test waits for a first page
        // before clicking it.
        until(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        // The click only records the intent; the player is built from it by hand on the next
        // lines.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(playUrl, open.getBundleExtra("data").getString("path"));
        ActivityController<PlayerZhiBoActivity> screen = Robolectric.buildActivity(PlayerZhiBoActivity.class, open).setup();
        PlayerZhiBoActivity player = screen.get();
        ListView chat = (ListView) player.findViewById(R.id.mChartContentLiew);
        until(() -> chat.getAdapter().getCount() == 1);
        assertEquals("欢迎", text(row(chat, 0), R.id.ivMsgContent));
        assertEquals("正在直播", text(player, R.id.tvZhiBoState));
        // Moving the looper clock by 2 s turns the elapsed label to 00:00:02
        // (hours:minutes:seconds).
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("00:00:02", text(player, R.id.tvZhiBoTime));
        // Taken before destroy so the same player instance can be checked once the screen is gone.
        ISplayer stream = ReflectionHelpers.getField(player, "player");
        screen.pause().stop().destroy(); // left: the stream and the time stop
        // Two more seconds after destroy leave the label at 00:00:02, which shows the timer no
        // longer runs.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("00:00:02", text(player, R.id.tvZhiBoTime));
        assertTrue(ReflectionHelpers.<Boolean>getField(stream, "released"));
    }

    @Test
    public void sendATextComment() throws Exception {
        // Joins the friend to the room as a chat client; the token lets the test poll what that
        // member receives.
        String chatToken = server("/rongcloud/chatroomservice/addchatroom", "chatroomId", room, "userId", friend).getJSONObject("data").getString("token");
        PlayerZhiBoActivity player = watch();
        ListView chat = (ListView) player.findViewById(R.id.mChartContentLiew);
        // With the input empty, a tap gives only the toast; the later count of 2 shows nothing was
        // added.
        Backend.tap(player.findViewById(R.id.tvSendMessage));
        assertEquals("消息内容不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) player.findViewById(R.id.etMessageContent)).setText("加油");
        Backend.tap(player.findViewById(R.id.tvSendMessage));
        // Two rows: the earlier message loaded by watch, then the one just sent.
        until(() -> chat.getAdapter().getCount() == 2);
        assertEquals("加油", text(row(chat, 1), R.id.ivMsgContent));
        // The input is cleared once the message is sent.
        assertEquals("", text(player, R.id.etMessageContent));
        JSONArray got = server("/rongcloud/client/poll", "token", chatToken).getJSONArray("messages");
        assertEquals(1, got.length());
        // msgContent is itself a JSON string whose content field holds the typed text.
        assertEquals("加油", new JSONObject(got.getJSONObject(0).getString("msgContent")).getString("content"));
    }

    @Test
    public void receiveACommentDuringTheLive() throws Exception {
        // Creates a second room with the token now in prefs, so a message sent there can be
        // checked not to reach this screen.
        String mine = server("/rongcloud/chatroomservice/createchatroom", "access_token", prefs().getString("token", "")).getJSONObject("data").getString("roomid");
        PlayerZhiBoActivity player = watch();
        ListView chat = (ListView) player.findViewById(R.id.mChartContentLiew);
        // Sent before the room's message, so if it were shown it would take row 1 instead of the
        // expected text.
        say(friend, mine, "我的直播间"); // another live's room: not shown here
        say(friend, room, "大家好");
        until(() -> chat.getAdapter().getCount() == 2);
        assertEquals("大家好", text(row(chat, 1), R.id.ivMsgContent));
        // A voice message body: duration as the string "3", a Base64 sound payload and an empty
        // extra object.
        String voice = new JSONObject().put("duration", "3").put("content", "IyFBTVIK").put("extra", "{}").toString();
        server("/rongcloud/chatroomservice/sendmessage", "activityId", activityId, "fromId", friend, "toChatroomId", room, "msgType", "VcMsg", "msgContent", voice);
        until(() -> chat.getAdapter().getCount() == 3);
        // The voice row shows the duration field as its length label.
        assertEquals("3", text(row(chat, 2), R.id.ivYuYinMsgLenth));
        // Draining the looper leaves the count at 3, so no late row from the other room appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, chat.getAdapter().getCount());
    }

    @Test
    public void sendAVoiceComment() throws Exception {
        PlayerZhiBoActivity player = watch();
        ListView chat = (ListView) player.findViewById(R.id.mChartContentLiew);
        View hold = player.findViewById(R.id.ivYuYin), tip = player.findViewById(R.id.ivYuYinTip);
        // With 0 ms the hold loop never runs, so down and up arrive together and the too-short tip
        // shows.
        press(hold, 0); // a tap: nothing recorded
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(R.mipmap.yuyin_tip_tooshort, shadowOf(((ImageView) tip).getDrawable()).getCreatedFromResId());
        // The tip hides again within one second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, tip.getVisibility());
        // Held for 2.5 s of real time, so the recorder's stop sees at least that much and writes a
        // sound file.
        press(hold, 2500);
        until(() -> chat.getAdapter().getCount() == 2);
        // Two messages in the room's history: the earlier text and the voice just sent.
        JSONArray sent = server("/rongcloud/chatroomservice/loadhistorymessage", "activityId", activityId).getJSONArray("data");
        assertEquals(2, sent.length());
        assertEquals("VcMsg", sent.getJSONObject(1).getString("msgType"));
        JSONObject content = new JSONObject(sent.getJSONObject(1).getString("msgContent"));
        // Decoded bytes are compared below with the file the app writes before playing.
        byte[] sound = Base64.decode(content.getString("content"), Base64.DEFAULT);
        View voice = row(chat, 1);
        assertEquals(View.VISIBLE, voice.findViewById(R.id.llVoiceContent).getVisibility());
        assertEquals(content.getString("duration"), text(voice, R.id.ivYuYinMsgLenth));
        int seconds = Integer.parseInt(content.getString("duration"));
        assertTrue(seconds >= 1);
        // A one-element array lets the lambda hand back the MediaPlayer the app creates.
        MediaPlayer[] speaker = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> speaker[0] = mp);
        voice.findViewById(R.id.llVoiceContent).performClick();
        assertTrue(speaker[0].isPlaying());
        // The app writes the received sound to voice.aac in its cache and plays from that path.
        File played = new File(player.getCacheDir(), "voice.aac");
        assertEquals(DataSource.toDataSource(played.getAbsolutePath()), shadowOf(speaker[0]).getDataSource());
        assertArrayEquals(sound, Files.readAllBytes(played.toPath()));
        // PhonePlayer derives the duration from the AMR frames: e.g. 2.5 s recorded gives 125
        // frames of 20 ms, 2500 ms, which is 2 whole seconds and must equal the sent duration.
        assertEquals(seconds, speaker[0].getDuration() / 1000);
        // Still playing 100 ms before the duration and stopped once it is reached, so playback
        // runs exactly the file's length.
        shadowOf(Looper.getMainLooper()).idleFor(speaker[0].getDuration() - 100, TimeUnit.MILLISECONDS);
        assertTrue(speaker[0].isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertFalse(speaker[0].isPlaying());
    }

    @Test
    public void mapChatAndShare() throws Exception {
        PlayerZhiBoActivity player = watch();
        View chat = player.findViewById(R.id.cfCharet), small = player.findViewById(R.id.fgSmallMap), big = player.findViewById(R.id.fgBigMap);
        // Each tap of this button toggles the chat panel between visible and gone.
        player.findViewById(R.id.ivZhiBoDanMu).performClick();
        assertEquals(View.VISIBLE, chat.getVisibility());
        player.findViewById(R.id.ivZhiBoDanMu).performClick();
        assertEquals(View.GONE, chat.getVisibility());
        player.findViewById(R.id.ivPlayMap).performClick();
        assertEquals(View.VISIBLE, small.getVisibility());
        // Both map containers hold a control with the same id, so each is looked up inside its own
        // container; the small one swaps to the big one and back.
        small.findViewById(R.id.ibControlMap).performClick();
        assertTrue(big.getVisibility() == View.VISIBLE && small.getVisibility() == View.GONE);
        big.findViewById(R.id.ibControlMap).performClick();
        assertTrue(big.getVisibility() == View.GONE && small.getVisibility() == View.VISIBLE);
        player.findViewById(R.id.ivPlayMap).performClick();
        assertEquals(View.GONE, small.getVisibility());
        player.findViewById(R.id.ivPlayShare).performClick();
        // The share popup is taken as the latest popup window the application shows.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.wx).performClick();
        // Running the looper lets the share result post its toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" 分享成功！", ShadowToast.getTextOfLatestToast());
        String shared = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        // The first ShareAction log names the friend's phone in the title and carries the friend's
        // id and the URL-encoded play URL.
        assertTrue(shared, shared.startsWith("share to WEIXIN: title=" + friendPhone + "正在直播") && shared.contains("uid=" + friend + "&site=" + URLEncoder.encode(playUrl, "UTF-8")));
    }

    @Test
    public void friendsVideos() throws Exception {
        // Offsets 16 and 20 hold timescale 1 and duration 6, so each upload is a 6 / 1 = 6 second
        // video.
        byte[] sixSeconds = ByteBuffer.allocate(36).put("mvhd".getBytes()).putInt(16, 1).putInt(20, 6).array(); // MP4 header: timescale, duration
        for (String name : new String[]{"晨跑.mp4", "夜骑.mp4"}) {
            // The file name is URL-encoded into the query; the returned id is then linked to the
            // friend's account.
            String le = server("/lecloud/upload?name=" + URLEncoder.encode(name, "UTF-8"), sixSeconds).getString("videoId");
            server("/ss/mobileLive/uploadVideoInfo", "access_token", friendToken, "videoIdLe", le);
        }
        FrendsMovieActivity screen = Robolectric.buildActivity(FrendsMovieActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.mViewPager);
        GridView lives = tab(pager, 0), recorded = tab(pager, 1);
        // The live tab lists the friend's one live and the recorded tab the two uploads.
        until(() -> lives.getAdapter().getCount() == 1 && recorded.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, row(lives, 0).findViewById(R.id.tvMyMovieIsZhibo).getVisibility());
        // The second upload is listed first, with .mp4 left out of its name.
        assertEquals("夜骑", text(row(recorded, 0), R.id.tvMyMovieName));
        EditText key = (EditText) screen.findViewById(R.id.etSearchMain);
        key.setText("没有这个");
        Backend.tap(screen.findViewById(R.id.ivDoSearch));
        // A search with no match gives a toast and empties the live tab.
        assertEquals("未找到相关视频！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, lives.getAdapter().getCount());
        // Searches with the friend's phone minus its first three characters and finds the live
        // again.
        key.setText(friendPhone.substring(3));
        Backend.tap(screen.findViewById(R.id.ivDoSearch));
        assertEquals(1, lives.getAdapter().getCount());
        row(lives, 0).performClick();
        Intent live = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerZhiBoActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(playUrl, live.getBundleExtra("data").getString("path"));
        // With the recorded tab current, the speech result below narrows that tab to one video.
        pager.setCurrentItem(1);
        // Set only while the speech screen runs and cleared right after it.
        System.setProperty("showsports.speech", "晨跑");
        Backend.tap(screen.findViewById(R.id.ivSpeeckSearch));
        Intent ask = shadowOf(screen).getNextStartedActivity();
        Activity speak = Robolectric.buildActivity(SpeakActivity.class, ask).setup().get();
        press(speak.findViewById(R.id.ivSpeakStart), 0);
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("showsports.speech");
        assertTrue(speak.isFinishing());
        // The speech screen's result intent is passed back by hand, since each activity here is
        // built on its own.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, shadowOf(speak).getResultIntent());
        assertEquals(1, recorded.getAdapter().getCount());
        assertEquals("晨跑", text(row(recorded, 0), R.id.tvMyMovieName));
        row(recorded, 0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerLuboActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(4100, open.getBundleExtra("data").getInt("playMode"));
        Activity video = Robolectric.buildActivity(PlayerLuboActivity.class, open).setup().get();
        View handle = video.findViewById(R.id.ivZhiBoHandle);
        // After 3.2 s of looper time the label reads 00:00:03.
        shadowOf(Looper.getMainLooper()).idleFor(3200, TimeUnit.MILLISECONDS);
        assertEquals("00:00:03", text(video, R.id.tvZhiBoTime));
        // The handle pauses: 2 more seconds leave the label unchanged.
        handle.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("00:00:03", text(video, R.id.tvZhiBoTime));
        // The handle resumes: 3 + 2.2 = 5.2 s shows 00:00:05, and 3 more seconds stop at 00:00:06,
        // the video's 6 s length.
        handle.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2200, TimeUnit.MILLISECONDS);
        assertEquals("00:00:05", text(video, R.id.tvZhiBoTime));
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("00:00:06", text(video, R.id.tvZhiBoTime));
        // Taken before the handle is tapped at the end, so the ended player can be checked as
        // released.
        ISplayer ended = ReflectionHelpers.getField(video, "player");
        handle.performClick();
        assertTrue(ReflectionHelpers.<Boolean>getField(ended, "released"));
        // Playback starts again from zero: 1.2 s shows 00:00:01.
        shadowOf(Looper.getMainLooper()).idleFor(1200, TimeUnit.MILLISECONDS);
        assertEquals("00:00:01", text(video, R.id.tvZhiBoTime));
        // The same intent, with params naming a video the server doesn't know, must end in the
        // not-found toast.
        open.putExtra("data", LetvParamsUtils.setVodParams("", "no-such-video", "", "", ""));
        Robolectric.buildActivity(PlayerLuboActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendsLiveGrid() throws Exception {
        Activity grid = Robolectric.buildActivity(LookFrendZhiBoActivity.class).setup().get();
        GridView lives = (GridView) grid.findViewById(R.id.mMyGridView);
        until(() -> lives.getAdapter().getCount() == 1);
        // A live grid row shows the friend's phone as its name.
        assertEquals(friendPhone, text(row(lives, 0), R.id.tvMyMovieName));
        row(lives, 0).performClick();
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(PlayerZhiBoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(playUrl, open.getBundleExtra("data").getString("path"));
        // Besides the play path, the intent carries the live as a serialized movie holding its
        // room id.
        assertEquals(room, ((ZhiboMovie) open.getSerializableExtra("movie")).getRoomId());
    }

    /**
     * Reads the grid from the pager fragment's view; the fragment's view must already exist, which
     * setup of the activity provides.
     */
    private static GridView tab(ViewPager pager, int i) {
        return (GridView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.mMyGridView);
    }

    /** Holds the view down for about ms milliseconds of real time (the recording's timer counts it), then lets go. */
    private static void press(View view, long ms) throws Exception {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Sleeps 10 ms at a time and runs the main looper between sleeps, so posts made during the
        // hold run; with ms 0 the loop body never runs.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Opens the friend's live from the friends' live grid, as a tap there does, and waits for its earlier message. */
    private PlayerZhiBoActivity watch() throws Exception {
        say(friend, "欢迎");
        Activity grid = Robolectric.buildActivity(LookFrendZhiBoActivity.class).setup().get();
        GridView lives = (GridView) grid.findViewById(R.id.mMyGridView);
        until(() -> lives.getAdapter().getCount() == 1);
        row(lives, 0).performClick();
        PlayerZhiBoActivity player = Robolectric.buildActivity(PlayerZhiBoActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        ListView chat = (ListView) player.findViewById(R.id.mChartContentLiew);
        // Ready only when the earlier message has loaded and the live-state text is shown.
        until(() -> chat.getAdapter().getCount() == 1 && "正在直播".equals(text(player, R.id.tvZhiBoState)));
        return player;
    }

    private static View row(AdapterView<?> list, int i) {
        // Builds a fresh row from the adapter with no view to reuse, whether or not the list has
        // laid rows out.
        return list.getAdapter().getView(i, null, list);
    }

    private void say(String from, String text) throws Exception {
        say(from, room, text);
    }

    private void say(String from, String to, String text) throws Exception {
        // extra is a JSON object turned into a string and nested as a string value, not as an
        // object.
        String content = new JSONObject().put("content", text).put("extra", new JSONObject().put("nick_name", "友").toString()).toString();
        server("/rongcloud/chatroomservice/sendmessage", "activityId", activityId, "fromId", from, "toChatroomId", to, "msgType", "TxtMsg", "msgContent", content);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("authroize", Context.MODE_PRIVATE);
    }
}
