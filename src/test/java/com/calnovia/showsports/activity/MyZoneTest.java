/*
 * Drives the recorder, the four my-zone tabs, the privacy and upload screen and the video player
 * under Robolectric, reaching the server through Backend's static helpers and moving time with
 * idle on the main looper. Every test starts in freshPhone, then signs a user up and seeds videos:
 * on the server with liveReplay and uploaded, on the phone with record and keep. Built activities
 * never start each other, so recorder, privacy, zone and open each build the next screen from the
 * intent the last one started, and until polls for whatever arrives asynchronously. tab and grid
 * reach into my zone's fragments by their TYPE argument, and videos reads the server's total to
 * check results there.
 */
package com.calnovia.showsports.activity;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.TextureView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.calnovia.showsports.Backend;
import com.calnovia.showsports.R;
import com.calnovia.showsports.bean.LuboMovie;
import com.calnovia.showsports.fragment.MyZoneBaseFragment;
import com.calnovia.showsports.utils.Constants;
import com.calnovia.showsports.utils.LocalMovieDbUtils;
import com.calnovia.showsports.view.LuboUpDialog;
import com.letv.universal.iplay.ISplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static com.calnovia.showsports.Backend.befriend;
import static com.calnovia.showsports.Backend.server;
import static com.calnovia.showsports.Backend.text;
import static com.calnovia.showsports.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording and my zone through the app's screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MyZoneTest {

    @Before
    public void freshPhone() {
        Backend.start();
        // Emptying the local recording table means that, later in a test, fomatFromDB().get(0) is
        // the clip that test just recorded.
        for (LuboMovie local : LuboMovie.fomatFromDB()) LocalMovieDbUtils.getInstance().delMovie(local);
    }

    @Test
    public void recordPlayDeleteOrSave() throws Exception {
        Backend.signUp(Backend.newPhone(), "secret123");
        LuBoPhoneActivity lubo = recorder();
        File recordings = new File(Constants.APP_PATH, "lubo");
        recordings.mkdirs();
        // The file count is taken first, so the too-short stop can be shown to leave no file
        // behind, whatever was in the folder before.
        int files = recordings.list().length;
        Backend.tap(lubo.findViewById(R.id.ivLuboRecordHandle));
        lubo.findViewById(R.id.ivLuboRecordHandle).performClick(); // stopped at once: nothing recorded
        assertEquals("录制时间太短!", ShadowToast.getTextOfLatestToast());
        assertTrue(LuboMovie.fomatFromDB().isEmpty());
        assertEquals(files, recordings.list().length);

        MediaPlayer[] played = new MediaPlayer[1];
        // The create listener keeps the MediaPlayer the play fragment makes, so its shadow's state
        // can be checked after the surface goes away.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> played[0] = mp);
        lubo = record(3);
        assertEquals(View.VISIBLE, lubo.findViewById(R.id.ivZhiBoSwitchCamera).getVisibility());
        LuboMovie saved = LuboMovie.fomatFromDB().get(0);
        assertTrue(new File(saved.getPicpath()).exists());
        assertEquals("00:00:03", saved.getLasttime());
        ProgressBar bar = (ProgressBar) lubo.findViewById(R.id.pbPlayGress);
        assertEquals("00:00:00", text(lubo, R.id.tvZhiBoTime));
        // Traced from 00:00:00: a tap plays 2 s and the time shows 00:00:02. A tap pauses, so 2 s
        // later it still shows 00:00:02. A tap resumes, and 1 s reaches the clip's 3 s end,
        // leaving the bar at 3000.
        int[] taps = {2, 2, 1};
        String[] shown = {"00:00:02", "00:00:02", "00:00:03"};
        for (int i = 0; i < 3; i++) {
            Backend.tap(lubo.findViewById(R.id.ivLuiBoHandle));
            idle(taps[i]);
            assertEquals(shown[i], text(lubo, R.id.tvZhiBoTime));
        }
        assertEquals(3000, bar.getProgress());
        Backend.tap(lubo.findViewById(R.id.ivLuboMoiveDel));
        assertEquals("视频删除成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(lubo.isFinishing());
        assertFalse(new File(saved.getFilepath()).exists());
        assertTrue(LuboMovie.fomatFromDB().isEmpty());
        TextureView screen = (TextureView) lubo.findViewById(R.id.tvPlayerView);
        // The surface is destroyed by hand because Robolectric draws none. Only then must the
        // captured player reach END.
        screen.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0)); // the screen goes
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played[0]).getState());

        lubo = record(2);
        Backend.tap(lubo.findViewById(R.id.ivLuboMoiveSave));
        Intent next = shadowOf(lubo).getNextStartedActivity();
        assertEquals(SetLuboMovieYinsiActivity.class.getName(), next.getComponent().getClassName());
        // Save hands the recording on as a serialized list under LUBO_MOVIE_PATH, and its first
        // entry must point at the file the database holds.
        ArrayList<LuboMovie> movies = (ArrayList<LuboMovie>) next.getSerializableExtra(SetLuboMovieYinsiActivity.LUBO_MOVIE_PATH);
        assertEquals(LuboMovie.fomatFromDB().get(0).getFilepath(), movies.get(0).getFilepath());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myZoneTabsAndSearch() throws Exception {
        String me = Backend.signUp(Backend.newPhone(), "secret123");
        MyZoneActivity zone = zone();
        assertEquals("我的空间", text(zone, R.id.tvTitle));
        assertEquals(4, ((TabLayout) zone.findViewById(R.id.tabs)).getTabCount());
        // Tab 3 holds recordings not yet uploaded, so a user who has just signed up has none.
        assertEquals(0, tab(zone, 3).getAdapter().getCount());
        // The seeding is one live replay, one recorded video already on the server and one kept
        // local clip. That makes 3 under all and 1 in each other tab, as the counts below expect.
        liveReplay(me);
        uploaded(me, "海边骑行");
        keep(record(2));
        zone = zone();
        int[] counts = {3, 1, 1, 1};
        for (int i = 0; i < 4; i++) assertEquals(counts[i], tab(zone, i).getAdapter().getCount());
        assertEquals("00:00:02", text(grid(zone, 3).getChildAt(0), R.id.tvMyMovieTime));
        View cover = grid(zone, 3).getChildAt(0).findViewById(R.id.tvMyMovieBg);
        until(() -> cover.getBackground() instanceof BitmapDrawable); // the recording's cover, decoded from its file
        // Tab 1's first video is the live replay made with beginTime 1000 and endTime 4000. After
        // 4 s of play the time stops at its full 00:00:03.
        PlayerLuboMyActivity replay = open(zone, 1);
        idle(4);
        assertEquals("00:00:03", text(replay, R.id.tvZhiBoTime));
        ((EditText) zone.findViewById(R.id.etSearchMain)).setText("骑行");
        Backend.tap(zone.findViewById(R.id.ivSearchByWords));
        assertEquals(1, tab(zone, 0).getAdapter().getCount());
        ((EditText) zone.findViewById(R.id.etSearchMain)).setText("");
        assertEquals(3, tab(zone, 0).getAdapter().getCount());
        // The system property is set only while the speak screen runs. The words it hands back
        // filter the all tab down to the one live video.
        System.setProperty("showsports.speech", "直播");
        Backend.tap(zone.findViewById(R.id.ivSearchByVoice));
        Intent toSpeak = shadowOf(zone).getNextStartedActivity();
        SpeakActivity speak = Robolectric.buildActivity(SpeakActivity.class, toSpeak).setup().get();
        // A down and then an up on the start button make a full press. idle(0) then runs what they
        // posted, after which the speak screen has finished.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            speak.findViewById(R.id.ivSpeakStart).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        }
        idle(0);
        assertTrue(speak.isFinishing());
        System.clearProperty("showsports.speech");
        // The speak screen's result is delivered to my zone by hand, with the same intent that
        // started it.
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
        // Tapping delete before select mode is on deletes nothing and only shows a toast.
        Backend.tap(all.findViewById(R.id.tvMyMovieDel));
        assertEquals("请先点选择按钮去选择要操作的视频!", ShadowToast.getTextOfLatestToast());
        Backend.tap(zone.findViewById(R.id.tvStartSelect));
        assertEquals("取消", text(zone, R.id.tvStartSelect));
        // Both cells of the all tab are ticked: the kept local clip and the uploaded video.
        grid(zone, 0).getChildAt(0).performClick();
        grid(zone, 0).getChildAt(1).performClick();
        Backend.tap(all.findViewById(R.id.tvMyMovieDel));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelMovieConform).performClick();
        until(() -> "刪除视频成功1个，失败0个".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(local).exists());
        assertTrue(LuboMovie.fomatFromDB().isEmpty());
        assertEquals(0, videos("0", me));
        // The tab's list refreshes after the toast, so its count is polled rather than asserted.
        until(() -> tab(zone, 0).getAdapter().getCount() == 0);
    }

    @Test
    public void uploadWithPrivacy() throws Exception {
        String exceptedPhone = Backend.newPhone();
        String seeing = Backend.signUp(Backend.newPhone(), "secret123"), excepted = Backend.signUp(exceptedPhone, "secret123");
        String me = Backend.signUp(Backend.newPhone(), "secret123");
        // Both users become the uploader's friends, so the privacy screen lists 2.
        for (String friend : new String[]{seeing, excepted}) befriend(me, friend);
        LuBoPhoneActivity lubo = record(2);
        Backend.tap(lubo.findViewById(R.id.ivLuboMoiveSave));
        SetLuboMovieYinsiActivity privacy = privacy(lubo);
        // The upload dialog counts down from 3 s. After 2 s of idle it reads 1 s, and 2 more start
        // the upload by itself.
        assertEquals("3秒后自动上传", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvLuboUpTime));
        assertEquals(2, ((ListView) privacy.findViewById(R.id.lvAddFrends)).getAdapter().getCount());
        idle(2);
        assertEquals("1秒后自动上传", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvLuboUpTime));
        idle(2);
        until(() -> "上传视频成功1个，失败0个".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(privacy.isFinishing());

        keep(record(2));
        keep(record(3));
        MyZoneActivity zone = zone();
        ((ViewPager) zone.findViewById(R.id.mViewPager)).setCurrentItem(3);
        Backend.tap(zone.findViewById(R.id.tvStartSelect));
        grid(zone, 3).getChildAt(0).performClick();
        grid(zone, 3).getChildAt(1).performClick();
        // Tab 3's two ticked local clips are sent to the privacy screen together.
        Backend.tap(tab(zone, 3).getView().findViewById(R.id.tvMyMovieUp));
        privacy = privacy(zone);
        // Cancelling the countdown stops the automatic upload, so the privacy screen is still open
        // 3 s later.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLuboUpCancel).performClick();
        idle(3);
        assertFalse(privacy.isFinishing());
        ListView friends = (ListView) privacy.findViewById(R.id.lvAddFrends);
        // Only the row whose nickname is the excepted friend's phone is ticked, which hides these
        // two uploads from that friend.
        for (int i = 0; i < 2; i++) {
            if (text(friends.getChildAt(i), R.id.tvUserNickName).equals(exceptedPhone)) friends.getChildAt(i).performClick();
        }
        Backend.tap(privacy.findViewById(R.id.ivTitleRight));
        until(() -> "上传视频成功2个，失败0个".equals(ShadowToast.getTextOfLatestToast()));
        // The seeing friend gets all 3 recorded videos: 1 from the countdown upload and 2 now. The
        // excepted friend gets only the first.
        assertEquals(3, videos("2", seeing));
        until(() -> videos("2", excepted) == 1); // privacy is sent after the toast
        // Once uploaded, the two clips leave the not-uploaded tab and join the all and recorded
        // tabs, 3 in each.
        until(() -> tab(zone, 3).getAdapter().getCount() == 0 && tab(zone, 0).getAdapter().getCount() == 3 && tab(zone, 2).getAdapter().getCount() == 3);
    }

    @Test
    public void aVideoHiddenFromTheOnlyFriend() throws Exception {
        String friend = Backend.signUp(Backend.newPhone(), "secret123"), me = Backend.signUp(Backend.newPhone(), "secret123");
        befriend(me, friend);
        LuBoPhoneActivity lubo = record(2);
        Backend.tap(lubo.findViewById(R.id.ivLuboMoiveSave));
        SetLuboMovieYinsiActivity privacy = privacy(lubo);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLuboUpCancel).performClick();
        ListView friends = (ListView) privacy.findViewById(R.id.lvAddFrends);
        // The friend list arrives asynchronously, so its row is awaited before it is clicked.
        until(() -> friends.getChildCount() == 1);
        friends.getChildAt(0).performClick(); // every friend is ticked
        Backend.tap(privacy.findViewById(R.id.ivTitleRight));
        until(() -> "上传视频成功1个，失败0个".equals(ShadowToast.getTextOfLatestToast()));
        // With the one friend ticked, that friend sees 0 of the user's recorded videos.
        until(() -> videos("2", friend) == 0); // privacy is sent after the toast
    }

    @Test
    public void confirmBeforeTheFriendsComeUploadsOnce() throws Exception {
        Backend.signUp(Backend.newPhone(), "secret123");
        LuBoPhoneActivity lubo = record(2);
        Backend.tap(lubo.findViewById(R.id.ivLuboMoiveSave));
        // created only: the friend list's answer waits on the main looper until after the tap
        SetLuboMovieYinsiActivity privacy = Robolectric.buildActivity(SetLuboMovieYinsiActivity.class, shadowOf(lubo).getNextStartedActivity()).create().get();
        Backend.tap(privacy.findViewById(R.id.ivTitleRight));
        until(() -> "上传视频成功1个，失败0个".equals(ShadowToast.getTextOfLatestToast()));
        // Four seconds is longer than the 3-second countdown. No LuboUpDialog may have been shown,
        // and the latest toast must still be the single success, so the confirm tap alone did the
        // upload.
        idle(4);
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown instanceof LuboUpDialog);
        assertEquals("上传视频成功1个，失败0个", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void turningThePhoneOnThePrivacyScreenUploadsOnce() throws Exception {
        String me = Backend.signUp(Backend.newPhone(), "secret123");
        LuBoPhoneActivity lubo = record(2);
        Backend.tap(lubo.findViewById(R.id.ivLuboMoiveSave));
        ActivityController<SetLuboMovieYinsiActivity> privacy = Robolectric.buildActivity(SetLuboMovieYinsiActivity.class, shadowOf(lubo).getNextStartedActivity()).setup();
        until(() -> ShadowDialog.getLatestDialog() instanceof LuboUpDialog);
        privacy.recreate(); // the phone is turned during the countdown
        // Idling past the countdown before and after the toast gives the old and new instances
        // time to upload. The server must then hold exactly one video.
        idle(4);
        until(() -> "上传视频成功1个，失败0个".equals(ShadowToast.getTextOfLatestToast()));
        idle(4);
        assertEquals(1, videos("0", me));
    }

    @Test
    public void uploadOfAVanishedFileFails() throws Exception {
        Backend.signUp(Backend.newPhone(), "secret123");
        LuBoPhoneActivity lubo = record(2);
        // The file is removed while its database row stays. The upload then fails, and the row is
        // still there afterwards.
        assertTrue(new File(LuboMovie.fomatFromDB().get(0).getFilepath()).delete());
        Backend.tap(lubo.findViewById(R.id.ivLuboMoiveSave));
        privacy(lubo);
        idle(4);
        until(() -> "上传视频成功0个，失败1个".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, LuboMovie.fomatFromDB().size());
    }

    @Test
    public void playAndDeleteMyVideos() throws Exception {
        String me = Backend.signUp(Backend.newPhone(), "secret123");
        uploaded(me, "海边骑行");
        keep(record(6));
        String local = LuboMovie.fomatFromDB().get(0).getFilepath();
        MyZoneActivity zone = zone();
        // play leaves the 6-second clip at 00:00:04, so 3 s more take it to its end and the time
        // stops at 00:00:06.
        PlayerLuboMyActivity player = play(zone, 3);
        idle(3);
        assertEquals("00:00:06", text(player, R.id.tvZhiBoTime));
        // The player field is read by reflection so that its released flag can be checked after
        // the next tap.
        ISplayer ended = ReflectionHelpers.getField(player, "player");
        // At the end, the handle tap releases the ended player and plays the clip again from zero,
        // so 1 s later the time reads 00:00:01.
        Backend.tap(player.findViewById(R.id.ivZhiBoHandle));
        assertTrue(ReflectionHelpers.<Boolean>getField(ended, "released"));
        idle(1);
        assertEquals("00:00:01", text(player, R.id.tvZhiBoTime));
        Backend.tap(player.findViewById(R.id.ivZhiBoMovieDel));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelMovieConform).performClick();
        // A local clip is deleted with no server call, so its toast is asserted at once. The
        // uploaded one below needs until.
        assertEquals("刪除未上传的视频成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        assertFalse(new File(local).exists());
        player = play(zone, 2);
        Backend.tap(player.findViewById(R.id.ivZhiBoMovieDel));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelMovieConform).performClick();
        until(() -> "刪除视频成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(player.isFinishing());
        assertEquals(0, videos("0", me));
    }

    @Test
    public void renameMyUploadedVideo() throws Exception {
        String me = Backend.signUp(Backend.newPhone(), "secret123");
        uploaded(me, "海边骑行");
        keep(record(6));
        MyZoneActivity zone = zone();
        // Tab 3's first video is the local clip, which cannot be renamed.
        PlayerLuboMyActivity player = open(zone, 3);
        Backend.tap(player.findViewById(R.id.ivZhiBoMovieEdit));
        assertEquals("本地视频不可以修改名称!", ShadowToast.getTextOfLatestToast());
        player = open(zone, 2);
        Backend.tap(player.findViewById(R.id.ivZhiBoMovieEdit));
        PlayerLuboMyEditActivity edit = Robolectric.buildActivity(PlayerLuboMyEditActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.etUserNewName);
        // The edit screen fills in the current name asynchronously, so it is awaited before being
        // replaced.
        until(() -> "海边骑行".equals(name.getText().toString()));
        name.setText("山路 骑行");
        Backend.tap(edit.findViewById(R.id.ivTitleRight));
        until(() -> "修改视频名称成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(edit.isFinishing());
        until(() -> "山路 骑行".equals(text(grid(zone, 2).getChildAt(0), R.id.tvMyMovieName)));
    }

    /** From home: the recorder. */
    private static LuBoPhoneActivity recorder() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.tap(main.findViewById(R.id.ivLuBoToZhiBo));
        // The recorder is built from the intent the home tap started.
        return Robolectric.buildActivity(LuBoPhoneActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** From home: the recorder, a recording of that many seconds, then the play fragment showing it. */
    private static LuBoPhoneActivity record(int seconds) throws Exception {
        LuBoPhoneActivity lubo = recorder();
        Backend.tap(lubo.findViewById(R.id.ivLuboRecordHandle));
        // The switch-camera button is hidden while recording, and record's callers see it visible
        // again once recording stops.
        assertEquals(View.GONE, lubo.findViewById(R.id.ivZhiBoSwitchCamera).getVisibility());
        idle(seconds);
        // The expected text is "00:00:0" plus the count, so this helper only fits recordings of 0
        // to 9 seconds.
        assertEquals("00:00:0" + seconds, text(lubo, R.id.tvZhiBoTime));
        Backend.tap(lubo.findViewById(R.id.ivLuboRecordHandle));
        // idle(0) runs what the stop tap posted, so the play fragment is on screen before its
        // surface is handed over.
        idle(0);
        // shown, the play fragment gets its surface as on a phone (Robolectric draws none)
        TextureView screen = (TextureView) lubo.findViewById(R.id.tvPlayerView);
        screen.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        return lubo;
    }

    /** Leaves the recorder with the recording kept on the phone. */
    private static void keep(LuBoPhoneActivity lubo) throws Exception {
        // The back control keeps the recording on the phone and must finish the recorder.
        Backend.tap(lubo.findViewById(R.id.tvZhiBoBack));
        assertTrue(lubo.isFinishing());
    }

    /** The privacy screen the activity opened, once its friends came and the countdown began. */
    private static SetLuboMovieYinsiActivity privacy(android.app.Activity from) throws Exception {
        SetLuboMovieYinsiActivity privacy = Robolectric.buildActivity(SetLuboMovieYinsiActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The upload dialog is awaited because it shows only after the friend list has come.
        until(() -> ShadowDialog.getLatestDialog() instanceof LuboUpDialog);
        return privacy;
    }

    /** My zone, opened from home, once its tabs have their lists. */
    private static MyZoneActivity zone() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.tap(main.findViewById(R.id.ivHomeToMyZone));
        MyZoneActivity zone = Robolectric.buildActivity(MyZoneActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        until(() -> {
            // A fragment count below 4 is checked first, because tab throws when a tab's fragment
            // is missing.
            if (zone.getSupportFragmentManager().getFragments().size() < 4) return false;
            for (int i = 0; i < 4; i++) {
                if (tab(zone, i).getView().findViewById(R.id.inLoadingView).getVisibility() == View.VISIBLE) return false;
            }
            return true;
        });
        return zone;
    }

    /** The fragment of tab i (all, live, recorded, not uploaded). */
    private static MyZoneBaseFragment tab(MyZoneActivity zone, int i) {
        // Tabs are matched by their TYPE argument: 2 all, 0 live, 1 recorded, -100 not uploaded.
        // This way the fragment manager's order does not matter.
        int[] types = {2, 0, 1, -100};
        for (Fragment f : zone.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("TYPE") == types[i]) return (MyZoneBaseFragment) f;
        }
        throw new AssertionError("no tab " + i);
    }

    private static GridView grid(MyZoneActivity zone, int i) {
        // idle(0) lets pending adapter updates lay out the cells before callers use getChildAt.
        idle(0);
        return (GridView) tab(zone, i).getView().findViewById(R.id.mMyGridView);
    }

    /** Taps the first video of tab i: its player. */
    private static PlayerLuboMyActivity open(MyZoneActivity zone, int i) {
        grid(zone, i).getChildAt(0).performClick();
        // Clicking the cell starts the player, which is built from that intent.
        return Robolectric.buildActivity(PlayerLuboMyActivity.class, shadowOf(zone).getNextStartedActivity()).setup().get();
    }

    /** The player of tab i's first video, checked to play, pause and resume. */
    private static PlayerLuboMyActivity play(MyZoneActivity zone, int i) throws Exception {
        PlayerLuboMyActivity player = open(zone, i);
        // Traced: the first round has no tap and plays 2 s to 00:00:02. The next tap pauses, so 2
        // s later it still shows 00:00:02. The last tap resumes, and 2 s reach 00:00:04.
        int[] taps = {0, 1, 1};
        String[] shown = {"00:00:02", "00:00:02", "00:00:04"};
        for (int k = 0; k < 3; k++) {
            if (taps[k] > 0) Backend.tap(player.findViewById(R.id.ivZhiBoHandle));
            idle(2);
            assertEquals(shown[k], text(player, R.id.tvZhiBoTime));
        }
        return player;
    }

    private static void idle(int seconds) {
        // idleFor runs each task due within that time on the paused main looper. With zero, only
        // tasks already due are run.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** How many videos this user sees: scope "0" own ones, "2" friends' recorded ones. */
    private static int videos(String scope, String uid) throws Exception {
        // data.total counts the videos the server returns for the user in that scope, with
        // videoType 1 each time.
        return server("/ss/mobileLive/getVideos?videoType=1&scope=" + scope + "&userId=" + uid).getJSONObject("data").getInt("total");
    }

    /** A live of the user, 3 seconds long, ended: its replay is one of the user's videos. */
    private static void liveReplay(String uid) throws Exception {
        String live = server("/ss/mobileLive/begin?userId=" + uid).getJSONObject("data").getString("activityId");
        // A begin time of 1000 and an end time of 4000 give the replay its 3 seconds.
        server("/ss/mobileLive/record?userId=" + uid + "&activityId=" + live + "&beginTime=1000&endTime=4000");
    }

    /** A recorded video of the user, already in the cloud; returns its server videoId. */
    private static String uploaded(String uid, String name) throws Exception {
        // The bytes are uploaded first under the URL-encoded name plus ".mp4". The returned
        // videoId is then tied to the user through uploadVideoInfo, and the server's own videoId
        // is returned.
        String le = server("/lecloud/upload?name=" + URLEncoder.encode(name, "UTF-8") + ".mp4", new byte[]{1, 2, 3}).getString("videoId");
        return server("/ss/mobileLive/uploadVideoInfo?userId=" + uid + "&videoIdLe=" + le).getJSONObject("data").getString("videoId");
    }
}
