package com.elverix.htoh.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elverix.htoh.nurse.main.XGListActivity;
import com.elverix.htoh.nurse.main.XGRemarkActivity;
import com.elverix.htoh.nurse.scan.ScanServiceActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class PatrolJobTest extends JobTestBase {

    /** Waits for the list to get a new adapter (each load sets one) and returns it. */
    private static ListAdapter reloaded(final ListView list, final ListAdapter before) throws Exception {
        waitFor("the patrol list to load", new Callable<Boolean>() {
            public Boolean call() {
                // A null before accepts the first adapter; an adapter reused across loads would
                // never count as a reload.
                return list.getAdapter() != null && list.getAdapter() != before;
            }
        });
        return list.getAdapter();
    }

    /**
     * The patrol list, started directly (its LYKX entry is off in this build); today has no patrols; the date
     * picker and the arrows change the day; the seeded patrol of 2024-03-01 is listed.
     */
    @Test
    public void patrolListShowsTheRecordsOfTheChosenDay() throws Exception {
        loginToMain("nurse01", "123456");
        XGListActivity xg = Robolectric.buildActivity(XGListActivity.class).setup().get();
        assertEquals("巡更记录", text(xg, R.id.tv_title_main));
        ListView list = (ListView) xg.findViewById(R.id.rv_securityDevices);
        // null: the first load after start.
        ListAdapter shown = reloaded(list, null);
        assertEquals(0, shown.getCount());
        waitForToast("暂无巡更记录");
        String today = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
        assertEquals(today, text(xg, R.id.tx_ssk_record_data));
        // The right arrow on today leaves the date unchanged.
        tap(xg, R.id.img_ssk_record_data_right);
        assertEquals(today, text(xg, R.id.tx_ssk_record_data));

        tap(xg, R.id.tx_ssk_record_data);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March and the label reads 2024年03月02日.
        picker.getDatePicker().updateDate(2024, 2, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's date listener runs on the looper; the label changes only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024年03月02日", text(xg, R.id.tx_ssk_record_data));
        shown = reloaded(list, shown);
        assertEquals(0, shown.getCount());

        // One day back reaches 2024-03-01, the day of the seeded patrol.
        tap(xg, R.id.img_ssk_record_data_left);
        assertEquals("2024年03月01日", text(xg, R.id.tx_ssk_record_data));
        shown = reloaded(list, shown);
        assertEquals(1, shown.getCount());
        assertEquals("张桂兰", rowText(list, 0, R.id.tv_xg_oldie_name));
        assertEquals("王丽", rowText(list, 0, R.id.tv_xg_nurse_name));
        assertEquals("夜间巡视，老人睡眠安稳", rowText(list, 0, R.id.tv_xg_content));
        assertEquals("2024-03-01 23:00:00", rowText(list, 0, R.id.tv_xg_time));

        tap(xg, R.id.img_ssk_record_data_right);
        assertEquals("2024年03月02日", text(xg, R.id.tx_ssk_record_data));
        assertEquals(0, reloaded(list, shown).getCount());
    }

    /** An NV21 preview frame of the camera's size showing the QR code of the text. */
    private static byte[] qrFrame(String text, Camera.Size size) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // The code text holds Chinese characters, so its bytes are encoded as UTF-8.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // 40 pixels narrower than the short side leaves a light band of 20 on each side of the
        // code.
        int side = Math.min(size.width, size.height) - 40;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, hints);
        // NV21 is a full Y plane followed by interleaved V/U at quarter resolution: 640x480 gives
        // 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma; the Y plane is overwritten below, so only the V/U half keeps this
        // value.
        Arrays.fill(frame, (byte) 128);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= left && x < left + side && y >= top && y < top + side
                        && qr.get(x - left, y - top);
                // 16 and 235 are the video-range black and white luma levels.
                frame[y * size.width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    /**
     * A patrol QR code before the scan screen's camera opens the remark screen (the scan screen
     * closes) with fields 0-3 of the code; the remark is submitted and the server holds the patrol.
     */
    @Test
    public void scannedPatrolCodeIsRecordedWithTheRemark() throws Exception {
        loginToMain("nurse01", "123456");
        // The LYKX scan icon is off in this build, so the scan screen is started directly.
        ScanServiceActivity scan = Robolectric.buildActivity(ScanServiceActivity.class).setup().get();
        assertEquals("巡更扫描", text(scan, R.id.tv_title_main));
        Fragment capture = scan.getSupportFragmentManager().findFragmentById(R.id.rl_content);
        // The camera the capture fragment opened; a device delivers its frames, so the test reaches
        // for it (no user path leads to a frame).
        Field cameraField = capture.getClass().getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(capture);
        assertTrue(shadowOf(camera).isPreviewing());

        // Six comma-separated fields: the remark shows the first four, and the last, 1001, is the
        // obiId the server saves.
        String code = "巡更点3,张桂兰,LR1001,1号楼101室,1,1001";
        // The frame is sized from the camera's own preview size so the decoder reads it at the
        // expected width and height.
        shadowOf(camera).invokePreviewCallback(qrFrame(code, camera.getParameters().getPreviewSize()));
        XGRemarkActivity remark = next(scan, XGRemarkActivity.class);
        assertTrue(scan.isFinishing());
        // Closing the scan screen releases the camera.
        assertTrue(shadowOf(camera).isReleased());
        assertEquals("巡更记录", text(remark, R.id.tv_title_main));
        // Fields 0-3 joined by two spaces each.
        assertEquals("巡更点3  张桂兰  LR1001  1号楼101室", text(remark, R.id.content_tv));

        type(remark, R.id.remask_ed, "老人已入睡，门窗关好");
        tap(remark, R.id.tj_remask);
        waitForToast("提交完成！");
        assertTrue(remark.isFinishing());
        List<JsonObject> patrols = server.rows("keepwatch");
        // The seeded patrol plus the new one, so the new one is at index 1.
        assertEquals(2, patrols.size());
        JsonObject saved = patrols.get(1);
        assertEquals(1001, saved.get("obiId").getAsInt());
        assertEquals("张桂兰", saved.get("oldieName").getAsString());
        assertEquals(1, saved.get("nurseUid").getAsInt());
        assertEquals(1, saved.get("operateUid").getAsInt());
        assertEquals(1, saved.get("operateOrgId").getAsInt());
        assertEquals("老人已入睡，门窗关好", saved.get("content").getAsString());
    }

    /** The scan screen recreated (e.g. by a rotation) keeps a single capture fragment, so one camera. */
    @Test
    public void recreatedScanScreenKeepsOneCapture() throws Exception {
        ActivityController<ScanServiceActivity> controller =
                Robolectric.buildActivity(ScanServiceActivity.class).setup();
        controller.recreate();
        // Recreation restores the capture fragment; adding another in onCreate would make two,
        // each with its own camera.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
