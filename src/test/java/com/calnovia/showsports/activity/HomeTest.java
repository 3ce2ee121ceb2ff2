/*
 * Drives MainActivity against the backend, with accounts, friendships, locations and lives set up
 * by uid through Backend server calls. broadcast builds the lives and waits until the friends'
 * lives have been pushed as broadcasts; home builds the screen and waits until its live adapter
 * reports data. The tests then read the live pager, the Baidu map and its markers, popups,
 * dialogs, toasts, share logs and the intents the screen starts.
 */
package com.calnovia.showsports.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.calnovia.showsports.Backend;
import com.calnovia.showsports.R;
import com.calnovia.showsports.adapter.HomeZhiboImgPagerAdapter;
import com.calnovia.showsports.bean.ZhiboMovie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.calnovia.showsports.Backend.befriend;
import static com.calnovia.showsports.Backend.serverOk;
import static com.calnovia.showsports.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs through MainActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void server() {
        // Runs before each test so the backend is up.
        Backend.start();
    }

    @Test
    public void liveListShowsOwnLiveFirstAndOpensThePlayer() throws Exception {
        // Two friends and the user all go live, and the user signs up last.
        List<String[]> lives = broadcast(2, true);
        MainActivity main = home();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpLunBoImageContent);
        // The pager holds one page per live.
        assertEquals(lives.size(), pager.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.rlNoZhiBoView).getVisibility());
        for (int i = 0; i < lives.size(); i++) {
            // Without smooth scrolling the page is in place at once, so page can find it.
            pager.setCurrentItem(i, false);
            ViewGroup page = page(pager);
            // Child 1 of a page is its name text, which should be the phone that broadcast keeps
            // at index 1.
            assertEquals(lives.get(i)[1], ((TextView) page.getChildAt(1)).getText().toString());
            Backend.tap(page);
            Intent player = shadowOf(main).getNextStartedActivity();
            assertEquals(PlayerZhiBoActivity.class.getName(), player.getComponent().getClassName());
            // The player intent carries the movie object with its owner, and again the play URL
            // under the data bundle's path.
            ZhiboMovie movie = (ZhiboMovie) player.getSerializableExtra("movie");
            assertEquals(lives.get(i)[0], movie.getUserId());
            assertEquals(movie.getPlayURL(), player.getBundleExtra("data").getString("path"));
        }
        // Clearing the second live's URL in the adapter's list makes its tap show the empty-path
        // toast and start no screen.
        movieAt(main, 1).setPlayURL("");
        pager.setCurrentItem(1, false);
        Backend.tap(page(pager));
        assertEquals("直播路径不能为空!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // A new user with no friends makes the next home screen show the no-live view.
        Backend.signUp(Backend.newPhone(), "secret123");
        assertEquals(View.VISIBLE, home().findViewById(R.id.rlNoZhiBoView).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mapCentresOnDeviceAndMarkerTapTurnsThePager() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled so that the simulated location reaches the app.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<String[]> lives = broadcast(2, true);
        MainActivity main = home();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(116.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        MapView mapView = (MapView) main.findViewById(R.id.mvRightMapView);
        BaiduMap map = mapView.getMap();
        // The map centres on the first location, 31.2, 116.5.
        until(() -> map.getMapStatus().target.latitude == 31.2 && map.getMapStatus().target.longitude == 116.5);
        Bitmap drawn = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(drawn));
        // the map spans about 8 degrees: grid lines every 2
        Point onGrid = map.toScreenLocation(new LatLng(30.5, 118)), offGrid = map.toScreenLocation(new LatLng(30.5, 117));
        // Pixels at a grid longitude and one degree off it differ, which shows that the map
        // background was really drawn.
        assertNotEquals(drawn.getPixel(offGrid.x, offGrid.y), drawn.getPixel(onGrid.x, onGrid.y));
        fix.setLatitude(40);
        // A second location at latitude 40 leaves the centre at 31.2, so only the first location
        // recentres the map.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31.2, map.getMapStatus().target.latitude, 0);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpLunBoImageContent);
        // Marker icons are told apart by bitmap width, compared against the widths of the normal
        // and selected resources.
        int normal = icon(R.mipmap.icon_zhobo_dian), selected = icon(R.mipmap.icon_zhobo_kaishi);
        List<Marker> markers = new ArrayList<>();
        // Markers are tapped from last to first. Each tap selects its marker and turns the pager
        // to that index, and every marker tapped before it is distinct and shows the normal icon
        // again.
        for (int i = lives.size() - 1; i >= 0; i--) {
            Marker marker = tapMap(mapView, movieAt(main, i).getPoint());
            assertNotNull(marker);
            assertEquals(selected, marker.getIcon().getBitmap().getWidth());
            assertEquals(i, pager.getCurrentItem());
            for (Marker other : markers) {
                assertNotSame(other, marker);
                assertEquals(normal, other.getIcon().getBitmap().getWidth());
            }
            markers.add(marker);
        }
    }

    @Test
    public void friendsNewLiveIsPushedToTheHomeScreen() throws Exception {
        // With one friend and self, the first entry is the user's own {uid, phone, ""}.
        String[] me = broadcast(1, true).get(0);
        // A second friend is made, not live yet; befriend links the two by uid.
        String phone = Backend.newPhone(), friend = Backend.signUp(phone, "secret123");
        befriend(me[0], friend);
        // The new friend's location is saved before going live, so the map can move there.
        serverOk("/ss/geo/saveLocation?userId=" + friend + "&latitude=35&longitude=120");
        // Logging the user in by phone makes them the session again for the home screen.
        Backend.logIn(me[1], "secret123");
        MainActivity main = home();
        // This live starts while home is open, so it reaches the open screen, whose tip shows the
        // friend's phone.
        serverOk("/ss/mobileLive/begin?userId=" + friend);
        TextView tip = (TextView) main.findViewById(R.id.tvNewZhiboTip);
        until(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(phone + "正在直播", tip.getText().toString());
        MapView mapView = (MapView) main.findViewById(R.id.mvRightMapView);
        BaiduMap map = mapView.getMap();
        // The map moves to the new friend's saved location, 35, 120.
        until(() -> map.getMapStatus().target.latitude == 35 && map.getMapStatus().target.longitude == 120);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpLunBoImageContent);
        // Three lives: the user's own, the first friend's and the new one.
        assertEquals(3, pager.getAdapter().getCount());
        // pager and map both end on the friend's new live, not on the user's own one before it (no listener: a tap only finds)
        assertEquals(phone, ((TextView) page(pager).getChildAt(1)).getText().toString());
        // With no listener the tap only finds the marker. The new live sits at index 1, right
        // after the user's own, and its marker is the selected one.
        map.setOnMarkerClickListener(null);
        assertEquals(icon(R.mipmap.icon_zhobo_kaishi), tapMap(mapView, movieAt(main, 1).getPoint()).getIcon().getBitmap().getWidth());
        for (int i = 0; i < 2; i++) {
            pager.setCurrentItem(i, false);
            assertEquals(i == 0 ? me[1] : phone, ((TextView) page(pager).getChildAt(1)).getText().toString());
        }
        // The tip is gone once the looper has advanced 3 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void modePopupSwapsTheChosenMode() throws Exception {
        Backend.signUp(Backend.newPhone(), "secret123");
        MainActivity main = home();
        TextView label = (TextView) main.findViewById(R.id.tvModeType);
        // A new home screen starts with this mode label.
        assertEquals("轨迹模式", label.getText().toString());
        ListView list = modes(main);
        // The popup lists the other two modes, joined here by |.
        assertEquals("视频模式|虚拟现实", rows(list));
        // Choosing row 0 closes the popup and swaps: the chosen mode becomes the label, and the
        // old label joins the end of the list.
        list.performItemClick(null, 0, 0);
        assertFalse(popup().isShowing());
        assertEquals("视频模式", label.getText().toString());
        assertEquals("虚拟现实|轨迹模式", rows(modes(main)));
    }

    @Test
    public void showMyItemsDialogClosesOnEachOption() throws Exception {
        Backend.signUp(Backend.newPhone(), "secret123");
        MainActivity main = home();
        // Each option is tried on a newly opened dialog, since each click closes it.
        for (int option : new int[]{R.id.tvShowSport, R.id.tvKudian, R.id.tvYouJi, R.id.tvFrend}) {
            Backend.tap(main.findViewById(R.id.llToLogin));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(option).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void shareTheCurrentLive() throws Exception {
        Backend.signUp(Backend.newPhone(), "secret123");
        MainActivity none = home();
        Backend.tap(none.findViewById(R.id.ivHomeShareToZhiBo));
        // With no lives, sharing only shows this toast.
        assertEquals("直播好友列表为空,不能微分享！", ShadowToast.getTextOfLatestToast());

        // With self false only the two friends go live, so pager index 1 is the second friend.
        List<String[]> lives = broadcast(2, false);
        MainActivity main = home();
        ((ViewPager) main.findViewById(R.id.vpLunBoImageContent)).setCurrentItem(1, false);
        ShadowToast.reset();
        Backend.tap(main.findViewById(R.id.ivHomeShareToZhiBo));
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        // The wx button shares; the success toast follows and the popup closes.
        popup.getContentView().findViewById(R.id.wx).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(" 分享成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
        String[] live = lives.get(1);
        // The shared text is taken from the last log entry under the ShareAction tag.
        String shared = ShadowLog.getLogsForTag("ShareAction").get(ShadowLog.getLogsForTag("ShareAction").size() - 1).msg;
        // The title and text are built from the live's name.
        assertTrue(shared, shared.startsWith("share to WEIXIN: title=" + live[1] + "正在直播, text=" + live[1] + "正在直播,快来围观吧~~~, url="));
        String site = adapter(main).getZhiboList().get(1).getPlayURL();
        assertTrue(site, site.startsWith("rtmp://"));
        // The url carries username, uid, the URL-encoded rtmp play URL as site, and then from.
        assertTrue(shared, shared.contains("?username=" + live[1] + "&uid=" + live[0] + "&site=" + URLEncoder.encode(site, "UTF-8") + "&from="));
        // The image is the cover that broadcast set as the friend's avatar.
        assertTrue(shared, shared.endsWith(", image=" + live[2]));
    }

    @Test
    public void homeButtonsOpenTheirScreens() throws Exception {
        Backend.signUp(Backend.newPhone(), "secret123");
        MainActivity main = home();
        // Buttons and screens pair by index; each started screen is built from its intent and must
        // not finish at once.
        int[] buttons = {R.id.ivLuBoToZhiBo, R.id.ivLookFrendMovie, R.id.llToMyUserCenter, R.id.ivHomeToMyZone, R.id.ivHomeToMyFrends};
        Class<?>[] screens = {LuBoPhoneActivity.class, FrendsMovieActivity.class, UserCenterActivity.class, MyZoneActivity.class, MyFrendsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Backend.tap(main.findViewById(buttons[i]));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertFalse(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get().isFinishing());
        }
    }

    /**
     * Makes `friends` friends of a new user who is logged in last, each broadcasting from their own place
     * (and the user too when self); a friend's avatar is the cover of their live. Returns {uid, name, cover}
     * of each live in the order the pager shows them, once the friends' lives are pushed to the user.
     */
    private static List<String[]> broadcast(int friends, boolean self) throws Exception {
        // people[0] is the user, and people[1] to people[friends] are the friends.
        String[][] people = new String[friends + 1][];
        for (int i = 1; i <= friends + 1; i++) {
            String phone = Backend.newPhone();
            // i % (friends + 1) puts the last sign-up at index 0; with two friends, i = 1 and 2
            // fill people[1] and people[2], and i = 3 fills people[0], so the user signs up last.
            people[i % (friends + 1)] = new String[]{Backend.signUp(phone, "secret123"), phone, ""};
        }
        String me = people[0][0];
        for (int i = 1; i <= friends; i++) {
            befriend(me, people[i][0]);
            // Each friend's cover URL holds their uid, so no two covers are the same.
            people[i][2] = "http://files.tripphotos.example:8888/group1/cover" + people[i][0] + ".png";
            serverOk("/ucv2/user/edit_user_info?userId=" + people[i][0] + "&avatar_large=" + people[i][2]);
        }
        List<String[]> lives = new ArrayList<>();
        // Starting at 0 when self is set puts the user's own live first.
        for (int i = self ? 0 : 1; i <= friends; i++) {
            // Person i is placed at latitude 30 + i and longitude 114 + 2i; friend 2 sits at 32,
            // 118.
            serverOk("/ss/geo/saveLocation?userId=" + people[i][0] + "&latitude=" + (30 + i) + "&longitude=" + (114 + 2 * i));
            serverOk("/ss/mobileLive/begin?userId=" + people[i][0]);
            lives.add(people[i]);
        }
        // the friends' lives are pushed to the user: they come before a home screen opens
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() == friends);
        shadowOf(Looper.getMainLooper()).idle();
        return lives;
    }

    /** The home screen once its live list has come (the pager's adapter is told). */
    private static MainActivity home() throws Exception {
        // Only create runs first, so the observer is on the adapter before start, resume and
        // visible run and the live list arrives.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).create();
        boolean[] came = {false};
        adapter(screen.get()).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                came[0] = true;
            }
        });
        screen.start().postCreate(null).resume().visible();
        until(() -> came[0]);
        return screen.get();
    }

    /** The page the pager shows now. */
    private static ViewGroup page(ViewPager pager) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll offset; with
            // 480-px pages, page 1 has left 480 when scrollX is 480.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return (ViewGroup) pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    private static HomeZhiboImgPagerAdapter adapter(MainActivity main) {
        return (HomeZhiboImgPagerAdapter) ((ViewPager) main.findViewById(R.id.vpLunBoImageContent)).getAdapter();
    }

    private static ZhiboMovie movieAt(MainActivity main, int i) {
        return adapter(main).getZhiboList().get(i);
    }

    /** Taps the map just above a point (a marker's icon stands on it); returns the marker hit. */
    private static Marker tapMap(MapView mapView, LatLng point) {
        Point at = mapView.getMap().toScreenLocation(point);
        // Taps 4 px above the point's screen position, where the marker icon stands.
        return mapView.getMap().tapAt(at.x, at.y - 4);
    }

    private static int icon(int id) {
        // Only the decoded width is kept, since marker icons are compared by width.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id).getWidth();
    }

    /** Taps the mode label; returns the list of the popup that opens. */
    private static ListView modes(MainActivity main) throws Exception {
        Backend.tap(main.findViewById(R.id.tvModeType));
        assertTrue(popup().isShowing());
        // The popup is looked up again as the latest one the application has shown.
        return (ListView) popup().getContentView().findViewById(R.id.lvModeList);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String rows(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so every mode is read whatever the
            // ListView has laid out.
            View row = list.getAdapter().getView(i, null, list);
            names.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.tvModeTypeName)).getText());
        }
        return names.toString();
    }
}
