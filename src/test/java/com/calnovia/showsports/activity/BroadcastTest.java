/*
 * Robolectric tests drive the broadcasting screens: a live from the phone camera, a live's privacy
 * list, camera switching, a live from the box, a retried stop and the box's Wi-Fi set-up. Results
 * are checked on the server through Backend queries, mostly the lives helper, which returns what a
 * given user's home screen would list. Robolectric makes no real surfaces, so surfaceUp and
 * surfaceDown call the holder callbacks the system would call. Several checks read private fields
 * by name through ReflectionHelpers (mCamera, camera, player, activityId, path, released), so
 * renaming those fields breaks these tests.
 */
package com.calnovia.showsports.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.calnovia.showsports.Backend;
import com.calnovia.showsports.R;
import com.calnovia.showsports.adapter.HomeZhiboImgPagerAdapter;
import com.calnovia.showsports.stub.StubBox;
import com.calnovia.showsports.utils.ConfigHeziUtils;
import com.calnovia.showsports.utils.Constants;
import com.calnovia.showsports.view.LeGLSurfaceView;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import static com.calnovia.showsports.Backend.befriend;
import static com.calnovia.showsports.Backend.logIn;
import static com.calnovia.showsports.Backend.tap;
import static com.calnovia.showsports.Backend.text;
import static com.calnovia.showsports.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The broadcasting jobs (phone, box, box set-up) through the screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {
    /**
     * One password for every account these tests sign up.
     */
    private static final String PASS = "secret123";

    @Before
    public void server() {
        // Starts the server before each test.
        Backend.start();
    }

    @Test
    public void liveFromThePhone() throws Exception {
        String friendPhone = Backend.newPhone(), phone = Backend.newPhone();
        // The friend signs up first and this user last, because signUp leaves the last account
        // logged in and the live must go out as this user. befriend makes this user's live show in
        // the friend's list.
        String friend = Backend.signUp(friendPhone, PASS), me = Backend.signUp(phone, PASS);
        befriend(me, friend);
        // The push URL is emptied so the wait below can tell when the live screen has set a new
        // one.
        ZhiBoPhoneActivity.DEFAULT_PUSHSTREAM_URL = "";
        ZhiBoPhoneActivity live = choose(R.id.llZhiboPhone, ZhiBoPhoneActivity.class).get();
        ViewGroup root = live.findViewById(R.id.fl_root);
        // Child 0 of fl_root is the preview SurfaceView. Creating its surface must start the
        // preview on mCamera.
        surfaceUp(root.getChildAt(0));
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(live, "mCamera")).isPreviewing());
        until(() -> !ZhiBoPhoneActivity.DEFAULT_PUSHSTREAM_URL.isEmpty());
        File[] covers = new File(Constants.PIC_SAVE_PATH).listFiles();
        // listFiles returns null when the directory does not exist yet, which counts as no covers.
        int before = covers == null ? 0 : covers.length;

        // The first tap saves one cover picture and swaps the preview for a LeGLSurfaceView at
        // child 0.
        tap(live.findViewById(R.id.ivZhiBoHandle));
        assertEquals(before + 1, new File(Constants.PIC_SAVE_PATH).listFiles().length);
        LeGLSurfaceView push = (LeGLSurfaceView) root.getChildAt(0);
        // The push view's own child 0 is its SurfaceView. Once that surface exists, the push
        // camera must be previewing.
        surfaceUp(push.getChildAt(0));
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(push, "camera")).isPreviewing());

        // The second tap starts the live.
        tap(live.findViewById(R.id.ivZhiBoHandle));
        assertEquals("正在直播", text(live, R.id.tvZhiBoState));
        MapView small = live.getFragmentManager().findFragmentById(R.id.fgSmallMap).getView().findViewById(R.id.mvSmallMap);
        // Each location is followed by 5 s of looper time and a wait until the friend's list shows
        // exactly one live at that latitude. This proves that moves reach the server.
        for (double lat : new double[]{31.2, 31.3}) {
            fix(live, lat, 121.5);
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
            until(() -> lives(friend).length() == 1 && lives(friend).getJSONObject(0).getDouble("latitude") == lat);
        }
        // Two rounds of 5 s make the timer read 10 seconds.
        assertEquals("00:00:10", text(live, R.id.tvZhiBoTime));
        // The small map must stay centred on the first latitude, 31.2, although the server already
        // has 31.3.
        assertEquals(31.2, small.getMap().getMapStatus().target.latitude, 1e-9);
        // The live as the friend sees it: owned by this user, played from the push URL the screen
        // set, and with a room id.
        JSONObject shown = lives(friend).getJSONObject(0);
        assertEquals(me, shown.getString("userId"));
        assertEquals(ZhiBoPhoneActivity.DEFAULT_PUSHSTREAM_URL, shown.getString("playURL"));
        assertFalse(shown.getString("roomId").isEmpty());

        // Logs in as the friend so the home pager loads the friend's lives. It logs back in as
        // this user so the stop below is sent by the live's owner.
        logIn(friendPhone, PASS);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeZhiboImgPagerAdapter pager = (HomeZhiboImgPagerAdapter) ((ViewPager) home.findViewById(R.id.vpLunBoImageContent)).getAdapter();
        until(() -> pager.getCount() == 1);
        assertEquals(shown.getString("activityId"), pager.getZhiboList().get(0).getActivityId());
        logIn(phone, PASS);

        // The third tap stops the live. It leaves the friend's list, and the stopped live appears
        // with the same activityId in this user's recorded videos.
        tap(live.findViewById(R.id.ivZhiBoHandle));
        until(live::isFinishing);
        assertEquals(0, lives(friend).length());
        JSONArray videos = Backend.server("/ss/mobileLive/getVideos?scope=0&userId=" + me).getJSONObject("data").getJSONArray("videos");
        assertEquals(shown.getString("activityId"), videos.getJSONObject(0).getString("activityId"));
    }

    @Test
    public void privacyOfALive() throws Exception {
        String hiddenPhone = Backend.newPhone();
        // This user signs up last, so the live runs as this user, whose two friends are the hidden
        // one and the other one.
        String hidden = Backend.signUp(hiddenPhone, PASS), other = Backend.signUp(Backend.newPhone(), PASS);
        String me = Backend.signUp(Backend.newPhone(), PASS);
        befriend(me, hidden);
        befriend(me, other);
        ZhiBoPhoneActivity live = Robolectric.buildActivity(ZhiBoPhoneActivity.class).setup().get();
        // Before the live has an activityId, the privacy button only shows a toast.
        tap(live.findViewById(R.id.tvZhiBoYinSi));
        assertEquals("直播活动ID不能为空!", ShadowToast.getTextOfLatestToast());
        tap(live.findViewById(R.id.ivZhiBoHandle));
        tap(live.findViewById(R.id.ivZhiBoHandle));
        // Two taps (cover, then start) with no surface created. The wait ends when the screen
        // holds a non-empty activityId.
        until(() -> !ReflectionHelpers.<String>getField(live, "activityId").isEmpty());

        tap(live.findViewById(R.id.tvZhiBoYinSi));
        Dialog privacy = ShadowDialog.getLatestDialog();
        ListView friends = privacy.findViewById(R.id.lvAddFrends);
        // The dialog's friend list loads asynchronously, so the test waits until it shows both
        // friends.
        until(() -> friends.getAdapter().getCount() == 2);
        // 所有好友可见 starts on, with no friend excepted; each tap on it turns it and every friend's tick the other way
        CheckBox all = privacy.findViewById(R.id.cbSelectAll);
        // Traced: after 0 taps the select-all box is on and both ticks are off, after 1 tap it is
        // off and both ticks are on, and after 2 taps it is back to on and off.
        for (int taps = 0; taps < 3; taps++) {
            if (taps > 0) tap(all);
            assertEquals(taps % 2 == 0, all.isChecked());
            for (int i = 0; i < 2; i++) {
                assertEquals(taps % 2 == 1, ((CheckBox) friends.getAdapter().getView(i, null, friends).findViewById(R.id.cbIsSelected)).isChecked());
            }
        }
        // After the third pass, no friend is ticked. The row whose nickname equals the hidden
        // account's phone is clicked, so that friend alone is ticked.
        for (int i = 0; i < 2; i++) {
            View row = friends.getAdapter().getView(i, null, friends);
            if (hiddenPhone.equals(text(row, R.id.tvUserNickName))) row.performClick();
        }
        // Confirming must show the success toast and close the dialog. The hidden friend then
        // lists no live, while the other friend still lists it.
        tap(privacy.findViewById(R.id.ivTitleRight));
        until(() -> "设置成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(privacy.isShowing());
        assertEquals(0, lives(hidden).length());
        assertEquals(1, lives(other).length());
    }

    @Test
    public void switchCameraInPreviewAndPush() throws Exception {
        // Only a logged-in account is needed, since the screen is opened directly.
        Backend.signUp(Backend.newPhone(), PASS);
        ZhiBoPhoneActivity live = Robolectric.buildActivity(ZhiBoPhoneActivity.class).setup().get();
        ViewGroup root = live.findViewById(R.id.fl_root);
        surfaceUp(root.getChildAt(0));
        // Switching during the preview opens the front camera and keeps previewing.
        tap(live.findViewById(R.id.ivZhiBoSwitchCamera));
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(live, "mCamera")).isPreviewing());
        // The surface is destroyed and created again. The front camera must be reopened, not the
        // default one.
        surfaceDown(root.getChildAt(0)); // the user leaves the screen and comes back
        surfaceUp(root.getChildAt(0));
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(live, "mCamera")).isPreviewing());
        // The first handle tap keeps the front camera for the push view.
        tap(live.findViewById(R.id.ivZhiBoHandle));
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        LeGLSurfaceView push = (LeGLSurfaceView) root.getChildAt(0);
        surfaceUp(push.getChildAt(0));
        // The second tap starts the live. Switching then reopens the back camera on the push view
        // while the publisher keeps recording and the live state stays shown.
        tap(live.findViewById(R.id.ivZhiBoHandle));
        tap(live.findViewById(R.id.ivZhiBoSwitchCamera));
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(push, "camera")).isPreviewing());
        assertTrue(push.getPublisher().isRecording());
        assertEquals("正在直播", text(live, R.id.tvZhiBoState));
    }

    @Test
    public void liveFromTheBox() throws Exception {
        String me = Backend.signUp(Backend.newPhone(), PASS);
        // Asks the server for this user's push URL before the box screen is opened.
        Backend.server("/ss/mobileLive/getPushURL?userId=" + me);
        // The whole box live runs twice, stopped once by the handle button and once by the back
        // button.
        for (int stop : new int[]{R.id.ivZhiBoHandle, R.id.tvZhiBoBack}) {
            ActivityController<ZhiBoHeZiActivity> screen = choose(R.id.llZhiboHezi, ZhiBoHeZiActivity.class);
            ZhiBoHeZiActivity box = screen.get();
            // Waits until the screen's player is playing.
            until(() -> ReflectionHelpers.<ISplayer>getField(box, "player").isPlaying());
            // The box video is shown in a TextureView added as the container's first child.
            assertTrue(((ViewGroup) box.findViewById(R.id.videoContainer)).getChildAt(0) instanceof TextureView);
            tap(box.findViewById(R.id.ivZhiBoHandle));
            until(() -> "正在直播".equals(text(box, R.id.tvZhiBoState)));
            // 3 s of looper time must make the timer read 3 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            assertEquals("00:00:03", text(box, R.id.tvZhiBoTime));
            assertEquals(1, lives(me).length());
            // The live the server lists plays from the same path the box screen plays.
            assertEquals(ReflectionHelpers.getField(box, "path"), lives(me).getJSONObject(0).getString("playURL"));
            tap(box.findViewById(stop));
            // Either stop must both finish the screen and remove the live from the server.
            until(() -> box.isFinishing() && lives(me).length() == 0);
            // The player is read before the lifecycle is driven down. Destroying the screen must
            // set the player's released field.
            ISplayer player = ReflectionHelpers.getField(box, "player");
            screen.pause().stop().destroy();
            assertTrue(ReflectionHelpers.<Boolean>getField(player, "released"));
        }
        // Two runs give two recorded videos. The first video's playURL is the box push URL from
        // getAppPushURL.
        JSONObject videos = Backend.server("/ss/mobileLive/getVideos?scope=0&userId=" + me).getJSONObject("data");
        assertEquals(2, videos.getInt("total"));
        String boxUrl = Backend.server("/ss/mobileLive/getAppPushURL?userId=" + me).getJSONObject("data").getString("pushURL");
        assertEquals(boxUrl, videos.getJSONArray("videos").getJSONObject(0).getString("playURL"));
    }

    @Test
    public void aFailedStopOfTheBoxLiveIsSentAgain() throws Exception {
        String otherPhone = Backend.newPhone(), phone = Backend.newPhone();
        // The other account signs up first and this user last, so the live starts as this user.
        Backend.signUp(otherPhone, PASS);
        String me = Backend.signUp(phone, PASS);
        Backend.server("/ss/mobileLive/getPushURL?userId=" + me);
        ZhiBoHeZiActivity box = choose(R.id.llZhiboHezi, ZhiBoHeZiActivity.class).get();
        until(() -> ReflectionHelpers.<ISplayer>getField(box, "player").isPlaying());
        tap(box.findViewById(R.id.ivZhiBoHandle));
        until(() -> "正在直播".equals(text(box, R.id.tvZhiBoState)));
        logIn(otherPhone, PASS); // the stop goes out as another account: the server refuses it
        tap(box.findViewById(R.id.ivZhiBoHandle));
        // The refused stop must keep the screen open and leave the live listed.
        until(() -> "直播不存在或已结束".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(box.isFinishing());
        assertEquals(1, lives(me).length());
        // Back as the owner, the same button now stops the live.
        logIn(phone, PASS);
        tap(box.findViewById(R.id.ivZhiBoHandle));
        until(() -> box.isFinishing() && lives(me).length() == 0);
    }

    @Test
    public void configureTheBox() throws Exception {
        String me = Backend.signUp(Backend.newPhone(), PASS);
        // Makes the phone report a Wi-Fi connection named HomeWiFi on the loopback address, which
        // the set-up screen reads.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeWiFi");
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        byte[] broadcast = InetAddress.getLoopbackAddress().getAddress();
        broadcast[3] = (byte) 255;
        StubBox box = new StubBox(InetAddress.getByAddress(broadcast), ConfigHeziUtils.PORT);
        try {
            UserSetActivity settings = Robolectric.buildActivity(UserSetActivity.class).setup().get();
            tap(settings.findViewById(R.id.rlConfigHezi));
            // The settings row starts SetHeZiActivity, which is built from the intent that row
            // started.
            SetHeZiActivity set = Robolectric.buildActivity(SetHeZiActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            assertEquals("HomeWiFi", text(set, R.id.etWifiName));
            // Taps the ChaoQing row (its box becomes checked), then the BiaoQing row.
            tap(set.findViewById(R.id.llZhiboChaoQing));
            assertTrue(((CheckBox) set.findViewById(R.id.cbZhiboChaoQing)).isChecked());
            tap(set.findViewById(R.id.llZhiboBiaoQing));
            ((EditText) set.findViewById(R.id.etWifiPass)).setText("wifipass1");
            // Sending finishes the set-up screen and starts MainActivity.
            tap(set.findViewById(R.id.ivMyself));
            until(set::isFinishing);
            assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
            String boxId = Backend.server("/ss/user/userIdSwitch?userId=" + me).getJSONObject("data").getString("userId");
            String pushUrl = Backend.server("/ss/mobileLive/getAppPushURL?userId=" + me).getJSONObject("data").getString("pushURL");
            // The expected message is the SSID, a newline, then fields separated by pipes, among
            // them the Wi-Fi password, the app push URL and the id from userIdSwitch. poll returns
            // null if nothing arrives within 5 s.
            assertEquals("HomeWiFi\n6|wifipass1|" + pushUrl + "|8020|" + boxId + "|hls_tcp|VGA|0.4", box.got.poll(5, TimeUnit.SECONDS));
        } finally {
            // Runs even when an assertion fails, so the box's port is released for later tests.
            box.close();
        }
    }

    /** The live way chosen in the dialog of the home screen's live button: the screen it opens. */
    private static <T extends Activity> ActivityController<T> choose(int way, Class<T> screen) throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the home screen's live dialog, picks the given way and confirms it.
        tap(home.findViewById(R.id.ivHomeToZhiBo));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(way));
        tap(dialog.findViewById(R.id.tvSelectZhiboTypeBtoom));
        // peekNextStartedActivity leaves the intent in place; getNextStartedActivity then takes
        // it.
        until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Returns the controller rather than the activity, so callers can drive pause, stop and
        // destroy.
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** The system's part: the view's surface is created. */
    private static void surfaceUp(View view) {
        SurfaceHolder holder = ((SurfaceView) view).getHolder();
        // The fake holder keeps every callback the screen registered. Calling each one does what
        // the system does when the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** The system's part: the view's surface is destroyed. */
    private static void surfaceDown(View view) {
        SurfaceHolder holder = ((SurfaceView) view).getHolder();
        // Calls surfaceDestroyed on every callback the screen registered, as the system does when
        // the user leaves.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    /** A network fix from the phone's location service. */
    private static void fix(Context context, double lat, double lng) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Sets wall-clock time and elapsed-realtime nanos to now, so the location looks current to
        // whoever receives it.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow location manager delivers this location to the listeners registered for the
        // network provider.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The lives the user's home screen asks the server for. */
    private static JSONArray lives(String userId) throws Exception {
        // Reads the data.lives array from the getLives reply.
        return Backend.server("/ss/mobileLive/getLives?userId=" + userId).getJSONObject("data").getJSONArray("lives");
    }
}
