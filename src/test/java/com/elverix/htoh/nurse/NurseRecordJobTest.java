/*
 * Tests the nurse-record screens against the test server: the list that mixes plan items with done
 * records, the plan-item form and the out-of-plan form, the detail screen with photos, the scan
 * entry, a failed reload after switching oldie, and a recycled row. Most tests start with
 * openRecords, which logs in as nurse01 and keeps the list screen and its ListView in fields for
 * row() and the tests. The server starts with two nurse_records rows, so lastRecord reads each
 * save as the third and fails if any other count is found. Where a form returns a result, the test
 * forwards it to the list with receiveResult before checking the reload.
 */
package com.elverix.htoh.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elverix.htoh.nurse.main.MainActivity;
import com.elverix.htoh.nurse.main.OldieChooseActivity;
import com.elverix.htoh.nurse.scan.ScanChooseNurseActivity;
import com.elverix.htoh.nurse.work.AddConfigNurseRecordActivity;
import com.elverix.htoh.nurse.work.AddNurseRecordActivity;
import com.elverix.htoh.nurse.work.NurseRecordActivity;
import com.elverix.htoh.nurse.work.ShowNurseRecordActivity;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lanrefen.healson.photo.Attach;
import com.lanrefen.healson.photo.ShowPhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import server.StandInServer;

/** The nurse-record list, planned and out-of-plan records, record details, the scan entry. */
public class NurseRecordJobTest extends JobTestBase {

    /**
     * Both fields are set by openRecords; addingWithoutOldiesShowsTheNoOldieToast sets records
     * alone and never uses list.
     */
    private NurseRecordActivity records;
    private ListView list;

    @Test
    public void recordListShowsPlanItemsThenDoneRecords() throws Exception {
        // Three plan items come first, with an empty worker and so a trailing space. The two done
        // records follow with worker and time, newest first.
        openRecords();
        assertEquals("护理记录(张桂兰)", text(records, R.id.tv_title_main));
        assertEquals("张桂兰(LR1001) 协助进食 ", row(0));
        assertEquals("张桂兰(LR1001) 测量血压 ", row(1));
        assertEquals("张桂兰(LR1001) 协助洗澡 ", row(2));
        assertEquals("张桂兰(LR1001) 注射胰岛素 王丽 2024-03-02 09:15:00", row(3));
        assertEquals("张桂兰(LR1001) 协助进食 王丽 2024-03-01 08:05:00", row(4));
    }

    @Test
    public void addingWithoutOldiesShowsTheNoOldieToast() throws Exception {
        // nurse03 has no oldies, so the title carries no name and the add menu only toasts instead
        // of opening a form.
        LoginActivity login = submitLogin("nurse03", "654321");
        press(waitForReminder(), AlertDialog.BUTTON_POSITIVE); // nurse03's password is old
        MainActivity main = next(next(login, LoadingActivity.class), MainActivity.class);
        tap(main, R.id.ll_nurse_record);
        records = next(main, NurseRecordActivity.class);
        assertEquals("护理记录", text(records, R.id.tv_title_main));
        tapMenu(records, R.id.ll_certificate);
        waitForToast("您暂无护理的老人！");
    }

    @Test
    public void plannedRecordFromConfigRowIsStoredAndListed() throws Exception {
        openRecords();
        // Tapping a plan row opens the plan form for a result; the request intent is taken before
        // next() so the result can be sent back later.
        tapRow(list, 0);
        Intent request = shadowOf(records).peekNextStartedActivityForResult().intent;
        AddConfigNurseRecordActivity add = next(records, AddConfigNurseRecordActivity.class);
        assertEquals("护理记录", text(add, R.id.tv_title_main));
        assertEquals("张桂兰", text(add, R.id.tv_oldie_name));
        assertEquals("协助进食", text(add, R.id.tv_project_name));
        assertEquals("生活照料", text(add, R.id.tv_project_type_name));
        assertEquals("每天", text(add, R.id.tv_period));
        // Quantity, period and price come from the plan item, so the form only asks for times and
        // an optional remark.
        assertEquals("3", text(add, R.id.tv_quantity));
        assertEquals("10.0元/次", text(add, R.id.tv_price));

        // Start time is checked before end time; the remark is never required.
        submitShows(add, "请选择开始时间");
        tap(add, R.id.ll_start_time);
        pickTime(2024, 5, 1, 7, 30);
        assertEquals("2024-05-01 07:30", text(add, R.id.tv_starttime));
        submitShows(add, "请选择结束时间");
        tap(add, R.id.ll_end_time);
        pickTime(2024, 5, 1, 8, 0);
        type(add, R.id.et_remark, "进食良好&无呛咳");
        tap(add, R.id.btn_submit);
        waitForResultOk(add);

        // isOutPlan 0 here, npjId 101 and npjconId 1 from the tapped plan row, and the amount
        // equals the 10.0 price shown.
        JsonObject stored = lastRecord();
        assertEquals(0, stored.get("isOutPlan").getAsInt());
        assertEquals(1001, stored.get("obiId").getAsInt());
        assertEquals(1, stored.get("nurseUid").getAsInt());
        assertEquals(101, stored.get("npjId").getAsInt());
        assertEquals(1, stored.get("npjconId").getAsInt());
        assertEquals("2024-05-01 07:30:00", stored.get("startTime").getAsString());
        assertEquals("2024-05-01 08:00:00", stored.get("endTime").getAsString());
        assertEquals(10.0, stored.get("amount").getAsDouble(), 0);
        assertEquals("进食良好&无呛咳", stored.get("remark").getAsString());
        // Forwards the form's own result code. The reload puts the new record at row 3, right
        // after the three plan items.
        shadowOf(records).receiveResult(request, shadowOf(add).getResultCode(), null);
        waitForCount(list, 6);
        // The row's time is the server's operateDate, not the picked start time, so it is read
        // from the stored row.
        assertEquals("张桂兰(LR1001) 协助进食 王丽 " + stored.get("operateDate").getAsString(), row(3));
    }

    @Test
    public void submitButtonOfConfigRowStoresARecordAtOnce() throws Exception {
        openRecords();
        // The row's own submit saves without a form: start and end time come out equal and the
        // price 5.0 comes from the plan item. The list reloads by itself, with no result passed
        // back.
        row(list, 1).findViewById(R.id.btn_submit).performClick();
        waitForCount(list, 6);
        JsonObject stored = lastRecord();
        assertEquals(0, stored.get("isOutPlan").getAsInt());
        assertEquals(1001, stored.get("obiId").getAsInt());
        assertEquals(201, stored.get("npjId").getAsInt());
        assertEquals(2, stored.get("npjconId").getAsInt());
        assertEquals(5.0, stored.get("price").getAsDouble(), 0);
        assertEquals(stored.get("startTime"), stored.get("endTime"));
        assertEquals("张桂兰(LR1001) 测量血压 王丽 " + stored.get("operateDate").getAsString(), row(3));
    }

    @Test
    public void outOfPlanRecordFromMenuIsCheckedThenStored() throws Exception {
        openRecords();
        tapMenu(records, R.id.ll_certificate);
        Intent request = shadowOf(records).peekNextStartedActivityForResult().intent;
        AddNurseRecordActivity add = next(records, AddNurseRecordActivity.class);
        assertEquals("新增护理记录", text(add, R.id.tv_title_main));
        assertEquals("张桂兰", text(add, R.id.tv_oldie_name));
        assertEquals("王丽", text(add, R.id.tv_worker_name));
        waitForLoading();

        // Projects depend on the type: opening the project picker first only toasts, and submit
        // still fails on the project.
        tap(add, R.id.ll_project);
        waitForToast("请先选择护理类型");
        submitShows(add, "请选择护理项目");

        tap(add, R.id.ll_project_type);
        pickInListDialog("生活照料");
        tap(add, R.id.ll_project);
        pickInListDialog("协助洗澡");
        assertEquals("20.0元", text(add, R.id.tv_price));
        // Another type drops the project picked for the first one.
        tap(add, R.id.ll_project_type);
        pickInListDialog("医疗护理");
        assertEquals("医疗护理", text(add, R.id.tv_project_type_name));
        assertEquals("", text(add, R.id.tv_project_name));
        assertEquals("", text(add, R.id.tv_price));
        // After the type switch the project is empty again, so submit fails on it once more.
        submitShows(add, "请选择护理项目");
        tap(add, R.id.ll_project);
        pickInListDialog("注射胰岛素");
        assertEquals("注射胰岛素", text(add, R.id.tv_project_name));
        assertEquals("15.0元", text(add, R.id.tv_price));

        submitShows(add, "请选择开始时间");
        tap(add, R.id.ll_start_time);
        pickTime(2024, 5, 2, 9, 0);
        submitShows(add, "请选择结束时间");
        tap(add, R.id.ll_end_time);
        pickTime(2024, 5, 2, 9, 15);
        tap(add, R.id.btn_submit);
        waitForResultOk(add);

        JsonObject stored = lastRecord();
        // isOutPlan 1 for this form, npjId and npjconId both 202, and no remark key at all because
        // the field was left empty.
        assertEquals(1, stored.get("isOutPlan").getAsInt());
        assertEquals(1001, stored.get("obiId").getAsInt());
        assertEquals(202, stored.get("npjId").getAsInt());
        assertEquals(202, stored.get("npjconId").getAsInt());
        assertEquals(15.0, stored.get("price").getAsDouble(), 0);
        assertEquals("2024-05-02 09:00:00", stored.get("startTime").getAsString());
        assertEquals("2024-05-02 09:15:00", stored.get("endTime").getAsString());
        assertNull(stored.get("remark"));
        shadowOf(records).receiveResult(request, shadowOf(add).getResultCode(), null);
        waitForCount(list, 6);
    }

    @Test
    public void recordRowShowsDetailsAndStoredPhotos() throws Exception {
        // The photopaths field of nurse_records row 1 gets two attachments as a JSON string; that
        // seeded row is the insulin record shown at list position 3.
        String photos = "[{\"id\":7,\"path\":\"/upload/attach/7.jpg\"},{\"id\":8,\"path\":\"/upload/attach/8.jpg\"}]";
        restartServerWith("nurse_records", 1, "photopaths", new JsonPrimitive(photos)); // the seed has none
        openRecords();
        tapRow(list, 3);
        ShowNurseRecordActivity show = next(records, ShowNurseRecordActivity.class);
        final RecyclerView strip = (RecyclerView) show.findViewById(R.id.hrv);
        // The strip fills after the detail load, so its item count is the wait condition for the
        // text checks.
        waitFor("photo strip", new Callable<Boolean>() {
            public Boolean call() {
                return strip.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals("护理记录详情", text(show, R.id.tv_title_main));
        assertEquals("张桂兰", text(show, R.id.tv_oldie_name));
        assertEquals("注射胰岛素", text(show, R.id.tv_project_name));
        assertEquals("医疗护理", text(show, R.id.tv_project_type_name));
        assertEquals("1", text(show, R.id.tv_quantity));
        assertEquals("15.0元", text(show, R.id.tv_price));
        assertEquals("2024-03-02 09:00:00", text(show, R.id.tv_starttime));
        assertEquals("2024-03-02 09:10:00", text(show, R.id.tv_endtime));
        assertEquals("餐前注射", text(show, R.id.tv_remark));

        // The second picture opens the photo viewer at position 1 with both attachments, so the
        // viewer can page between them.
        tapPic(strip, 1);
        Intent photo = shadowOf(show).getNextStartedActivity();
        assertEquals(ShowPhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(1, photo.getIntExtra("position", -1));
        List<Attach> attachs = photo.getParcelableArrayListExtra("photo_attachs");
        assertEquals("/upload/attach/8.jpg", attachs.get(1).getPath());
        assertEquals(2, attachs.size());
    }

    @Test
    public void scanEntryPicksAProjectAndOpensThePrefilledRecord() throws Exception {
        loginToMain("nurse01", "123456");
        ScanChooseNurseActivity scan = startWithOldie(ScanChooseNurseActivity.class,
                "{\"id\":1002,\"uid\":102,\"name\":\"李建国\",\"seqNO\":\"LR1002\"}");
        assertEquals("选择护理项目", text(scan, R.id.tv_title_main));
        ListView types = (ListView) scan.findViewById(R.id.listView);
        // Three project types, one list row each; each row holds a grid of that type's projects.
        waitForCount(types, 3);

        tap(scan, R.id.tx_start_scan);
        waitForToast("请选择护理项目");

        View rehab = row(types, 2);
        assertEquals("康复护理", ((TextView) rehab.findViewById(R.id.scan_tv)).getText().toString());
        GridView grid = (GridView) rehab.findViewById(R.id.scan_gridView);
        assertEquals(1, grid.getAdapter().getCount()); // 肢体训练 is disabled
        tapRow(grid, 0);
        tap(scan, R.id.tx_start_scan);
        AddNurseRecordActivity add = next(scan, AddNurseRecordActivity.class);
        assertEquals("李建国", text(add, R.id.tv_oldie_name));
        // Oldie and seqNO come from the intent, and type, project and price from the picked cell,
        // so only times and a remark are entered.
        assertEquals("编号：LR1002", text(add, R.id.tv_oldie_seqNO));
        assertEquals("康复护理", text(add, R.id.tv_project_type_name));
        assertEquals("康复按摩", text(add, R.id.tv_project_name));
        assertEquals("50.0元", text(add, R.id.tv_price));

        tap(add, R.id.ll_start_time);
        pickTime(2024, 6, 1, 10, 0);
        tap(add, R.id.ll_end_time);
        pickTime(2024, 6, 1, 10, 30);
        type(add, R.id.et_remark, "按摩30分钟+热敷");
        tap(add, R.id.btn_submit);
        waitForResultOk(add);
        JsonObject stored = lastRecord();
        assertEquals(1002, stored.get("obiId").getAsInt());
        // Scan records are stored as out of plan, for project 301 with an amount of 50.0.
        assertEquals(1, stored.get("isOutPlan").getAsInt());
        assertEquals(301, stored.get("npjId").getAsInt());
        assertEquals(50.0, stored.get("amount").getAsDouble(), 0);
        assertEquals("按摩30分钟+热敷", stored.get("remark").getAsString());
    }

    @Test
    public void failedReloadAfterChoosingAnotherOldieListsNoneOfThePreviousRows() throws Exception {
        openRecords();
        tapMenu(records, R.id.ll_relation);
        Intent choose = shadowOf(records).peekNextStartedActivityForResult().intent;
        OldieChooseActivity chooser = next(records, OldieChooseActivity.class);
        ExpandableListView oldies = (ExpandableListView) chooser.findViewById(R.id.list_view);
        // With group 0 collapsed, expanding group 1 puts its first child at flat position 2.
        tapRow(oldies, 1); // opens 二级护理
        tapRow(oldies, 2); // 王秀英
        // Stopping the server makes the reload for the new oldie fail. The title must still
        // switch, and the list must be empty instead of keeping the previous oldie's five rows.
        server.stop();
        shadowOf(records).receiveResult(choose, Activity.RESULT_OK, null);
        waitForToast("获取数据失败，请检查网络连接");
        assertEquals("护理记录(王秀英)", text(records, R.id.tv_title_main));
        assertEquals(0, list.getAdapter().getCount());
        // Gives the field a running server again after this test stopped it.
        server = StandInServer.start();
    }

    @Test
    public void configFormForAnUnknownOldieSendsNothing() throws Exception {
        loginToMain("nurse01", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddConfigNurseRecordActivity.class);
        // 9999 is not one of the nurse's oldies. Submit must give its button back and leave the
        // server's two seeded rows alone.
        intent.putExtra("obiId", 9999);
        final AddConfigNurseRecordActivity add = Robolectric.buildActivity(AddConfigNurseRecordActivity.class, intent)
                .setup().get();
        tap(add, R.id.btn_submit);
        // The re-enabled button is the only sign here that the attempt has ended.
        waitFor("the submit button back", new Callable<Boolean>() {
            public Boolean call() {
                return add.findViewById(R.id.btn_submit).isEnabled();
            }
        });
        assertEquals(2, server.rows("nurse_records").size());
    }

    @Test
    public void configRowWithoutProjectNameShowsNoneWhenRecycled() throws Exception {
        // Project row 1 gets a null name; list position 2 is the plan row that uses it.
        restartServerWith("projects", 1, "name", JsonNull.INSTANCE); // 协助洗澡, the third plan item
        openRecords();
        // Row 0's view, which holds a project name, is passed in as convertView; the recycled view
        // must clear that text instead of keeping it.
        View recycled = list.getAdapter().getView(2, row(list, 0), list);
        assertEquals("", ((TextView) recycled.findViewById(R.id.tv_project_name)).getText().toString());
    }

    /** Logs in and opens the Work card "护理记录" for the default oldie 1001 (3 plan items, 2 records). */
    private void openRecords() throws Exception {
        MainActivity main = loginToMain("nurse01", "123456");
        tap(main, R.id.ll_nurse_record);
        records = next(main, NurseRecordActivity.class);
        list = (ListView) records.findViewById(R.id.list_view);
        // Waiting for all five rows means every later row() call reads a filled adapter.
        waitForCount(list, 5);
    }

    /** A list row's texts: oldie, project, worker and (record rows) time. */
    private String row(int position) {
        // tv_time exists only in record rows, so plan rows end with the empty worker text.
        View v = row(list, position);
        TextView time = (TextView) v.findViewById(R.id.tv_time);
        return ((TextView) v.findViewById(R.id.tv_name)).getText() + " "
                + ((TextView) v.findViewById(R.id.tv_project_name)).getText() + " "
                + ((TextView) v.findViewById(R.id.tv_worker_name)).getText()
                + (time == null ? "" : " " + time.getText());
    }

    /** Taps submit and waits for the check's toast (a fresh one, not one left from before). */
    private static void submitShows(Activity add, String toast) throws Exception {
        // Clearing earlier toasts matters when the same text is expected twice, as with the
        // project check before and after a type change.
        ShadowToast.reset();
        tap(add, R.id.btn_submit);
        waitForToast(toast);
    }

    private JsonObject lastRecord() {
        List<JsonObject> rows = server.rows("nurse_records");
        // Also asserts that exactly one record was added to the two seeded ones.
        assertEquals(3, rows.size());
        return rows.get(2);
    }

    private static void waitForResultOk(Activity a) throws Exception {
        // The result code is read only once the form is finishing.
        waitForFinish(a);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
