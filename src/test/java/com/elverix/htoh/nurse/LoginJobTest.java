/*
 * Exercises login against the test server: the form's local checks, a rejected password, auto
 * login with a saved account at the next start, the old-password reminder, and a saved login that
 * stops working after the password is changed elsewhere. A new start is simulated by resetStatics
 * followed by building LoginActivity again, which finishes at once and goes to LoadingActivity
 * when an account is saved. The auto_login preference, UserServer's current user and
 * NurseApplication's login show whether a session was kept. Two helpers call the server over plain
 * HTTP to change a password the way another phone would.
 */
package com.elverix.htoh.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.elverix.htoh.nurse.main.MainActivity;
import com.elverix.htoh.nurse.work.NurseRecordActivity;
import com.google.gson.JsonObject;
import com.lanrefen.healson.data.SharedData;
import com.lanrefen.healson.db.user.UserServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import server.StandInServer;

public class LoginJobTest extends JobTestBase {

    @Test
    public void loginOpensMainWithTheNursesOldies() throws Exception {
        // After the main screen appears, nurse01 must be the stored current user and an oldie must
        // be set for the nurse-record card.
        MainActivity main = loginToMain("nurse01", "123456");
        assertEquals("nurse01", UserServer.getInstance(main).queryNowUser().getUsername());
        assertNotNull(NurseApplication.getOldie("nurse_record"));
    }

    @Test
    public void loginFormChecksItsInputInOrder() throws Exception {
        // setup() runs create, start and resume, so the form takes taps at once.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The empty name is checked before the password. Then lengths are checked locally: 5 and
        // 12 characters both fail, so the accepted range is 6 to 11, and no screen starts after
        // any of these.
        tap(login, R.id.btn_login);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_name, "nurse01");
        tap(login, R.id.btn_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_pwd, "12345");
        tap(login, R.id.btn_login);
        assertEquals("密码长度为6-11", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_pwd, "123456789012");
        tap(login, R.id.btn_login);
        assertEquals("密码长度为6-11", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_name, "nurse01");
        // Seven characters passes the length check, so this attempt reaches the server, which
        // rejects it; the toast text is the server's message.
        type(login, R.id.et_pwd, "1234567");
        tap(login, R.id.btn_login);
        waitForToast("用户名或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // A failed login must leave auto login off.
        assertFalse(prefs().getBoolean("auto_login", false));
    }

    /** The saved account, here a user name with a space, logs in again at the next start. */
    @Test
    public void nextStartLogsInWithTheSavedAccount() throws Exception {
        // The seed's second user is renamed to a name with a space; its stored password is the MD5
        // of the user name followed by the password, and the login below succeeds with it.
        JsonObject seed = seed();
        JsonObject nurse02 = seed.getAsJsonArray("users").get(1).getAsJsonObject();
        nurse02.addProperty("username", "li na");
        nurse02.addProperty("password", StandInServer.md5("li na123456"));
        restartServer(seed);
        loginToMain("li na", "123456");
        resetStatics(); // the app process ends; files, database and preferences stay

        // With an account saved, the launcher finishes at once and hands over to the loading
        // screen, which logs in with the saved name; the space must survive that round trip into
        // both the database and the in-memory login.
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        LoadingActivity loading = next(launcher, LoadingActivity.class);
        MainActivity main = next(loading, MainActivity.class);
        assertEquals("li na", UserServer.getInstance(main).queryNowUser().getUsername());
        assertEquals("li na", NurseApplication.getLoginDto().getUser().getUsername());
    }

    @Test
    public void oldPasswordIsRemindedAtLoginAndAtTheNextStart() throws Exception {
        // The server reports nurse03's password as unchanged since an old date, so a reminder
        // dialog appears before any screen opens.
        LoginActivity login = submitLogin("nurse03", "654321");
        AlertDialog reminder = waitForReminder();
        assertEquals("您的密码自2020-01-01起未修改，请及时修改密码", shadowOf(reminder).getMessage().toString());
        // The negative button dismisses without logging in: no screen starts, auto login stays off
        // and no current user is stored.
        press(reminder, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(reminder.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getBoolean("auto_login", false));
        assertNull(UserServer.getInstance(login).queryNowUser());

        // A second attempt, with the positive button this time, carries the login through to the
        // main screen.
        tap(login, R.id.btn_login);
        press(waitForReminder(), AlertDialog.BUTTON_POSITIVE);
        next(next(login, LoadingActivity.class), MainActivity.class);
        assertEquals("nurse03", UserServer.getInstance(login).queryNowUser().getUsername());
        resetStatics(); // the app process ends

        // At the next start the reminder comes again during auto login and must be accepted before
        // main opens.
        LoadingActivity loading = next(Robolectric.buildActivity(LoginActivity.class).setup().get(),
                LoadingActivity.class);
        press(waitForReminder(), AlertDialog.BUTTON_POSITIVE);
        next(loading, MainActivity.class);
        assertEquals("nurse03", NurseApplication.getLoginDto().getUser().getUsername());
    }

    @Test
    public void failedAutoLoginGoesBackToTheLoginForm() throws Exception {
        loginToMain("nurse01", "123456");
        resetStatics(); // the app process ends
        // The password changes on the server after the process ends, so the saved login is wrong
        // at the next start.
        resetPasswordOnAnotherPhone("13800000001", "654321");

        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoadingActivity loading = next(launcher, LoadingActivity.class);
        waitForToast("用户名或密码错误");
        // The loading screen returns to the login form with the name filled in. Because
        // getBoolean's default here is true, the check fails unless auto_login is stored and
        // false.
        LoginActivity login = next(loading, LoginActivity.class);
        assertFalse(login.isFinishing());
        assertEquals("nurse01", text(login, R.id.et_name));
        assertFalse(prefs().getBoolean("auto_login", true));
    }

    @Test
    public void failedReLoginEndsTheSession() throws Exception {
        MainActivity main = loginToMain("nurse01", "123456");
        // Changed while the app runs; the next request from the record list fails its re-login,
        // which must end the session and return to the login form.
        resetPasswordOnAnotherPhone("13800000001", "654321");

        tap(main, R.id.ll_nurse_record);
        NurseRecordActivity records = next(main, NurseRecordActivity.class);
        waitForToast("身份验证失败，请重新登录！");
        LoginActivity login = next(records, LoginActivity.class);
        assertEquals("nurse01", text(login, R.id.et_name));
        assertFalse(prefs().getBoolean("auto_login", true));
        // The in-memory login is cleared as well as the preference.
        assertNull(NurseApplication.getLoginDto());
    }

    private static SharedPreferences prefs() {
        // The same preference store SharedData uses for auto_login.
        return SharedData.getShared(RuntimeEnvironment.getApplication());
    }

    /** The nurse resets her password by SMS code on another phone, which changes it on the server. */
    private void resetPasswordOnAnotherPhone(String phone, String pwd) throws Exception {
        // Follows the server's reset flow in order: request a code, confirm it with the code read
        // straight from the test server, then post the new password. The reply must contain
        // "success".
        call("GET", "/getSMSCode?phonenum=" + phone, null);
        call("GET", "/checkSMSCode?phonenum=" + phone + "&smsCode=" + server.smsCode(phone), null);
        String reply = call("POST", "/user/setting/retrievepassword", "phonenum=" + phone + "&newpassword=" + pwd);
        assertTrue(reply, reply.contains("\"success\""));
    }

    private static String call(String method, String path, String form) throws Exception {
        // Goes straight to the test server's host and port, not through the app's loader.
        URL url = new URL("http://" + StandInServer.HOST + ":" + StandInServer.PORT + path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        // Only a non-null form sends a request body; GET calls carry their parameters in the path.
        if (form != null) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        // The \A delimiter makes the scanner read the whole stream as one token. An empty body has
        // no token, hence the empty-string fallback.
        Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
        String body = in.hasNext() ? in.next() : "";
        in.close();
        return body;
    }
}
