/*
 * Robolectric tests drive the real login, registration, password-reset, logout and third-party
 * login screens against StubServer, which is started before each test. Every test signs up with a
 * fresh Backend.newPhone number, so accounts left on the server by other tests do not matter.
 * signUp leaves its account logged in, so tests call logOut before any screen that must start
 * logged out. The helpers work together: logIn types a pair and waits for a toast,
 * setPasswordByCode walks RegistActivity's two steps, next pops the next started activity, and
 * storedUid reads the uid the app saved.
 */
package com.calnovia.showsports.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.showsports.Backend;
import com.calnovia.showsports.R;
import com.calnovia.showsports.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static com.calnovia.showsports.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs through the app's screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void server() {
        // Runs before every test, so the server is up before any request the screens or Backend
        // send.
        Backend.start();
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        String phone = Backend.newPhone();
        String uid = Backend.signUp(phone, "secret123");
        // signUp left the account logged in, so this logs out first and the later successful login
        // is made on this screen.
        AuthroizeToolV2.getInstance().logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds a username, a password and the toast text it must produce, with one fault
        // per row: an empty name, a 10-digit number, an 11-digit number starting 120, an empty
        // password and a 5-character password. The expected texts come from the app's own string
        // resources.
        String[][] refused = {{"", "x", text(R.string.login_err_username_not_null)},
                {"1381234567", "x", text(R.string.login_err_username_length)},
                {"12012345678", "x", text(R.string.login_err_phone_format)},
                {phone, "", text(R.string.login_err_userpass_not_null)},
                {phone, "12345", text(R.string.login_err_userpass_length)}};
        // The same screen is reused for every row. logIn resets the toasts first, so each
        // assertion sees only that attempt's toast.
        for (String[] check : refused) {
            logIn(login, check[0], check[1]);
            assertEquals(check[2], ShadowToast.getTextOfLatestToast());
        }
        // A well-formed pair with the wrong password reaches the server, and the refusal must keep
        // the screen open.
        logIn(login, phone, "wrong123");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        logIn(login, phone, "secret123");
        // The right password finishes the screen, shows the success toast and starts MainActivity.
        // The stored uid must equal the one signUp returned.
        assertTrue(login.isFinishing());
        assertEquals(text(R.string.login_succ_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), next(login));
        assertEquals(uid, storedUid());
    }

    @Test
    public void register() throws Exception {
        String phone = Backend.newPhone();
        // The true flag puts RegistActivity in sign-up mode, and the phone has no account yet.
        setPasswordByCode(true, phone, "newpass1");
        assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
        // The new account is logged in after registering, so it is logged out before checking that
        // the new password works on a fresh login screen.
        AuthroizeToolV2.getInstance().logOut();
        assertEquals(MainActivity.class.getName(), next(logIn(null, phone, "newpass1")));
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        String phone = Backend.newPhone();
        Backend.signUp(phone, "oldpass1");
        AuthroizeToolV2.getInstance().logOut();
        // The false flag opens the same screen in reset mode, which shows its own title and
        // success toast.
        RegistActivity reset = setPasswordByCode(false, phone, "newpass1");
        assertEquals("忘记密码", ((TextView) reset.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("修改密码成功!", ShadowToast.getTextOfLatestToast());
        AuthroizeToolV2.getInstance().logOut();
        assertEquals(MainActivity.class.getName(), next(logIn(null, phone, "newpass1")));
        // The old password must now be refused, and the login screen stays open.
        AuthroizeToolV2.getInstance().logOut();
        LoginActivity old = logIn(null, phone, "oldpass1");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(old.isFinishing());
    }

    @Test
    public void smsCodeNotSentLetsTheUserRetry() throws Exception {
        RegistActivity screen = Robolectric.buildActivity(RegistActivity.class, new Intent().putExtra(RegistActivity.IS_REGEST, true)).setup().get();
        TextView getCode = (TextView) screen.findViewById(R.id.tvGetCheckCode);
        TextView error = (TextView) screen.findViewById(R.id.tvStpOneErrorInfo);
        screen.etPhoneNo.setText(Backend.newPhone());
        // The first broken case keeps the token URL and only makes the secret wrong. The second
        // keeps the secret and points at port 1 on loopback, which cannot be reached.
        String tokenUrl = AuthroizeToolV2.config.accessTokenUrl, secret = AuthroizeToolV2.config.clientSecret;
        // the app's token is refused by the server, then the server can't be reached
        for (String[] broken : new String[][]{{tokenUrl, "wrong"}, {"http://127.0.0.1:1/oauth2/access_token", secret}}) {
            AuthroizeToolV2.config.accessTokenUrl = broken[0];
            AuthroizeToolV2.config.clientSecret = broken[1];
            // The error text is cleared so the wait below ends on this round's message, not on the
            // last round's.
            error.setText("");
            getCode.performClick();
            until(() -> "发送短信验证码失败,请重试!".equals(error.getText().toString()));
            // After the failure, the button shows the plain resend label again and is enabled, so
            // the user can retry.
            assertTrue("重发".equals(getCode.getText().toString()) && getCode.isEnabled());
        }
    }

    @Test
    public void logInWithQqWeChatOrWeibo() throws Exception {
        Set<String> accounts = new HashSet<>();
        // Each platform logs in twice. Both logins must land on the same uid, and the set rejects
        // a uid already seen, so QQ, WeChat and Weibo must open three different accounts.
        for (int button : new int[]{R.id.ivLoginQQ, R.id.ivLoginWX, R.id.ivLoginWB}) {
            String first = logInThirdParty(button);
            assertEquals(first, logInThirdParty(button));
            assertTrue(accounts.add(first));
        }
    }

    @Test
    public void logOut() throws Exception {
        // signUp leaves this account logged in, so both screens open as a logged-in user.
        Backend.signUp(Backend.newPhone(), "secret123");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity set = Robolectric.buildActivity(UserSetActivity.class).setup().get();
        Backend.tap(set.findViewById(R.id.tvLogout));
        // Runs the work the logout tap posted to the main looper before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AuthroizeToolV2.getInstance().checkUserLogin());
        assertTrue(main.isFinishing() && set.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(set));
        // With nobody logged in, LoadingActivity must go to LoginActivity once 3 s of main-looper
        // time have run.
        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(), next(splash));
    }

    /** Types the pair into the login screen (a new one when null), taps log in and waits for the answer. */
    private static LoginActivity logIn(LoginActivity login, String phone, String password) throws Exception {
        // A null argument gets a new login screen, so callers need not build one.
        final LoginActivity screen = login != null ? login : Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etLoginUserName)).setText(phone);
        ((EditText) screen.findViewById(R.id.etLoginUserPass)).setText(password);
        // Clears older toasts, so the wait ends only on a toast caused by this tap. The caller
        // asserts which toast it was.
        ShadowToast.reset();
        Backend.tap(screen.findViewById(R.id.tvLoginDoLogin));
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    /** RegistActivity's steps: phone, SMS code (countdown), a wrong code, the right one, the password twice. */
    private static RegistActivity setPasswordByCode(boolean regist, String phone, String password) throws Exception {
        RegistActivity screen = Robolectric.buildActivity(RegistActivity.class, new Intent().putExtra(RegistActivity.IS_REGEST, regist)).setup().get();
        TextView getCode = (TextView) screen.findViewById(R.id.tvGetCheckCode);
        TextView error = (TextView) screen.findViewById(R.id.tvStpOneErrorInfo);
        screen.etPhoneNo.setText(phone);
        getCode.performClick();
        // Waits for the code-sent toast; the countdown has started by then.
        until(() -> text(R.string.login_succ_send_chackcode).equals(ShadowToast.getTextOfLatestToast()));
        // While the countdown runs, the label starts with the resend prefix and the button is
        // disabled.
        assertTrue(getCode.getText().toString().startsWith("重发(") && !getCode.isEnabled());
        // Moves the main looper 60 s on, so the countdown runs out and the button shows the plain
        // label and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertTrue("重发".equals(getCode.getText().toString()) && getCode.isEnabled());
        String code = StubServer.smsCode(phone);
        // Makes a code that always differs from the real one by changing only the first digit: a
        // leading '1' becomes '2' and any other leading digit becomes '1'. For example, 1234
        // becomes 2234 and 5678 becomes 1678.
        screen.etChackCode.setText(code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        screen.findViewById(R.id.tvToRegistTwo).performClick();
        // The wrong code must be refused in step one, with its error text shown there.
        until(() -> "验证码错误".equals(error.getText().toString()));
        screen.etChackCode.setText(code);
        screen.findViewById(R.id.tvToRegistTwo).performClick();
        // The right code opens step two, where the new password is typed twice.
        until(() -> screen.llStepTwo.getVisibility() == View.VISIBLE);
        screen.etNewPass1.setText(password);
        screen.etNewPass2.setText(password);
        screen.findViewById(R.id.tvDoResetPass).performClick();
        // The screen finishing marks the end of the flow. It is returned so callers can still read
        // its title.
        until(screen::isFinishing);
        return screen;
    }

    /** Taps a platform's button on a new login screen after logging out; returns the account it opened. */
    private static String logInThirdParty(int button) throws Exception {
        // Logs out first, so the uid stored afterwards can only come from this platform's login.
        AuthroizeToolV2.getInstance().logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Backend.tap(login.findViewById(button));
        until(login::isFinishing);
        assertEquals("登陆成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), next(login));
        return storedUid();
    }

    private static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns from the shadow's list, so each
        // call sees the next start only once.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String storedUid() {
        // Returns an empty string when the app stored no uid.
        return RuntimeEnvironment.getApplication().getSharedPreferences("authroize", Context.MODE_PRIVATE).getString("uid", "");
    }

    private static String text(int id) {
        // Reads the app's string resource, so expected texts follow the app's resources.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
