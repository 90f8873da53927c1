/*
 * Drives the profile screens end to end against the test server. Small helpers tap a row, run the
 * main looper and return the dialog it opened, type and confirm a value, look a worker row up on
 * the server, and feed a file back as the head-photo picker's result. The tests log in and open
 * the Setting tab and the profile screen. They then check what the Setting tab shows, that a full
 * edit plus save reaches both the server and the app's login data, and that bad input is refused
 * before anything is saved. Each dialog step idles the main looper, so posted work has run before
 * the asserts.
 */
package com.elverix.htoh.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.htoh.nurse.login.NurseWorkerInfoDto;
import com.elverix.htoh.nurse.main.MainActivity;
import com.elverix.htoh.nurse.main.NurseWorkInfoActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The personal centre and editing the nurse's own profile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobTest extends JobTestBase {

    /** Taps a row of the profile screen and returns the dialog it opens. */
    private static Dialog openDialog(Activity info, int rowId) {
        tap(info, rowId);
        // The row's click may post the dialog to the main looper. Idling runs it, so
        // getLatestDialog returns this row's dialog rather than an older one.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // If the row opened nothing, the latest dialog would be an older, dismissed one (or null),
        // so the test stops here instead of asserting against the wrong dialog.
        assertTrue(d.isShowing());
        return d;
    }

    /** Types into the dialog's input and presses OK. */
    private static void enter(Dialog d, String value) {
        ((EditText) d.findViewById(R.id.et_name)).setText(value);
        // Pressing OK lets the screen validate the text. On rejection the dialog stays showing,
        // which the bad-input test relies on.
        d.findViewById(R.id.btn_dialog_ok).performClick();
        // Idling lets the dialog's result, and any toast, reach the screen before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Linear scan of the server's nurse_workers table by numeric id. A missing row fails the test
     * with the id in the message rather than with a null pointer later.
     */
    private JsonObject worker(int id) {
        for (JsonObject w : server.rows("nurse_workers")) {
            if (w.get("id").getAsInt() == id) {
                return w;
            }
        }
        throw new AssertionError("no worker " + id);
    }

    /** Hands the profile screen the picker's result for its head-photo request. */
    private static void pickHeadPhoto(NurseWorkInfoActivity info, File photo) {
        tap(info, R.id.rl_head);
        // Peeking reads the picker request without consuming it, so the same intent can be matched
        // when the result is delivered.
        Intent pick = shadowOf(info).peekNextStartedActivityForResult().intent;
        // Consuming the request keeps it from being taken for a later started activity by the next
        // peek or next() call.
        shadowOf(info).getNextStartedActivityForResult();
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(photo.getAbsolutePath());
        // The picked path goes in as the single element of the checked_urls string list.
        // receiveResult routes it to the screen's onActivityResult for the request that intent was
        // started with.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("checked_urls", urls));
    }

    /** The Setting tab shows the nurse's real name and the dictionary name of her position. */
    @Test
    public void personalCentreShowsTheNursesNameAndPosition() throws Exception {
        // This test uses the nurse02 account, whose seeded name and position label are what the
        // Setting tab must show.
        MainActivity main = showSettingTab(loginToMain("nurse02", "123456"));
        assertEquals("李娜", text(main, R.id.tv_nurse_name));
        assertEquals("护士", text(main, R.id.tv_nurse_poistion));
    }

    /**
     * Edits (and the Setting tab's reload): name, sex, position and address changed through their dialogs and a
     * head photo picked; 保存 uploads the photo, then the server holds the new values and the
     * photo's path, loginDto is replaced, and back on the Setting tab the new name shows and the
     * head photo loads from the server.
     */
    @Test
    public void editedProfileIsSavedWithTheUploadedHeadPhoto() throws Exception {
        // The controller is kept, not just the activity, so that the main screen can later be
        // paused and resumed.
        ActivityController<MainActivity> mainScreen = loginToMainController("nurse01", "123456");
        final MainActivity main = showSettingTab(mainScreen.get());
        tap(main, R.id.rl_nurse_info);
        NurseWorkInfoActivity info = next(main, NurseWorkInfoActivity.class);
        assertEquals("个人资料", text(info, R.id.tv_title_main));
        assertEquals("保存", text(info, R.id.tv_title_right));
        assertEquals("王丽", text(info, R.id.tv_real_name));
        assertEquals("女", text(info, R.id.tv_sex));
        assertEquals("护士长", text(info, R.id.tv_position));
        assertEquals("13800000001", text(info, R.id.tv_phone_num));

        // The name dialog's title is checked, then the confirmed name shows on the screen at once,
        // before any save.
        Dialog name = openDialog(info, R.id.rl_real_name);
        assertEquals("请输入姓名", ((TextView) name.findViewById(R.id.tv_dialog_title)).getText().toString());
        enter(name, "王丽华");
        assertEquals("王丽华", text(info, R.id.tv_real_name));
        // The sex dialog uses radio buttons and its own OK. Picking male is later stored as sex 0,
        // both on the server and in loginDto.
        Dialog sex = openDialog(info, R.id.rl_sex);
        sex.findViewById(R.id.rb_male).performClick();
        sex.findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals("男", text(info, R.id.tv_sex));
        // Spaces are typed on both ends. The screen shows the address trimmed, and the saved row
        // holds it trimmed too.
        enter(openDialog(info, R.id.rl_address), " 北京市海淀区学院路8号 ");
        assertEquals("北京市海淀区学院路8号", text(info, R.id.tv_address));
        // Position comes from a list dialog. The screen shows the picked label, while the saved
        // row holds the code 02 instead of the label.
        tap(info, R.id.rl_position);
        pickInListDialog("护士");
        assertEquals("护士", text(info, R.id.tv_position));
        // A 200 by 100 JPEG gives a 2:1 picture whose aspect ratio identifies it when the Setting
        // tab loads it back.
        File photo = Gallery.writeJpeg(Gallery.cameraFile("IMG_head.jpg"), 200, 100);
        pickHeadPhoto(info, photo);

        // Saving uploads the photo first. The test waits for headPhotoUrl to appear on worker 11,
        // the nurse01 row, and only then reads the other saved fields from that row.
        tap(info, R.id.ll_title_right_text);
        waitFor("the profile saved on the server", new Callable<Boolean>() {
            public Boolean call() {
                return worker(11).has("headPhotoUrl");
            }
        });
        JsonObject saved = worker(11);
        assertEquals("王丽华", saved.get("realName").getAsString());
        assertEquals(0, saved.get("sex").getAsInt());
        assertEquals("北京市海淀区学院路8号", saved.get("address").getAsString());
        assertEquals("02", saved.get("position").getAsString());
        List<JsonObject> attachments = server.rows("attachments");
        // There is exactly one attachment row, so the upload ran once. Its path is the one the
        // profile now points at, and the file is stored on the server.
        assertEquals(1, attachments.size());
        String headPath = attachments.get(0).get("path").getAsString();
        assertEquals(headPath, saved.get("headPhotoUrl").getAsString());
        assertNotNull(server.storedFile(headPath));
        // loginDto is replaced after the server answers, so it is polled on its own rather than
        // assumed from the server row.
        waitFor("loginDto to be replaced", new Callable<Boolean>() {
            public Boolean call() {
                return "王丽华".equals(NurseApplication.getLoginDto().getNurseWorkerInfo().getRealName());
            }
        });
        NurseWorkerInfoDto now = NurseApplication.getLoginDto().getNurseWorkerInfo();
        assertEquals(headPath, now.getHeadPhotoUrl());
        assertEquals(Integer.valueOf(0), now.getSex());
        // Saving leaves the profile screen open; it closes only through back.
        assertFalse(info.isFinishing());

        tap(info, R.id.action_back);
        // The pause and resume cycle runs the Setting tab's reload, which then shows the name and
        // position from the replaced loginDto.
        mainScreen.pause().resume();
        assertEquals("王丽华", text(main, R.id.tv_nurse_name));
        assertEquals("护士", text(main, R.id.tv_nurse_poistion));
        final ImageView head = (ImageView) main.findViewById(R.id.iv_head);
        // The photo arrives asynchronously and may be scaled, so the check is that the width is
        // about twice the height (within 2 px). For example, 200x100 gives a difference of 0 and
        // 101x50 gives 1, while a square 100x100 drawable gives 100 and keeps the poll going.
        waitFor("the head photo from the server", new Callable<Boolean>() {
            public Boolean call() {
                Drawable d = head.getDrawable();
                if (!(d instanceof BitmapDrawable)) {
                    return false;
                }
                int w = ((BitmapDrawable) d).getBitmap().getWidth();
                int h = ((BitmapDrawable) d).getBitmap().getHeight();
                return Math.abs(w - 2 * h) <= 2;
            }
        });
    }

    /**
     * Profile checks: blank name, malformed ID card and blank address keep their dialog open with a
     * toast; a picked file that is no picture stops the save at the upload ("压缩图片文件失败").
     */
    @Test
    public void profileDialogsAndUploadRefuseBadInput() throws Exception {
        // Seeded nurse01 values are used so that the unchanged fields can be asserted after each
        // refusal.
        MainActivity main = showSettingTab(loginToMain("nurse01", "123456"));
        tap(main, R.id.rl_nurse_info);
        NurseWorkInfoActivity info = next(main, NurseWorkInfoActivity.class);

        Dialog name = openDialog(info, R.id.rl_real_name);
        // A name of only spaces counts as blank. It is refused with a toast, the dialog stays up,
        // and the screen keeps the old name.
        enter(name, "  ");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(name.isShowing());
        assertEquals("王丽", text(info, R.id.tv_real_name));
        // Cancel closes the refused dialog before the next row is tapped.
        name.findViewById(R.id.btn_dialog_cancel).performClick();

        Dialog idCard = openDialog(info, R.id.rl_idCard);
        // Fourteen digits are too few for an ID card number, so the seeded 18-digit value stays on
        // screen.
        enter(idCard, "11010119900512");
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        assertTrue(idCard.isShowing());
        assertEquals("110101199005120024", text(info, R.id.tv_idCard));
        idCard.findViewById(R.id.btn_dialog_cancel).performClick();

        Dialog address = openDialog(info, R.id.rl_address);
        // A blank address is refused the same way, with its own toast.
        enter(address, "   ");
        assertEquals("请输入家庭住址！", ShadowToast.getTextOfLatestToast());
        assertTrue(address.isShowing());
        address.findViewById(R.id.btn_dialog_cancel).performClick();

        // The file is named like a camera JPEG but holds plain text, so only decoding it can show
        // it is not a picture.
        File notAPicture = Gallery.cameraFile("IMG_broken.jpg");
        FileOutputStream out = new FileOutputStream(notAPicture);
        out.write("not a picture".getBytes("UTF-8"));
        out.close();
        pickHeadPhoto(info, notAPicture);
        // Saving tries to compress the picked file before uploading. The failure toast ends the
        // save, which is why there is no attachment, no headPhotoUrl, and the old name stays on
        // the server.
        tap(info, R.id.ll_title_right_text);
        waitForToast("压缩图片文件失败");
        assertEquals(0, server.rows("attachments").size());
        assertFalse(worker(11).has("headPhotoUrl"));
        assertEquals("王丽", worker(11).get("realName").getAsString());
    }
}
