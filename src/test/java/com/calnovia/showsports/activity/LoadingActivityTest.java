/*
 * Runs the splash screen under Robolectric while the test advances the main looper's clock by
 * hand, and checks where the splash goes and when. nextAfterSplash builds the splash and advances
 * two seconds, by which point nothing has started and the splash is not finishing. One more second
 * later the splash is finishing, and the helper returns the class name of the screen it started.
 * The two routing tests differ only in whether the "authroize" preferences hold a uid, token and
 * refreshToken. The third test checks that a recreate during the wait still starts Login only
 * once, and that leaving by back before the delay runs out starts nothing.
 */
package com.calnovia.showsports.activity;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    private String nextAfterSplash() {
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        // Two seconds is still inside the delay, so the asserts just below prove the splash waits
        // longer than that. The following second takes it past three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertFalse(splash.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(splash.get().isFinishing());
        return shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withoutLoginTheSplashOpensLogin() {
        assertEquals(LoginActivity.class.getName(), nextAfterSplash());
    }

    @Test
    public void withStoredLoginTheSplashOpensHome() {
        // All three keys are written before the splash is built, so it sees a stored login when it
        // first runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("authroize", Context.MODE_PRIVATE).edit()
                .putString("uid", "1").putString("token", "t").putString("refreshToken", "r").commit();
        assertEquals(MainActivity.class.getName(), nextAfterSplash());
    }

    @Test
    public void afterRotationTheSplashOpensLoginOnceAndAfterBackNothing() {
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Recreating one second in means the old instance and the new one could each run the
        // delay. The second getNextStartedActivity being null shows that only one start came out.
        splash.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        ActivityController<LoadingActivity> left = Robolectric.buildActivity(LoadingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Back, then destroy, both one second in, which is before the delay ends. Idling three
        // more seconds must still start nothing.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
