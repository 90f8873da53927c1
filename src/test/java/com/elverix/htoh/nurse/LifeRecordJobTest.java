/*
 * Drives the life-record screens end to end against the test server: the list for the nurse's
 * first oldie, its detail view, the add form reached from the menu, and the scan entry that asks
 * for a type first. Each test logs in as nurse01 through the base class and moves between screens
 * by tapping views. It waits for each asynchronous load before checking both what the screens show
 * and the rows the server has stored. The server's life_records table starts with two rows, so
 * every successful add is read back as the third row.
 */
package com.elverix.htoh.nurse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elverix.htoh.nurse.main.MainActivity;
import com.elverix.htoh.nurse.scan.ScanChooseLifeActivity;
import com.elverix.htoh.nurse.work.life.AddLifeRecordActivity;
import com.elverix.htoh.nurse.work.life.LifeRecordActivity;
import com.elverix.htoh.nurse.work.life.ShowLifeRecordActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

public class LifeRecordJobTest extends JobTestBase {

    /**
     * Shared entry for most tests here: a fresh login lands on the main screen, and the
     * life-record card opens the list, titled with the first oldie's name.
     */
    private LifeRecordActivity openLifeRecords() throws Exception {
        MainActivity main = loginToMain("nurse01", "123456");
        tap(main, R.id.ll_life_record);
        return next(main, LifeRecordActivity.class);
    }

    /** The first oldie's life records, newest first; a row opens its details (no photos: an empty photopaths). */
    @Test
    public void listShowsTheOldiesRecordsAndARowOpensItsDetails() throws Exception {
        // Row 0 of life_records gets an empty photopaths string before logging in, so every
        // request made afterwards sees the changed row.
        restartServerWith("life_records", 0, "photopaths", new JsonPrimitive(""));
        LifeRecordActivity records = openLifeRecords();
        assertEquals("生活记录(张桂兰)", text(records, R.id.tv_title_main));
        ListView list = (ListView) records.findViewById(R.id.list_view);
        // The list fills asynchronously; waiting for two rows first keeps the row checks from
        // reading an empty adapter.
        waitForCount(list, 2);
        assertEquals("睡眠", rowText(list, 0, R.id.tv_type_name));
        assertEquals("午睡一个半小时", rowText(list, 0, R.id.tv_content));
        assertEquals("饮食", rowText(list, 1, R.id.tv_type_name));
        assertEquals("2024-03-01 07:40:00", rowText(list, 1, R.id.tv_time));

        // Row 1, the meal record, is the one tapped, so the details below must match that row's
        // type and time.
        tapRow(list, 1);
        final ShowLifeRecordActivity show = next(records, ShowLifeRecordActivity.class);
        // The detail screen loads its record after opening; the content text is the sign that
        // loading is done, and the other fields are read only after it.
        waitFor("record details", new Callable<Boolean>() {
            public Boolean call() {
                return "早餐吃了一碗粥和一个鸡蛋".equals(text(show, R.id.tv_content));
            }
        });
        assertEquals("饮食", text(show, R.id.tv_life_type_name));
        assertEquals("王丽", text(show, R.id.tv_worker_name));
        assertEquals("2024-03-01 07:40:00", text(show, R.id.tv_record_time));
        assertEquals("食欲良好", text(show, R.id.tv_remark));
    }

    /** The menu opens the add form; its checks in order, then the server holds the record and the list reloads. */
    @Test
    public void addFromTheMenuChecksTheFormAndSavesTheRecord() throws Exception {
        LifeRecordActivity records = openLifeRecords();
        ListView list = (ListView) records.findViewById(R.id.list_view);
        waitForCount(list, 2);
        // The intent is kept before next() takes the form, so that the form's result can be handed
        // back to this list at the end.
        tapMenu(records, R.id.ll_certificate);
        Intent started = shadowOf(records).peekNextStartedActivity();
        AddLifeRecordActivity add = next(records, AddLifeRecordActivity.class);
        assertEquals("张桂兰", text(add, R.id.tv_oldie_name));
        // Lets the form's type list arrive, so the type picker below has entries to pick from.
        waitForLoading();

        // Each submit on an incomplete form must show the toast for the first field still missing:
        // type, then record time, then content. The order of these checks is part of what is
        // tested.
        tap(add, R.id.btn_submit);
        waitForToast("请选择记录类型");
        tap(add, R.id.ll_life_type_name);
        pickInListDialog("睡眠");
        assertEquals("睡眠", text(add, R.id.tv_life_type_name));
        tap(add, R.id.btn_submit);
        waitForToast("请选择开始时间");
        tap(add, R.id.ll_record_time);
        // pickTime(2024, 3, 5, 21, 30) shows as 2024-03-05 21:30 in the form, and the saved
        // recordTime below is 2024-03-05 21:30:00.
        pickTime(2024, 3, 5, 21, 30);
        assertEquals("2024-03-05 21:30", text(add, R.id.tv_record_time));
        tap(add, R.id.btn_submit);
        waitForToast("请输入生活记录内容");
        type(add, R.id.et_content, "夜间睡眠安稳");
        // The & must reach the server inside the value, as the stored remark is compared below.
        type(add, R.id.et_remark, "未起夜&无打鼾");
        tap(add, R.id.btn_submit);
        waitForFinish(add);

        // Two seeded rows plus the new one; the saved record is the third, with lftId 2 for the
        // type picked above and nurseUid 1 for the logged-in nurse.
        List<JsonObject> rows = server.rows("life_records");
        assertEquals(3, rows.size());
        JsonObject saved = rows.get(2);
        assertEquals(1001, saved.get("obiId").getAsInt());
        assertEquals(2, saved.get("lftId").getAsInt());
        assertEquals(1, saved.get("nurseUid").getAsInt());
        assertEquals("2024-03-05 21:30:00", saved.get("recordTime").getAsString());
        assertEquals("夜间睡眠安稳", saved.get("content").getAsString());
        assertEquals("未起夜&无打鼾", saved.get("remark").getAsString());

        // The result is delivered by hand; the list's reload then brings in the third record at
        // the top.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(records).receiveResult(started, Activity.RESULT_OK, null);
        waitForCount(list, 3);
        assertEquals("夜间睡眠安稳", rowText(list, 0, R.id.tv_content));
    }

    /** Waits until the grid shows that many type cells on screen. */
    private static void waitForCells(final GridView grid, final int count) throws Exception {
        // Counts laid-out child views, not adapter items, so cells must actually be on screen.
        waitFor(count + " type cells", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == count;
            }
        });
    }

    /** The scan entry, started with an oldie_bean: a type is required, then the add form opens with that type and saves it. */
    @Test
    public void scanEntryPrefillsTheChosenType() throws Exception {
        loginToMain("nurse01", "123456");
        // The oldie arrives as JSON in the intent; 1002 is not the list's default oldie, so the
        // saved obiId proves the passed oldie is used.
        ScanChooseLifeActivity choose = startWithOldie(ScanChooseLifeActivity.class,
                "{\"id\":1002,\"name\":\"李建国\"}");
        // Starting before a type is picked must only toast and stay on this screen.
        tap(choose, R.id.tx_start_scan);
        waitForToast("请选择护理项目");
        GridView grid = (GridView) choose.findViewById(R.id.gridView);
        waitForCells(grid, 5);
        assertEquals("排泄", ((TextView) grid.getChildAt(2)).getText().toString());
        // Cell 2 is the third type; its lftId 3 is checked on the saved row below.
        tapRow(grid, 2);
        tap(choose, R.id.tx_start_scan);
        AddLifeRecordActivity add = next(choose, AddLifeRecordActivity.class);
        assertEquals("排泄", text(add, R.id.tv_life_type_name));
        assertEquals("李建国", text(add, R.id.tv_oldie_name));

        // The type is already filled in by the scan screen, so only a time and content are
        // entered, and the remark is left empty.
        tap(add, R.id.ll_record_time);
        pickTime(2024, 3, 6, 10, 0);
        type(add, R.id.et_content, "排便正常");
        tap(add, R.id.btn_submit);
        waitForFinish(add);
        JsonObject saved = server.rows("life_records").get(2);
        assertEquals(1002, saved.get("obiId").getAsInt());
        assertEquals(3, saved.get("lftId").getAsInt());
    }

    /** After the add form has cached the type list, the scan entry shows the cached types. */
    @Test
    public void scanEntryShowsTypesCachedByTheAddForm() throws Exception {
        // The add form is left open; only its finished load matters, which is what fills the type
        // cache the scan screen then reads.
        LifeRecordActivity records = openLifeRecords();
        tapMenu(records, R.id.ll_certificate);
        next(records, AddLifeRecordActivity.class);
        waitForLoading();

        ScanChooseLifeActivity choose = startWithOldie(ScanChooseLifeActivity.class,
                "{\"id\":1001,\"name\":\"张桂兰\"}");
        waitForCells((GridView) choose.findViewById(R.id.gridView), 5);
    }
}
