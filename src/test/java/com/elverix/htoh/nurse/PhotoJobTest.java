/*
 * Robolectric tests, run in native graphics mode, of the photo flows reached from the life-record
 * form and from the nurse's head-photo setting: picking from a gallery, viewing and deleting
 * picked photos, taking new photos through the camera intent, and uploading on submit. A gallery
 * is installed before each test; each test then writes JPEG files into it and drives the picker,
 * viewer and preview activities. Each finished activity's result is handed back to its caller with
 * receiveResult or callOnActivityResult. Rows in the server's attachments and life_records tables
 * show what was uploaded and saved.
 */
package com.elverix.htoh.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.GridView;

import com.elverix.htoh.nurse.main.MainActivity;
import com.elverix.htoh.nurse.main.NurseWorkInfoActivity;
import com.elverix.htoh.nurse.work.life.AddLifeRecordActivity;
import com.elverix.htoh.nurse.work.life.LifeRecordActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrefen.healson.photo.Photo;
import com.lanrefen.healson.photo.PhotoProcessActivity;
import com.lanrefen.healson.photo.PhotosActivity;
import com.lanrefen.healson.photo.ShowPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Picking, taking, viewing, deleting and uploading photos. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobTest extends JobTestBase {

    @Before
    public void phoneWithGallery() {
        // Runs before every test, so each test can write photos into the gallery before opening
        // the picker.
        Gallery.install();
    }

    /** Taps the check box of a picker cell (0 is the camera tile) and returns it. */
    private static CheckBox check(GridView grid, int position) {
        // performClick goes through the adapter's listener, which can refuse the change at the
        // limit, so callers read isChecked on the returned box afterwards.
        CheckBox box = (CheckBox) row(grid, position).findViewById(R.id.cb_check);
        box.performClick();
        return box;
    }

    private static String pathAt(GridView grid, int position) {
        // Adapter items are Photo objects, and the path is the absolute path of the gallery file.
        return ((Photo) grid.getAdapter().getItem(position)).getPath();
    }

    private static Intent startedForResult(Activity from) {
        // peek leaves the intent queued, so next can still open the started activity afterwards.
        return shadowOf(from).peekNextStartedActivityForResult().intent;
    }

    /**
     * In the life-record form: two gallery photos are picked, the second is viewed and deleted;
     * submitting uploads the other first (the server stores it), an uploaded photo cannot be deleted,
     * and the saved record's photopaths holds its server path.
     */
    @Test
    public void pickedPhotosAreUploadedAndSavedWithTheRecord() throws Exception {
        // IMG_0002 is added second and so is the newer photo. The picker lists newest first, so
        // grid position 1 holds it and position 2 holds IMG_0001.
        Gallery.takePhoto("IMG_0001.jpg", 240, 120);
        File newer = Gallery.takePhoto("IMG_0002.jpg", 200, 100);
        MainActivity main = loginToMain("nurse01", "123456");
        tap(main, R.id.ll_life_record);
        LifeRecordActivity records = next(main, LifeRecordActivity.class);
        tapMenu(records, R.id.ll_certificate);
        AddLifeRecordActivity add = next(records, AddLifeRecordActivity.class);
        RecyclerView strip = (RecyclerView) add.findViewById(R.id.hrv);

        // Strip position 0 is the add tile that opens the picker; picked photos follow it from
        // position 1.
        tapPic(strip, 0);
        Intent pick = startedForResult(add);
        PhotosActivity photos = next(add, PhotosActivity.class);
        // The life-record form asks the picker for at most ten photos.
        assertEquals(10, pick.getIntExtra("max", 0));
        GridView grid = (GridView) photos.findViewById(R.id.gv_photos);
        check(grid, 1);
        check(grid, 2);
        assertEquals("选择(2/10)", text(photos, R.id.tv_title_right));
        tap(photos, R.id.ll_title_right_text);
        assertTrue(photos.isFinishing());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
        // The counter reads uploaded over picked, so 0/2 means two photos picked and none uploaded
        // yet.
        assertEquals("0/2", text(add, R.id.tv_pic_total));

        // Strip position 2 is the second picked photo, which the viewer opens at page index 1.
        tapPic(strip, 2);
        Intent view = startedForResult(add);
        ShowPhotoActivity show = next(add, ShowPhotoActivity.class);
        ViewPager pager = (ViewPager) show.findViewById(R.id.vp);
        assertEquals(1, pager.getCurrentItem());
        tap(show, R.id.ll_title_right_text);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除该张图片", shadowOf(ask).getMessage().toString());
        // Confirming the delete drops the pager to one page, and the viewer's result carries the
        // shorter list back to the form.
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, pager.getAdapter().getCount());
        tap(show, R.id.action_back);
        shadowOf(add).receiveResult(view, Activity.RESULT_OK, shadowOf(show).getResultIntent());
        assertEquals("0/1", text(add, R.id.tv_pic_total));

        // Submitting uploads the photo first; the form's own check then stops the record.
        tap(add, R.id.btn_submit);
        // The upload happens before the form's checks, so the counter becomes 1/1 even though the
        // record is refused for lacking a type.
        waitForToast("请选择记录类型");
        assertEquals("1/1", text(add, R.id.tv_pic_total));
        List<JsonObject> attachments = server.rows("attachments");
        assertEquals(1, attachments.size());
        // The remaining photo is the one picked at grid position 1, the newer file.
        assertEquals(newer.getName(), attachments.get(0).get("fileName").getAsString());
        String serverPath = attachments.get(0).get("path").getAsString();
        byte[] stored = server.storedFile(serverPath);
        assertNotNull(stored);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the server stored the image bytes.
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);

        // Once a photo is uploaded, the viewer refuses to delete it and shows a toast instead.
        tapPic(strip, 1);
        show = next(add, ShowPhotoActivity.class);
        tap(show, R.id.ll_title_right_text);
        assertEquals("该照片已保存至云端，无法删除", ShadowToast.getTextOfLatestToast());
        tap(show, R.id.action_back);

        tap(add, R.id.ll_life_type_name);
        pickInListDialog("饮食");
        tap(add, R.id.ll_record_time);
        pickTime(2024, 3, 6, 12, 10);
        type(add, R.id.et_content, "午餐吃了半碗米饭");
        tap(add, R.id.btn_submit);
        waitForFinish(add);
        // There is still one attachment, so the second submit reused the earlier upload instead of
        // sending the photo again.
        assertEquals(1, server.rows("attachments").size());
        List<JsonObject> saved = server.rows("life_records");
        // photopaths is stored as a JSON string holding an array of objects with path and id. The
        // newest life_records row is the one just saved.
        JsonArray paths = JsonParser.parseString(saved.get(saved.size() - 1).get("photopaths").getAsString())
                .getAsJsonArray();
        assertEquals(1, paths.size());
        assertEquals(serverPath, paths.get(0).getAsJsonObject().get("path").getAsString());
        assertEquals(attachments.get(0).get("id").getAsInt(), paths.get(0).getAsJsonObject().get("id").getAsInt());
    }

    /**
     * The picker (opened for the head photo, max 1): lists gallery photos over 10 KB, newest first;
     * asks for a choice; keeps the limit for boxes and camera; a thumbnail opens the preview; the
     * camera tile takes a photo into a file:// output, previews it, and the gallery then lists it.
     */
    @Test
    public void pickerListsGalleryPhotosTakesNewOnesAndKeepsItsLimit() throws Exception {
        // The 40x40 JPEG is expected to fall under the size filter. The grid then holds only the
        // camera tile and the two larger photos, three cells in all.
        Gallery.scan(Gallery.writeJpeg(Gallery.cameraFile("small.jpg"), 40, 40));
        File older = Gallery.takePhoto("IMG_0001.jpg", 240, 120);
        File newer = Gallery.takePhoto("IMG_0002.jpg", 200, 100);
        MainActivity main = showSettingTab(loginToMain("nurse01", "123456"));
        tap(main, R.id.rl_nurse_info);
        NurseWorkInfoActivity info = next(main, NurseWorkInfoActivity.class);
        tap(info, R.id.rl_head);
        Intent pick = startedForResult(info);
        PhotosActivity photos = next(info, PhotosActivity.class);
        // The head photo allows a single choice, so this picker's limit is 1.
        assertEquals(1, pick.getIntExtra("max", 0));
        assertEquals("选择图片", text(photos, R.id.tv_title_main));
        GridView grid = (GridView) photos.findViewById(R.id.gv_photos);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(newer.getAbsolutePath(), pathAt(grid, 1));
        assertEquals(older.getAbsolutePath(), pathAt(grid, 2));

        // Confirming with nothing checked is refused with a toast.
        tap(photos, R.id.ll_title_right_text);
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertTrue(check(grid, 1).isChecked());
        assertEquals("选择(1/1)", text(photos, R.id.tv_title_right));
        // At the limit of one, a second box stays unchecked and a toast explains why.
        assertFalse(check(grid, 2).isChecked());
        assertEquals("最多选择1张照片", ShadowToast.getTextOfLatestToast());
        // The toast is reset and the last started intent is recorded, so the next two checks show
        // that the camera tile is refused too and starts nothing.
        ShadowToast.reset();
        Intent lastStarted = shadowOf(photos).peekNextStartedActivity();
        row(grid, 0).findViewById(R.id.iv_photo).performClick();
        assertEquals("最多选择1张照片", ShadowToast.getTextOfLatestToast());
        assertSame(lastStarted, shadowOf(photos).peekNextStartedActivity());

        // A thumbnail tap, unlike a box tap, opens the preview with the photo's file Uri.
        row(grid, 2).findViewById(R.id.iv_photo).performClick();
        PhotoProcessActivity preview = next(photos, PhotoProcessActivity.class);
        assertEquals(Uri.fromFile(older).toString(), preview.getIntent().getStringExtra("uri_str"));
        assertEquals("图片预览", text(preview, R.id.tv_title_main));

        // Unchecking the only box returns the title to its bare label, which frees the limit for
        // the camera.
        check(grid, 1);
        assertEquals("选择", text(photos, R.id.tv_title_right));
        row(grid, 0).findViewById(R.id.iv_photo).performClick();
        Intent capture = startedForResult(photos);
        // The capture request is consumed here, so the next startedForResult sees the preview
        // request that follows.
        shadowOf(photos).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Android hands the app's file Uri to the camera as the gallery Uri of that file.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app writes the photo and the media scanner records it.
        File taken = Gallery.writeJpeg(Gallery.file(output), 160, 120);
        // The taken file is added to the gallery, so a reloaded grid can list it.
        Gallery.scan(taken);
        shadowOf(photos).receiveResult(capture, Activity.RESULT_OK, null);
        // After the camera returns, the picker opens the preview of the new file for a result.
        Intent process = startedForResult(photos);
        preview = next(photos, PhotoProcessActivity.class);
        assertEquals(Uri.fromFile(taken).toString(), preview.getIntent().getStringExtra("uri_str"));
        tap(preview, R.id.ll_title_right_text);
        assertTrue(preview.isFinishing());
        assertEquals(PhotoProcessActivity.RESULT_REFRESH, shadowOf(preview).getResultCode());
        // RESULT_REFRESH makes the picker reload its grid: four cells, with the new photo first as
        // the newest.
        shadowOf(photos).receiveResult(process, PhotoProcessActivity.RESULT_REFRESH, null);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(taken.getAbsolutePath(), pathAt(grid, 1));

        check(grid, 1);
        tap(photos, R.id.ll_title_right_text);
        // checked_urls carries absolute file paths, not Uris.
        ArrayList<String> chosen = shadowOf(photos).getResultIntent().getStringArrayListExtra("checked_urls");
        assertEquals(1, chosen.size());
        assertEquals(taken.getAbsolutePath(), chosen.get(0));
    }

    /**
     * Camera: Android recreates the picker while the camera app is open; the photo it then
     * returns is still previewed.
     */
    @Test
    public void photoTakenWhileThePickerIsRecreatedIsPreviewed() throws Exception {
        MainActivity main = showSettingTab(loginToMain("nurse01", "123456"));
        tap(main, R.id.rl_nurse_info);
        NurseWorkInfoActivity info = next(main, NurseWorkInfoActivity.class);
        tap(info, R.id.rl_head);
        // A controller is kept, so the picker can be recreated while the camera request is
        // outstanding.
        ActivityController<PhotosActivity> picker = nextController(info, PhotosActivity.class);
        GridView grid = (GridView) picker.get().findViewById(R.id.gv_photos);
        row(grid, 0).findViewById(R.id.iv_photo).performClick();
        // getNext consumes the capture request and keeps its request code for the delivery after
        // recreation.
        ShadowActivity.IntentForResult capture = shadowOf(picker.get()).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File taken = Gallery.writeJpeg(Gallery.file(output), 160, 120);
        // The picker that started the camera is replaced here, so the new instance can only name
        // the taken file if the output location survives the rebuild.
        picker.recreate();
        // The result is delivered straight to the rebuilt instance with the original request code,
        // as Android would after recreating it.
        shadowOf(picker.get()).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        PhotoProcessActivity preview = next(picker.get(), PhotoProcessActivity.class);
        assertEquals(Uri.fromFile(taken).toString(), preview.getIntent().getStringExtra("uri_str"));
    }
}
