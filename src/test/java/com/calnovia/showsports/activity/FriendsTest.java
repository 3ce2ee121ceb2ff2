/*
 * Drives the friends features through Robolectric-built activities, with accounts, requests and
 * friendships set up by direct server calls made through AuthroizeToolV2 under whichever user is
 * logged in. user, login and call are the base helpers, and request and befriend chain them. Each
 * helper leaves the last user it logs in or creates as the session, so a test must log in again
 * before acting as someone else. Screen helpers idle the main looper before reading list rows, and
 * search and speak feed input in and hand results back with receiveResult. Every wait polls a
 * condition through Backend.until.
 */
package com.calnovia.showsports.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.showsports.Backend;
import com.calnovia.showsports.R;
import com.calnovia.showsports.event.FrendListChangeEvent;
import com.calnovia.showsports.fragment.CommMovieLuBoFragment;
import com.sctek.smartglasses.zxing.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.calnovia.showsports.Backend.text;
import static com.calnovia.showsports.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friends jobs through the app's screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * PASS is the password of every account this class creates, so login needs only the phone; API
     * is the base that call puts before each path.
     */
    private static final String PASS = "secret123", API = "http://dev.api.example:8010";
    /** Makes this test's names unique on the server, which keeps the accounts of earlier tests. */
    private final String tag = "T" + (1000 + new Random().nextInt(9000)); // no phone number (a name when no nickname) holds it

    @Before
    public void server() {
        // Runs before each test, so the backend is up before any account is signed up.
        Backend.start();
    }

    @After
    public void forget() {
        // speak and the QR-code test set these two properties; clearing them after each test keeps
        // a phrase or a camera frame out of the next test.
        System.clearProperty("showsports.speech");
        System.clearProperty("showsports.camera.frame");
    }

    @Test
    public void myFriendsSortedByNameWithLiveAndRequestMarks() throws Exception {
        // user leaves each new account logged in, so after this line the session belongs to the
        // last one made, 甲 (me).
        String[] wang = user("王五"), li = user("李四"), zhang = user("张三"), asked = user("赵六"), me = user("甲");
        // me is the session here, so this live belongs to me and not to any friend.
        call("/ss/mobileLive/begin");
        MyFrendsActivity alone = open(me);
        // With no friends yet, the no-friend tip shows and the list container is gone.
        assertEquals(View.VISIBLE, alone.findViewById(R.id.tvNoFrendTip).getVisibility());
        assertEquals(View.GONE, alone.findViewById(R.id.rlWithFrendTip).getVisibility());
        befriend(me, wang);
        befriend(me, li);
        // zhang sends me a request and me sends one to asked; the expected names below include
        // zhang but not asked.
        request(zhang, me);
        request(me, asked);
        login(wang);
        // wang is the session, so this live is wang's; its activityId is kept so wang can end it
        // through the record call later.
        String live = call("/ss/mobileLive/begin").getJSONObject("data").getString("activityId");
        MyFrendsActivity screen = open(me);
        assertEquals(View.GONE, screen.findViewById(R.id.tvNoFrendTip).getVisibility());
        // The expected order is 李四, 王五, 张三, and the pending requester zhang appears in it as a
        // row.
        assertEquals("[李四, 王五, 张三]", names(screen).toString());
        assertEquals("正在直播", text(row(screen, "王五"), R.id.tvUserIsLiveing));
        assertTrue(!"正在直播".equals(text(row(screen, "李四"), R.id.tvUserIsLiveing)));
        assertEquals("左滑处理", text(row(screen, "张三"), R.id.tvAddFrendHasAccept));
        // Tapping the title bar shows the already-at-top toast.
        Backend.tap(screen.findViewById(R.id.tvMyFrendsTop));
        assertEquals("已到顶部!", ShadowToast.getTextOfLatestToast());
        login(wang);
        // wang records the live, and the session then goes back to me so the reload runs as me.
        call("/ss/mobileLive/record", "activityId", live);
        login(me);
        // The screen reloads its list on this event; the wait below passes only once the reloaded
        // row for wang lacks the live label.
        EventBus.getDefault().post(new FrendListChangeEvent()); // as a remark change does
        until(() -> !"正在直播".equals(text(row(screen, "王五"), R.id.tvUserIsLiveing)));
    }

    @Test
    public void searchFriendsByTextAndVoice() throws Exception {
        String[] me = user("甲"), zhang = user("张三"), li = user("李四");
        befriend(me, zhang);
        befriend(me, li);
        MyFrendsActivity screen = open(me);
        // A text search narrows the list to the one matching friend.
        search(screen, "李四");
        assertEquals("[李四]", names(screen).toString());
        // Tapping the speak field starts SpeakActivity; speak takes that intent and returns the
        // spoken words to this screen.
        Backend.tap(screen.findViewById(R.id.etSpeak));
        speak(screen, "张三");
        assertEquals("[张三]", names(screen).toString());
        // A name that is no friend gives an empty list and the not-found toast; search resets
        // toasts first, so the toast comes from this search.
        search(screen, "王五");
        assertEquals("[]", names(screen).toString());
        assertEquals("未找到相关好友！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addFriendsByNameVoiceAndQrCode() throws Exception {
        // The tag makes both names match the tag search below, and only this test's accounts carry
        // it; me is made last, so the add screen runs as me.
        String[] zhang = user("张" + tag), wang = user("王" + tag), me = user("甲");
        AddFrendsActivity add = Robolectric.buildActivity(AddFrendsActivity.class).setup().get();
        // An empty key gives the empty-key toast; search skips its wait for an empty key, so the
        // toast is read at once.
        search(add, "");
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
        // The tag alone matches both zhang and wang.
        search(add, tag);
        assertEquals(2, rows(add, R.id.lvAddFrends).size());
        Backend.tap(add.findViewById(R.id.ivSpeak));
        speak(add, "王" + tag);
        // The voice search result comes back asynchronously, so the test waits until the list
        // narrows to one row.
        until(() -> rows(add, R.id.lvAddFrends).size() == 1);
        List<View> found = rows(add, R.id.lvAddFrends);
        assertEquals("王" + tag, text(found.get(0), R.id.tvUserNickName));
        assertEquals(1, found.size());
        // Ticking the checkbox marks the row for the request that the title-bar button sends.
        found.get(0).findViewById(R.id.cbIsSelected).performClick();
        // Resetting first makes the next non-null toast the reply to this send and not an older
        // one.
        ShadowToast.reset();
        Backend.tap(add.findViewById(R.id.ivTitleRight));
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("发出好友添加申请成功1个,失败0个!", ShadowToast.getTextOfLatestToast());

        // The camera-frame property holds the path of a PNG of zhang's QR code; qrPicture logs
        // zhang in, hence the switch back to me.
        System.setProperty("showsports.camera.frame", qrPicture(zhang));
        login(me);
        Backend.tap(add.findViewById(R.id.ivScaiIwCode));
        // The scan button starts CaptureActivity; the test builds it from that intent and hands
        // its result back to the add screen.
        Intent scan = shadowOf(add).getNextStartedActivity();
        Activity camera = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        shadowOf(add).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // Waits until the list holds exactly one row, and that row is the scanned user's.
        until(() -> rows(add, R.id.lvAddFrends).size() == 1 && ("张" + tag).equals(text(rows(add, R.id.lvAddFrends).get(0), R.id.tvUserNickName)));
        rows(add, R.id.lvAddFrends).get(0).findViewById(R.id.cbIsSelected).performClick();
        ShadowToast.reset();
        Backend.tap(add.findViewById(R.id.ivTitleRight));
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("发出好友添加申请成功1个,失败0个!", ShadowToast.getTextOfLatestToast());
        // Each of the two users opens their own friends screen and sees me as a pending request to
        // be slid.
        for (String[] other : new String[][]{zhang, wang}) {
            assertEquals("左滑处理", text(row(open(other), "甲"), R.id.tvAddFrendHasAccept));
        }
    }

    @Test
    public void acceptOrDeleteARequestBySlidingItsRow() throws Exception {
        String[] me = user("甲"), zhang = user("张三"), li = user("李四");
        // Two incoming requests give me two rows that are handled by sliding.
        request(zhang, me);
        request(li, me);
        MyFrendsActivity screen = open(me);
        // slide exposes the row's buttons; accepting changes the row's mark in place and keeps the
        // row.
        Backend.tap(slide(screen, "张三").findViewById(R.id.btnAccept));
        until(() -> "已接受".equals(text(row(screen, "张三"), R.id.tvAddFrendHasAccept)));
        // Deleting removes the row, so the wait is for one name left.
        Backend.tap(slide(screen, "李四").findViewById(R.id.btnDelete));
        until(() -> names(screen).size() == 1);
        // Reopened screens load from the server: me keeps only zhang, zhang sees me as accepted,
        // and li, whose request was deleted, has no friends.
        assertEquals("[张三]", names(open(me)).toString());
        assertEquals("已接受", text(row(open(zhang), "甲"), R.id.tvAddFrendHasAccept));
        assertEquals(View.VISIBLE, open(li).findViewById(R.id.tvNoFrendTip).getVisibility());
    }

    @Test
    public void editAFriendsRemark() throws Exception {
        String[] me = user("甲"), zhang = user("张三");
        befriend(me, zhang);
        MyFrendsActivity screen = open(me);
        // The remark control starts UserNameEditActivity with the friend's uid as USER_ID, which
        // is index 1 of the user array.
        row(screen, "张三").findViewById(R.id.tvToEditMark).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(zhang[1], edit.getStringExtra(UserNameEditActivity.USER_ID));
        UserNameEditActivity remark = Robolectric.buildActivity(UserNameEditActivity.class, edit).setup().get();
        // The editor opens filled with the friend's current name.
        assertEquals("张三", ((EditText) remark.findViewById(R.id.etUserNewName)).getText().toString());
        ((EditText) remark.findViewById(R.id.etUserNewName)).setText(" ");
        // A name of one space is rejected with a toast, and the editor stays open.
        Backend.tap(remark.findViewById(R.id.ivTitleRight));
        assertEquals("好友昵称不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) remark.findViewById(R.id.etUserNewName)).setText("老张");
        Backend.tap(remark.findViewById(R.id.ivTitleRight));
        // A valid remark finishes the editor. The open friends screen then shows the new name, and
        // a screen reopened from the server shows it too.
        until(remark::isFinishing);
        assertEquals("修改好友备注成功!", ShadowToast.getTextOfLatestToast());
        until(() -> "[老张]".equals(names(screen).toString()));
        assertEquals("[老张]", names(open(me)).toString());
    }

    @Test
    public void friendZoneListsThatFriendsVideosByTabAndSearch() throws Exception {
        String[] me = user("甲"), zhang = user("张三"), li = user("李四");
        // me is still the session, so this recording is me's; it must not appear in zhang's zone.
        recorded("夜跑" + tag);
        befriend(me, li);
        befriend(me, zhang);
        login(zhang);
        recorded("晨跑" + tag);
        // zhang also goes live, so zhang has one live item and one recorded item.
        call("/ss/mobileLive/begin");
        MyFrendsActivity screen = open(me);
        // Tapping the avatar starts FrendZoneActivity, which is built from the started intent.
        row(screen, "张三").findViewById(R.id.ivUserHead).performClick();
        FrendZoneActivity zone = Robolectric.buildActivity(FrendZoneActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = (TabLayout) zone.findViewById(R.id.tabs);
        String[] titles = {"全部", "直播", "录播"};
        // Expected per tab: the all tab holds the live entry, named by zhang's phone (index 0),
        // then the recording; the live tab holds only the live; the recorded tab holds only the
        // recording.
        String[] shown = {"[" + zhang[0] + ", 晨跑" + tag + "]", "[" + zhang[0] + "]", "[晨跑" + tag + "]"};
        CommMovieLuBoFragment[] pages = {zone.mFrendMovieAllFragment, zone.mFrendMovieZhiBoFragment, zone.mFrendMovieLuBoFragment};
        for (int i = 0; i < 3; i++) {
            final CommMovieLuBoFragment page = pages[i];
            assertEquals(titles[i], tabs.getTabAt(i).getText());
            // Each fragment loads on its own, and its loading view turning GONE marks when its
            // grid is filled.
            until(() -> page.getView().findViewById(R.id.inLoadingView).getVisibility() == View.GONE);
            assertEquals(shown[i], videos(page).toString());
        }
        // A text search in the zone filters the all tab by video name.
        search(zone, "晨跑");
        assertEquals("[晨跑" + tag + "]", videos(pages[0]).toString());
        // The live tab is selected before the voice search, and that tab's page is the one
        // checked. The spoken name is me's recording, which is not zhang's, so nothing is found.
        tabs.getTabAt(1).select();
        Backend.tap(zone.findViewById(R.id.ivSpeak));
        speak(zone, "夜跑" + tag);
        assertEquals("[]", videos(pages[1]).toString());
        assertEquals("未找到相关视频！", ShadowToast.getTextOfLatestToast());
    }

    /** A new account with this nick name, left logged in: {phone, uid}. */
    private static String[] user(String nick) throws Exception {
        // newPhone gives a fresh phone to use as the login; signUp returns the uid, and
        // editUserInfo then sets the nickname on this account.
        String phone = Backend.newPhone();
        String uid = Backend.signUp(phone, PASS);
        final String[] done = {null};
        // "" + json is never null, even when json is null, so any callback ends the wait. Only the
        // nickname argument is non-empty.
        AuthroizeToolV2.getInstance().editUserInfo(json -> done[0] = "" + json, "", nick, "", "", "", "", "");
        until(() -> done[0] != null);
        return new String[]{phone, uid};
    }

    private static void login(String[] user) throws Exception {
        // Logging out first drops the old session before the next user logs in.
        AuthroizeToolV2.getInstance().logOut();
        Backend.logIn(user[0], PASS);
    }

    /** Calls the server as the logged-in user, as the app does, and returns its reply. */
    private static JSONObject call(String path, String... pairs) throws Exception {
        Map<String, String> params = new HashMap<>();
        // pairs are read as key, value, key, value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) params.put(pairs[i], pairs[i + 1]);
        final String[] got = {null};
        // The reply goes into a one-element array because the anonymous callback cannot assign a
        // local variable.
        AuthroizeToolV2.getInstance().sendByGet(API + path, params, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                got[0] = result;
            }
        });
        until(() -> got[0] != null);
        JSONObject reply = new JSONObject(got[0]);
        // The whole reply is the assertion message, so a failed status shows the body.
        assertEquals(got[0], "200", reply.getString("server_status"));
        return reply;
    }

    private static void request(String[] from, String[] to) throws Exception {
        login(from);
        // fid is the uid of the user being asked; the sender stays logged in.
        call("/ucv2/frend/frend/add_frend", "fid", to[1]);
    }

    private static void befriend(String[] a, String[] b) throws Exception {
        request(a, b);
        login(b);
        // b accepts with a's uid as frend_id, which leaves b logged in.
        call("/ucv2/frend/frend/accept_add_frend", "frend_id", a[1]);
    }

    /** A recorded video of the logged-in user, uploaded to LeCloud and registered as the app's uploader does. */
    private static void recorded(String name) throws Exception {
        // Uploads 64 zero bytes under the name plus ".mp4", URL-encoded because names may hold
        // Chinese characters. The videoId from the reply is then registered to the logged-in user.
        String id = Backend.server("/lecloud/upload?name=" + URLEncoder.encode(name + ".mp4", "UTF-8"), new byte[64]).getString("videoId");
        call("/ss/mobileLive/uploadVideoInfo", "videoIdLe", id);
    }

    /** Logs the user in and opens the friends screen once its list is loaded. */
    private static MyFrendsActivity open(String[] user) throws Exception {
        login(user);
        MyFrendsActivity screen = Robolectric.buildActivity(MyFrendsActivity.class).setup().get();
        // setup runs the full lifecycle, and the list loads behind the loading dialog; the dialog
        // closing marks the list as loaded.
        until(() -> !screen.mHLoadingDialog.isShowing());
        return screen;
    }

    /** The rows the list shows. */
    private static List<View> rows(Activity screen, int list) {
        // Idling runs pending main-thread work such as adapter updates first. Only the list's
        // attached child views are read, not every adapter item.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = (ViewGroup) screen.findViewById(list);
        List<View> all = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) all.add(rows.getChildAt(i));
        return all;
    }

    private static List<String> names(Activity screen) {
        List<String> names = new ArrayList<>();
        for (View row : rows(screen, R.id.lvMyFrends)) names.add(text(row, R.id.tvUserNickName));
        return names;
    }

    private static View row(Activity screen, String name) {
        // Matches on the shown nickname; the error lists every shown name to make a miss easy to
        // read.
        for (View row : rows(screen, R.id.lvMyFrends)) if (name.equals(text(row, R.id.tvUserNickName))) return row;
        throw new AssertionError("no row " + name + " in " + names(screen));
    }

    private static List<String> videos(CommMovieLuBoFragment page) {
        shadowOf(Looper.getMainLooper()).idle();
        // Works like rows but on the fragment's grid, reading each cell's video name.
        ViewGroup grid = (ViewGroup) page.getView().findViewById(R.id.mMyGridView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) names.add(text(grid.getChildAt(i), R.id.tvMyMovieName));
        return names;
    }

    /** Swipes the row left, as a finger does, and returns it with its buttons shown. */
    private static View slide(MyFrendsActivity screen, String name) {
        View row = row(screen, name);
        View list = screen.findViewById(R.id.lvMyFrends);
        // The touch starts 20 px inside the list's right edge, at the row's vertical centre, and
        // moves 100 px and then 200 px left over 100 ms; for a width of 480, x runs 460, 360, 260.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 200, y, 0));
        // A positive horizontal scroll on the row shows it slid open.
        assertTrue(row.getScrollX() > 0);
        return row;
    }

    /** Types the key into the screen's search box and taps search. */
    private static void search(Activity screen, String key) throws Exception {
        ((EditText) screen.findViewById(R.id.etSearchMain)).setText(key);
        ShadowToast.reset();
        Backend.tap(screen.findViewById(R.id.ivSearchMain));
        // On the add screen a non-empty key is waited on until rows or a toast arrive; other
        // screens and empty keys only idle the looper.
        if (screen instanceof AddFrendsActivity && !key.isEmpty()) {
            until(() -> rows(screen, R.id.lvAddFrends).size() > 0 || ShadowToast.getTextOfLatestToast() != null);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Says the words into the voice screen that the caller just opened, and hands its result back. */
    private static void speak(Activity caller, String words) throws Exception {
        // Takes the intent the caller just started; the phrase goes in through the
        // showsports.speech property before the speech screen is built.
        Intent asked = shadowOf(caller).getNextStartedActivity();
        System.setProperty("showsports.speech", words);
        SpeakActivity speak = Robolectric.buildActivity(SpeakActivity.class, asked).setup().get();
        View button = speak.findViewById(R.id.ivSpeakStart);
        long t = SystemClock.uptimeMillis();
        // The button is pressed and released 500 ms apart, as in a hold-to-talk press; the wait
        // then runs until the screen finishes with its result.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 5, 5, 0));
        until(speak::isFinishing);
        // Toasts are reset before the result is delivered, so a later toast check sees only what
        // the caller shows.
        ShadowToast.reset();
        // Delivers the speech screen's result code and intent to the caller, as onActivityResult
        // would receive them.
        shadowOf(caller).receiveResult(asked, shadowOf(speak).getResultCode(), shadowOf(speak).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's QR code as the app's QR screen shows it, saved as a picture; returns its path. */
    private static String qrPicture(String[] user) throws Exception {
        login(user);
        UserIwcodeActivity screen = Robolectric.buildActivity(UserIwcodeActivity.class).setup().get();
        View code = screen.findViewById(R.id.ivUserIwcode);
        // Waits for the code image to load before drawing; the caller's NATIVE graphics mode makes
        // the drawn pixels real.
        until(() -> ((ImageView) code).getDrawable() != null);
        // The view is drawn at its laid-out size into an ARGB bitmap, written as a lossless PNG to
        // a temp file, and that file's path is returned.
        Bitmap picture = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        code.draw(new Canvas(picture));
        File file = File.createTempFile("frame", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
