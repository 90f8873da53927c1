/*
 * Robolectric tests of account flows driven through the real screens against the server started by
 * JobTestBase: the update offer at start-up and in settings, logging out, changing a password and
 * resetting a forgotten one by SMS code. Each test sets the server's state, types into fields and
 * taps views, then waits on the main looper for toasts, dialogs or the next started activity,
 * because server replies arrive asynchronously. Input errors the screens catch themselves are read
 * right after the tap, while server answers need waitForToast.
 */
package com.elverix.htoh.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;

import com.elverix.htoh.nurse.login.ForgetPasswordActivity;
import com.elverix.htoh.nurse.login.ForgetPasswordConfirmActivity;
import com.elverix.htoh.nurse.login.ModufgPwdActivity;
import com.elverix.htoh.nurse.main.MainActivity;
import com.elverix.htoh.nurse.main.SettingActivity;
import com.lanrefen.healson.data.SharedData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import server.StandInServer;

public class AccountJobTest extends JobTestBase {

    /**
     * Path at which the server serves the update file; its last segment is the file name that must
     * not be left on external storage.
     */
    private static final String APK_PATH = "/upload/app/nurse-1.1.apk";
    private static final String APK_URL = "http://127.0.0.1:18089" + APK_PATH;

    // ------------------------------------------------------------------ update check at start-up

    @Test
    public void updateOfferedWhileLoadingCanBeSkipped() throws Exception {
        // With a newer version on the server, start-up shows the "请升级" dialog whose message is the
        // given notes.
        server.setLatestVersion("1.1", APK_URL, "修复了交班记录的问题");
        LoadingActivity loading = loginToLoading("nurse01", "123456");

        AlertDialog dialog = waitForAlert("请升级");
        assertEquals("修复了交班记录的问题", shadowOf(dialog).getMessage().toString());
        // Declining the update must not stop start-up.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        next(loading, MainActivity.class);
    }

    @Test
    public void downloadedUpdateWithoutTheAppsSignatureIsDroppedAndStartContinues() throws Exception {
        // Bytes that cannot be an APK, so the downloaded file fails the signature check.
        byte[] notAnApk = "this is not an android package".getBytes("UTF-8");
        server.setLatestVersion("1.1", APK_URL, "新版本");
        server.serveFile(APK_PATH, notAnApk);
        LoadingActivity loading = loginToLoading("nurse01", "123456");

        // Accepting starts the download, whose progress dialog becomes the latest dialog.
        press(waitForAlert("请升级"), AlertDialog.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在下载最新的apk", shadowOf(progress).getMessage().toString());
        // The installer is not offered: start-up goes on to the main screen.
        next(loading, MainActivity.class);
        // Progress equal to the body's length shows the whole file was downloaded before it was
        // dropped.
        assertEquals(notAnApk.length, progress.getProgress());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "nurse-1.1.apk").exists());
    }

    // ------------------------------------------------------------------ settings

    @Test
    public void settingsCheckForUpdateAsksTheServer() throws Exception {
        SettingActivity setting = openFromSettingTab(loginToMain("nurse01", "123456"),
                R.id.rl_setting, SettingActivity.class);

        // No newer version: the loading indicator closes and nothing else happens.
        tap(setting, R.id.ll_check_version);
        // Captured at once, because a later dialog would replace the latest one.
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor("the check to end", new Callable<Boolean>() {
            public Boolean call() {
                return !loading.isShowing();
            }
        });
        // With no newer version neither an alert nor a toast follows the check.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        // The same row now finds version 1.1 and offers it.
        server.setLatestVersion("1.1", APK_URL, "新版本");
        tap(setting, R.id.ll_check_version);
        press(waitForAlert("请升级"), AlertDialog.BUTTON_NEGATIVE);
        // Declining from settings opens nothing and leaves the settings screen open.
        assertNoScreenStarted();
        assertFalse(setting.isFinishing());
    }

    @Test
    public void settingsLogOutReturnsToTheLoginForm() throws Exception {
        SettingActivity setting = openFromSettingTab(loginToMain("nurse01", "123456"),
                R.id.rl_setting, SettingActivity.class);

        tap(setting, R.id.ll_logout);
        LoginActivity login = next(setting, LoginActivity.class);
        // Log-out keeps the user name but empties the password, turns auto-login off, clears the
        // login data and finishes settings.
        assertEquals("nurse01", text(login, R.id.et_name));
        assertEquals("", text(login, R.id.et_pwd));
        assertFalse(autoLogin());
        assertNull(NurseApplication.getLoginDto());
        assertTrue(setting.isFinishing());
    }

    // ------------------------------------------------------------------ change password

    @Test
    public void changedPasswordForcesANewLoginWithIt() throws Exception {
        ModufgPwdActivity modify = openFromSettingTab(loginToMain("nurse01", "123456"),
                R.id.rl_modify_pwd, ModufgPwdActivity.class);
        // The old password matches the login; the new one is 8 characters, inside the 6 to 11
        // range.
        type(modify, R.id.et_oldpwd, "123456");
        type(modify, R.id.et_newpwd, "abc12345");
        type(modify, R.id.et_confirm, "abc12345");
        tap(modify, R.id.btn_sub_pwd);
        waitForToast("密码修改成功");
        LoginActivity login = next(modify, LoginActivity.class);
        // Auto-login is off, so the next start needs the new password.
        assertFalse(autoLogin());

        // Only the password is typed: the form is expected to still hold nurse01.
        type(login, R.id.et_pwd, "abc12345");
        tap(login, R.id.btn_login);
        next(next(login, LoadingActivity.class), MainActivity.class);
    }

    @Test
    public void changePasswordChecksItsInput() throws Exception {
        ModufgPwdActivity modify = openFromSettingTab(loginToMain("nurse01", "123456"),
                R.id.rl_modify_pwd, ModufgPwdActivity.class);
        // Five characters fail the local check at once, so no request is made and the toast is
        // read without waiting.
        type(modify, R.id.et_oldpwd, "12345");
        tap(modify, R.id.btn_sub_pwd);
        assertEquals("原密码长度至少为6位", ShadowToast.getTextOfLatestToast());

        // A 7-character old password passes, and the 5-character new one fails the 6 to 11 length
        // rule.
        type(modify, R.id.et_oldpwd, "1234567");
        type(modify, R.id.et_newpwd, "abc12");
        type(modify, R.id.et_confirm, "abc12345");
        tap(modify, R.id.btn_sub_pwd);
        assertEquals("密码长度为6-11位", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_newpwd, "abc12345");
        // A 12-character confirmation fails the same rule, so the confirmation is checked too.
        type(modify, R.id.et_confirm, "abc123456789");
        tap(modify, R.id.btn_sub_pwd);
        assertEquals("密码长度为6-11位", ShadowToast.getTextOfLatestToast());
        // Both are 8 characters but differ, which leaves only the mismatch.
        type(modify, R.id.et_confirm, "abc12346");
        tap(modify, R.id.btn_sub_pwd);
        assertEquals("重复密码不匹配", ShadowToast.getTextOfLatestToast());

        // A wrong old password is refused by the server.
        type(modify, R.id.et_confirm, "abc12345");
        // Every local check passes, so the request reaches the server, which rejects 1234567
        // because the login used 123456.
        tap(modify, R.id.btn_sub_pwd);
        waitForToast("原密码错误");
        assertNoScreenStarted();
        // A refused change leaves auto-login on.
        assertTrue(autoLogin());
    }

    // ------------------------------------------------------------------ forgot password

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        // The login form is opened directly, so nothing is submitted before the reset.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.tv_forget_pwd);
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        type(forget, R.id.et_phone, "13800000001");
        tap(forget, R.id.btn_get_code);
        waitForToast("验证码已发送");
        // The server reports the code it issued to that number, as if read from the SMS.
        type(forget, R.id.et_smscode, server.smsCode("13800000001"));
        tap(forget, R.id.tv_next);
        waitForToast("验证成功！");
        ForgetPasswordConfirmActivity confirm = next(forget, ForgetPasswordConfirmActivity.class);

        type(confirm, R.id.et_newpwd, "abc12345");
        type(confirm, R.id.et_confirmpwd, "abc12345");
        tap(confirm, R.id.btn_submit);
        waitForToast("密码修改成功");
        // Submitting finishes the confirm screen; the test goes back to the login form it still
        // holds.
        assertTrue(confirm.isFinishing());

        type(login, R.id.et_name, "nurse01");
        type(login, R.id.et_pwd, "abc12345");
        tap(login, R.id.btn_login);
        // Logging in with the new password proves the reset was stored.
        next(next(login, LoadingActivity.class), MainActivity.class);
    }

    @Test
    public void forgottenPasswordScreensCheckTheirInput() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.tv_forget_pwd);
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        tap(forget, R.id.btn_get_code);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Ten digits fail the phone format check.
        type(forget, R.id.et_phone, "1380000000");
        tap(forget, R.id.btn_get_code);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // Next before a code was requested is refused locally.
        tap(forget, R.id.tv_next);
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        // A well-formed number the server does not know is refused by the server.
        type(forget, R.id.et_phone, "13900000009");
        tap(forget, R.id.btn_get_code);
        waitForToast("该手机号未注册");

        type(forget, R.id.et_phone, "13800000001");
        tap(forget, R.id.btn_get_code);
        waitForToast("验证码已发送");
        tap(forget, R.id.tv_next);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Prefixing a digit gives a code that cannot match the issued one.
        type(forget, R.id.et_smscode, "9" + server.smsCode("13800000001"));
        tap(forget, R.id.tv_next);
        waitForToast("验证码错误或已过期"); // the server checks the code; the app never receives it
        assertNull(shadowOf(forget).getNextStartedActivity());

        type(forget, R.id.et_smscode, server.smsCode("13800000001"));
        tap(forget, R.id.tv_next);
        ForgetPasswordConfirmActivity confirm = next(forget, ForgetPasswordConfirmActivity.class);
        // Empty new password, empty confirmation, too short, then mismatched: each is refused
        // before any request.
        tap(confirm, R.id.btn_submit);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.et_newpwd, "abc12345");
        tap(confirm, R.id.btn_submit);
        assertEquals("请输入确认密码", ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.et_newpwd, "abc12");
        type(confirm, R.id.et_confirmpwd, "abc12");
        tap(confirm, R.id.btn_submit);
        assertEquals("密码长度为6-11位", ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.et_newpwd, "abc12345");
        type(confirm, R.id.et_confirmpwd, "abc12346");
        tap(confirm, R.id.btn_submit);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
        // nothing was sent: nurse01 (first user row) keeps her password
        assertEquals(StandInServer.md5("nurse01123456"), server.rows("users").get(0).get("password").getAsString());
    }

    // ------------------------------------------------------------------ helpers

    /** Switches to the Setting tab and taps one of its rows. */
    private static <A extends Activity> A openFromSettingTab(MainActivity main, int row, Class<A> cls)
            throws Exception {
        // Waits for the screen the main screen starts from the tapped row and returns it.
        tap(showSettingTab(main), row);
        return next(main, cls);
    }

    /**
     * Polls until the latest alert is showing with this title, then returns that alert.
     */
    private static AlertDialog waitForAlert(final String title) throws Exception {
        waitFor("dialog " + title, new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // String.valueOf keeps a dialog without a title from throwing while polling.
                return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** No new screen was opened (MainActivity's permission request, without a component, may remain). */
    private static void assertNoScreenStarted() {
        // peek leaves the intent queued, so the check consumes nothing.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertTrue(String.valueOf(started), started == null || started.getComponent() == null);
    }

    private static boolean autoLogin() {
        // Reads the stored auto_login flag, false when it was never written.
        return SharedData.getShared(RuntimeEnvironment.getApplication()).getBoolean("auto_login", false);
    }
}
