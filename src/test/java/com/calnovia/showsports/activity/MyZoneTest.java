package com.calnovia.showsports.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calnovia.showsports.Backend;
import com.calnovia.showsports.R;
import com.calnovia.showsports.bean.LuboMovie;
import com.calnovia.showsports.fragment.MyZoneBaseFragment;
import com.calnovia.showsports.utils.LocalMovieDbUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static com.calnovia.showsports.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording and my zone through the app's screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyZoneTest.DeviceRecorder.class)
public class MyZoneTest {

    /** The phone's recorder: on stop the file holds what was recorded (an MP4 header of that length), which the phone's media stack then reads. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        private long began;

        @Implementation
        protected void start() {
            super.start();
            began = SystemClock.elapsedRealtime();
        }

        @Implementation
        protected void stop() {
            super.stop();
            int ms = (int) (SystemClock.elapsedRealtime() - began);
            String path = getOutputPath();
            ByteBuffer mp4 = ByteBuffer.allocate(116).putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes());
            mp4.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(ms);
            try {
                Files.write(new File(path).toPath(), mp4.array());
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
            ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        }
    }

    @Before
    public void freshPhone() {
        Backend.start();
        for (LuboMovie local : LuboMovie.fomatFromDB()) LocalMovieDbUtils.getInstance().delMovie(local);
    }

    @Test
    public void recordPlayDeleteOrSave() throws Exception {
        Backend.signUp(Backend.newPhone(), "secret123");
        LuBoPhoneActivity lubo = record(3);
        TextView time = (TextView) lubo.findViewById(R.id.tvZhiBoTime);
        assertEquals("00:00:00", time.getText().toString());
        Backend.tap(lubo.findViewById(R.id.ivLuiBoHandle));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("00:00:02", time.getText().toString());
        Backend.tap(lubo.findViewById(R.id.ivLuiBoHandle));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("00:00:02", time.getText().toString());
        Backend.tap(lubo.findViewById(R.id.ivLuiBoHandle));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("00:00:03", time.getText().toString());
        String path = LuboMovie.fomatFromDB().get(0).getFilepath();
        Backend.tap(lubo.findViewById(R.id.ivLuboMoiveDel));
        assertEquals("视频删除成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(lubo.isFinishing());
        assertFalse(new File(path).exists());
        assertTrue(LuboMovie.fomatFromDB().isEmpty());

        lubo = record(2);
        Backend.tap(lubo.findViewById(R.id.ivLuboMoiveSave));
        Intent next = shadowOf(lubo).getNextStartedActivity();
        assertEquals(SetLuboMovieYinsiActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<LuboMovie> movies = (ArrayList<LuboMovie>) next.getSerializableExtra(SetLuboMovieYinsiActivity.LUBO_MOVIE_PATH);
        assertEquals(LuboMovie.fomatFromDB().get(0).getFilepath(), movies.get(0).getFilepath());
    }

    @Test
    public void myZoneTabsAndSearch() throws Exception {
        String me = Backend.signUp(Backend.newPhone(), "secret123");
        MyZoneActivity zone = zone();
        assertEquals("我的空间", ((TextView) zone.findViewById(R.id.tvTitle)).getText().toString());
        TabLayout tabs = (TabLayout) zone.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals(0, tab(zone, 3).getAdapter().getCount());
        liveReplay(me);
        uploaded(me, "海边骑行");
        keep(record(2));
        zone = zone();
        int[] counts = {3, 1, 1, 1};
        for (int i = 0; i < 4; i++) assertEquals(counts[i], tab(zone, i).getAdapter().getCount());
        ((EditText) zone.findViewById(R.id.etSearchMain)).setText("骑行");
        Backend.tap(zone.findViewById(R.id.ivSearchByWords));
        assertEquals(1, tab(zone, 0).getAdapter().getCount());
        ((EditText) zone.findViewById(R.id.etSearchMain)).setText("");
        assertEquals(3, tab(zone, 0).getAdapter().getCount());
        System.setProperty("showsports.speech", "直播");
        Backend.tap(zone.findViewById(R.id.ivSearchByVoice));
        Intent toSpeak = shadowOf(zone).getNextStartedActivity();
        SpeakActivity speak = Robolectric.buildActivity(SpeakActivity.class, toSpeak).setup().get();
        speak.findViewById(R.id.ivSpeakStart).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        speak.findViewById(R.id.ivSpeakStart).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(speak.isFinishing());
        shadowOf(zone).receiveResult(toSpeak, shadowOf(speak).getResultCode(), shadowOf(speak).getResultIntent());
        assertEquals(1, tab(zone, 0).getAdapter().getCount());
    }

    @Test
    public void deleteFromMyZone() throws Exception {
        String me = Backend.signUp(Backend.newPhone(), "secret123");
        uploaded(me, "海边骑行");
        keep(record(2));
        String local = LuboMovie.fomatFromDB().get(0).getFilepath();
        MyZoneActivity zone = zone();
        View all = tab(zone, 0).getView();
        Backend.tap(all.findViewById(R.id.tvMyMovieDel));
        assertEquals("请先点选择按钮去选择要操作的视频!", ShadowToast.getTextOfLatestToast());
        Backend.tap(zone.findViewById(R.id.tvStartSelect));
        assertEquals("取消", ((TextView) zone.findViewById(R.id.tvStartSelect)).getText().toString());
        GridView grid = (GridView) all.findViewById(R.id.mMyGridView);
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        Backend.tap(all.findViewById(R.id.tvMyMovieDel));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelMovieConform).performClick();
        until(() -> "刪除视频成功1个，失败0个".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(local).exists());
        assertTrue(LuboMovie.fomatFromDB().isEmpty());
        assertEquals(0, server("/ss/mobileLive/getVideos?scope=0&userId=" + me, null).getJSONObject("data").getInt("total"));
        until(() -> tab(zone, 0).getAdapter().getCount() == 0);
    }

    @Test
    public void playAndDeleteMyVideos() throws Exception {
        String me = Backend.signUp(Backend.newPhone(), "secret123");
        String id = uploaded(me, "海边骑行");
        keep(record(6));
        String local = LuboMovie.fomatFromDB().get(0).getFilepath();
        MyZoneActivity zone = zone();
        PlayerLuboMyActivity player = play(zone, 3);
        Backend.tap(player.findViewById(R.id.ivZhiBoMovieDel));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelMovieConform).performClick();
        assertEquals("刪除未上传的视频成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        assertFalse(new File(local).exists());
        player = play(zone, 2);
        Backend.tap(player.findViewById(R.id.ivZhiBoMovieDel));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelMovieConform).performClick();
        until(() -> "刪除视频成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(player.isFinishing());
        assertEquals(0, server("/ss/mobileLive/getVideos?scope=0&userId=" + me, null).getJSONObject("data").getInt("total"));
    }

    @Test
    public void renameMyUploadedVideo() throws Exception {
        String me = Backend.signUp(Backend.newPhone(), "secret123");
        uploaded(me, "海边骑行");
        keep(record(6));
        MyZoneActivity zone = zone();
        PlayerLuboMyActivity player = play(zone, 3);
        Backend.tap(player.findViewById(R.id.ivZhiBoMovieEdit));
        assertEquals("本地视频不可以修改名称!", ShadowToast.getTextOfLatestToast());
        player = play(zone, 2);
        Backend.tap(player.findViewById(R.id.ivZhiBoMovieEdit));
        PlayerLuboMyEditActivity edit = Robolectric.buildActivity(PlayerLuboMyEditActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.etUserNewName);
        until(() -> "海边骑行".equals(name.getText().toString()));
        name.setText("山路 骑行");
        Backend.tap(edit.findViewById(R.id.ivTitleRight));
        until(() -> "修改视频名称成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(edit.isFinishing());
        GridView recorded = (GridView) tab(zone, 2).getView().findViewById(R.id.mMyGridView);
        until(() -> "山路 骑行".equals(((TextView) recorded.getChildAt(0).findViewById(R.id.tvMyMovieName)).getText().toString()));
    }

    /** Taps the first video of tab i: its player, checked to play, pause and resume. */
    private static PlayerLuboMyActivity play(MyZoneActivity zone, int i) throws Exception {
        GridView grid = (GridView) tab(zone, i).getView().findViewById(R.id.mMyGridView);
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).performClick();
        PlayerLuboMyActivity player = Robolectric.buildActivity(PlayerLuboMyActivity.class, shadowOf(zone).getNextStartedActivity()).setup().get();
        TextView time = (TextView) player.findViewById(R.id.tvZhiBoTime);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("00:00:02", time.getText().toString());
        Backend.tap(player.findViewById(R.id.ivZhiBoHandle));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("00:00:02", time.getText().toString());
        Backend.tap(player.findViewById(R.id.ivZhiBoHandle));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("00:00:04", time.getText().toString());
        return player;
    }

    /** My zone, opened from home, once its tabs have their lists. */
    private static MyZoneActivity zone() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.tap(main.findViewById(R.id.ivHomeToMyZone));
        final MyZoneActivity zone = Robolectric.buildActivity(MyZoneActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        until(() -> zone.getSupportFragmentManager().getFragments().size() == 4
                && zone.findViewById(R.id.inLoadingView) != null && loaded(zone));
        return zone;
    }

    private static boolean loaded(MyZoneActivity zone) {
        for (int i = 0; i < 4; i++) {
            if (tab(zone, i).getView().findViewById(R.id.inLoadingView).getVisibility() == View.VISIBLE) return false;
        }
        return true;
    }

    /** The fragment of tab i (all, live, recorded, not uploaded). */
    private static MyZoneBaseFragment tab(MyZoneActivity zone, int i) {
        int[] types = {2, 0, 1, -100};
        for (Fragment f : zone.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("TYPE") == types[i]) return (MyZoneBaseFragment) f;
        }
        throw new AssertionError("no tab " + i);
    }

    /** A request straight to the stand-in server (another phone, or the cloud); its JSON reply. */
    private static JSONObject server(String pathAndQuery, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8010" + pathAndQuery).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(readAll(in), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A live of the user, ended: its replay is one of the user's videos. */
    private static void liveReplay(String uid) throws Exception {
        String live = server("/ss/mobileLive/begin?userId=" + uid, null).getJSONObject("data").getString("activityId");
        server("/ss/mobileLive/record?userId=" + uid + "&activityId=" + live, null);
    }

    /** A recorded video of the user, already in the cloud; returns its server videoId. */
    private static String uploaded(String uid, String name) throws Exception {
        String le = server("/lecloud/upload?name=" + URLEncoder.encode(name, "UTF-8") + ".mp4", new byte[]{1, 2, 3}).getString("videoId");
        return server("/ss/mobileLive/uploadVideoInfo?userId=" + uid + "&videoIdLe=" + le, null).getJSONObject("data").getString("videoId");
    }

    /** Leaves the recorder with the recording kept on the phone. */
    private static void keep(LuBoPhoneActivity lubo) throws Exception {
        Backend.tap(lubo.findViewById(R.id.tvZhiBoBack));
        assertTrue(lubo.isFinishing());
    }

    /** From home: the recorder, a recording of that many seconds, then the play fragment showing it. */
    private static LuBoPhoneActivity record(int seconds) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.tap(main.findViewById(R.id.ivLuBoToZhiBo));
        LuBoPhoneActivity lubo = Robolectric.buildActivity(LuBoPhoneActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Backend.tap(lubo.findViewById(R.id.ivLuboRecordHandle));
        assertEquals(android.view.View.GONE, lubo.findViewById(R.id.ivZhiBoSwitchCamera).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
        assertEquals("00:00:0" + seconds, ((TextView) lubo.findViewById(R.id.tvZhiBoTime)).getText().toString());
        Backend.tap(lubo.findViewById(R.id.ivLuboRecordHandle));
        shadowOf(Looper.getMainLooper()).idle();
        TextureView screen = (TextureView) lubo.findViewById(R.id.tvPlayerView);
        screen.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        return lubo;
    }
}
