/*
 * Exercises the shift handover screens against the test server: the handover list reached from the
 * Work tab, the add form with its nurse chooser, the confirm and read-only detail screens, and the
 * reminder pages under the hint tab. Helpers open the list and wait for its rows, poll a text view
 * until it shows a value, simulate a pull-down drag, and find a page fragment's list inside the
 * hint tab. The main field is shared: openList and the hint tests set it and fragmentList reads
 * it, so it must be set before fragmentList runs. The handover list counts its header and footer
 * as rows, while the hint lists' rows start at index 0.
 */
package com.elverix.htoh.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elverix.htoh.nurse.hint.BirthdayHintFrg;
import com.elverix.htoh.nurse.hint.ShiftDutyHintFrg;
import com.elverix.htoh.nurse.main.MainActivity;
import com.elverix.htoh.nurse.work.duty.AddShiftDutyRecordActivity;
import com.elverix.htoh.nurse.work.duty.ChooseNurseActivity;
import com.elverix.htoh.nurse.work.duty.ConfirmShiftDutyRecordActivity;
import com.elverix.htoh.nurse.work.duty.ShiftDutyRecordActivity;
import com.elverix.htoh.nurse.work.duty.ShowShiftDutyRecordActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

public class ShiftDutyJobTest extends JobTestBase {

    /**
     * Holds the logged-in main screen for the current test. JUnit makes a new test instance for
     * each test, so it never carries over between tests.
     */
    private MainActivity main;

    /** Opens the handover list from the Work tab; it shows nurse01's two seed records, newest first. */
    private ShiftDutyRecordActivity openList() throws Exception {
        // Each call logs nurse01 in, so the list starts from that nurse's seed records.
        main = loginToMain("nurse01", "123456");
        tap(main, R.id.ll_shift_duty);
        ShiftDutyRecordActivity records = next(main, ShiftDutyRecordActivity.class);
        // header + 2 rows + footer
        waitForCount(list(records), 4);
        // Index 0 is the header and 3 is the footer, so the seed rows are 1 (newer, waiting) and 2
        // (older, accepted).
        return records;
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list_view);
    }

    /**
     * Polls until the view's trimmed text equals value, for screens that fill their fields after a
     * server reply.
     */
    private static void waitForText(final Activity a, final int id, final String value) throws Exception {
        waitFor("text " + value, new Callable<Boolean>() {
            public Boolean call() {
                return value.equals(text(a, id).trim());
            }
        });
    }

    /** Drags the list down well past its refresh header and lets go. */
    private static void pullDown(ListView list) {
        // All four events share one down time, as a single gesture needs, and the finger moves
        // from y 10 to y 500, a 490 pixel drag.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 500, 0));
        // The release is what sets off the refresh. The events go straight to the list, so no
        // hit-testing through parent views takes place.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    /** Waits for the hint tab's page fragment to show its view and returns its list. */
    private ListView fragmentList(final Class<? extends Fragment> cls) throws Exception {
        // A one-element array is used because the anonymous Callable can only read final locals;
        // it writes its find here.
        final ListView[] list = new ListView[1];
        waitFor(cls.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                // A missing hint fragment or page list returns false, so waitFor keeps polling
                // instead of throwing.
                Fragment hint = main.getSupportFragmentManager().findFragmentByTag("HINT_TAG");
                List<Fragment> pages = hint == null ? null : hint.getChildFragmentManager().getFragments();
                for (int i = 0; pages != null && i < pages.size(); i++) {
                    Fragment f = pages.get(i);
                    // A page counts only once its view exists; if several pages match, the last
                    // one wins.
                    if (cls.isInstance(f) && f.getView() != null) {
                        list[0] = (ListView) f.getView().findViewById(R.id.list_view);
                    }
                }
                return list[0] != null;
            }
        });
        return list[0];
    }

    /**
     * List and add: load-more finds no more rows; the add form's checks in order; the template fills
     * the content; the receiving nurse comes from ChooseNurseActivity's search; the server then holds the
     * handover and its reminder, which the list shows after a pull refresh.
     */
    @Test
    public void listPagesAndAddSendsAHandover() throws Exception {
        ShiftDutyRecordActivity records = openList();
        ListView list = list(records);
        assertEquals("交班记录", text(records, R.id.tv_title_main));
        assertEquals("李娜", rowText(list, 1, R.id.tv_send_nurse_name));
        assertEquals("待接班", rowText(list, 1, R.id.tv_status));
        assertEquals("已接班", rowText(list, 2, R.id.tv_status));
        // Row 3 is the footer, and its hint starts load-more. That finds nothing, so the count
        // stays at 4.
        row(list, 3).findViewById(R.id.mlistview_footer_hint).performClick();
        waitForToast("没有更多数据了");
        assertEquals(4, list.getAdapter().getCount());

        tap(records, R.id.ll_title_right_img);
        AddShiftDutyRecordActivity add = next(records, AddShiftDutyRecordActivity.class);
        waitForLoading();
        assertEquals("王丽", text(add, R.id.tv_send_nurse_name));
        // Submitting an empty form names the first missing field. The steps below fill fields in
        // the order the checks run: receiver, start time, end time, content.
        tap(add, R.id.btn_submit);
        waitForToast("请选择接班员");

        tap(add, R.id.ll_receive_nurse_name);
        // The intent is peeked before next() consumes the start, so it can carry the chooser's
        // result back.
        Intent chooseIntent = shadowOf(add).peekNextStartedActivity();
        ChooseNurseActivity choose = next(add, ChooseNurseActivity.class);
        ListView nurses = list(choose);
        // The chooser lists four rows before the search and three after searching for the typed
        // character.
        waitForCount(nurses, 4);
        type(choose, R.id.et_name, "李");
        tap(choose, R.id.btn_search);
        waitForCount(nurses, 3);
        assertEquals("李娜", rowText(nurses, 1, R.id.tv_nurse_name));
        // Picking a row sets the chooser's result and finishes it. receiveResult then hands that
        // code and intent to the add form's onActivityResult.
        tapRow(nurses, 1);
        assertTrue(choose.isFinishing());
        shadowOf(add).receiveResult(chooseIntent, shadowOf(choose).getResultCode(),
                shadowOf(choose).getResultIntent());
        assertEquals("李娜", text(add, R.id.tv_receive_nurse_name));

        tap(add, R.id.btn_submit);
        waitForToast("请选择交班开始时间");
        tap(add, R.id.ll_start_time);
        pickTime(2024, 3, 10, 8, 0);
        tap(add, R.id.btn_submit);
        waitForToast("请选择交班结束时间");
        tap(add, R.id.ll_end_time);
        pickTime(2024, 3, 10, 20, 0);
        tap(add, R.id.btn_submit);
        waitForToast("请输入内容");
        // Choosing a template fills the content text, which satisfies the last check.
        tap(add, R.id.ll_template);
        pickInListDialog("夜班交班");
        assertEquals("夜班交班", text(add, R.id.tv_template));
        assertTrue(text(add, R.id.et_content).contains("老人睡眠情况"));
        // The & in the remark checks that the text reaches the server unchanged.
        type(add, R.id.et_remark, "3床夜间咳嗽&低热");
        tap(add, R.id.btn_submit);
        waitForToast("发送交班信息成功");
        waitForFinish(add);

        // Two seed records plus the new one make three, and index 2 is the new handover. Its
        // sender id is 1 and the chosen nurse is receiver id 2.
        List<JsonObject> shifts = server.rows("shift_records");
        assertEquals(3, shifts.size());
        JsonObject sent = shifts.get(2);
        assertEquals(1, sent.get("sendUid").getAsInt());
        assertEquals(2, sent.get("receiveUid").getAsInt());
        assertEquals("2024-03-10 08:00:00", sent.get("dutyTimeStart").getAsString());
        assertEquals("2024-03-10 20:00:00", sent.get("dutyTimeEnd").getAsString());
        assertTrue(sent.get("content").getAsString().contains("老人睡眠情况"));
        assertEquals("3床夜间咳嗽&低热", sent.get("remark").getAsString());
        // Sending also adds a fourth message row: a reminder of type 2 for the receiver, whose
        // title holds the new record's id.
        JsonObject reminder = server.rows("messages").get(3);
        assertEquals(2, reminder.get("type").getAsInt());
        assertEquals(2, reminder.get("toUID").getAsInt());
        assertEquals(sent.get("id").getAsString(), reminder.get("title").getAsString());

        // Started without a result, the list stays as it was until the user pulls it down.
        assertEquals(4, list.getAdapter().getCount());
        // The pull reloads from the server. The new waiting handover appears at row 1, newest
        // first, making five rows with header and footer.
        pullDown(list);
        waitForCount(list, 5);
        assertEquals("李娜", rowText(list, 1, R.id.tv_receive_nurse_name));
        assertEquals("待接班", rowText(list, 1, R.id.tv_status));
    }

    /** The add form, started when the app holds no login (as after a restart): the form opens without a sender. */
    @Test
    public void addFormOpensWithoutALogin() throws Exception {
        // The activity is built directly, and no login has run in this test, so there is no nurse
        // to show as sender.
        AddShiftDutyRecordActivity add = Robolectric.buildActivity(AddShiftDutyRecordActivity.class).setup().get();
        assertEquals("", text(add, R.id.tv_send_nurse_name));
    }

    /** Confirm: a waiting row opens the confirm screen; taking over marks the record accepted. */
    @Test
    public void waitingRowIsTakenOver() throws Exception {
        ShiftDutyRecordActivity records = openList();
        final ListView list = list(records);
        tapRow(list, 1);
        // The intent is kept before next() consumes it, so the confirm screen's result can be
        // returned to the list.
        Intent started = shadowOf(records).peekNextStartedActivity();
        ConfirmShiftDutyRecordActivity confirm = next(records, ConfirmShiftDutyRecordActivity.class);
        waitForText(confirm, R.id.tv_send_nurse_name, "李娜");
        assertEquals("待接班", text(confirm, R.id.tv_receive_status));
        assertEquals("请注意血压", text(confirm, R.id.tv_remark));

        // Taking over sets status 1 on shift_records row 1 and on its reminder, messages row 1.
        tap(confirm, R.id.btn_submit);
        waitForToast("接班成功");
        waitForFinish(confirm);
        assertEquals(1, server.rows("shift_records").get(1).get("status").getAsInt());
        assertEquals(1, server.rows("messages").get(1).get("status").getAsInt());

        // A result with no data makes the list reload, after which row 1 reads as accepted.
        shadowOf(records).receiveResult(started, shadowOf(confirm).getResultCode(), null);
        waitFor("the row to show 已接班", new Callable<Boolean>() {
            public Boolean call() {
                return "已接班".equals(rowText(list, 1, R.id.tv_status));
            }
        });
    }

    /** Show: an accepted row opens the read-only details. */
    @Test
    public void acceptedRowShowsItsDetails() throws Exception {
        ShiftDutyRecordActivity records = openList();
        // Row 2 is the accepted seed record, which opens the read-only screen instead of the
        // confirm screen.
        tapRow(list(records), 2);
        ShowShiftDutyRecordActivity show = next(records, ShowShiftDutyRecordActivity.class);
        // The content arrives after a server call, so it is awaited before the other fields are
        // read.
        waitForText(show, R.id.tv_content, "一切正常");
        assertEquals("李娜", text(show, R.id.tv_send_nurse_name));
        assertEquals("王丽", text(show, R.id.tv_receive_nurse_name));
        assertEquals("2024-03-01 08:00:00", text(show, R.id.tv_start_time));
        assertEquals("2024-03-01 20:00:00", text(show, R.id.tv_end_time));
        assertEquals("已接班", text(show, R.id.tv_receive_status));
    }

    /** The hint tab lists the nurse's handover reminders; tapping one opens its record to confirm. */
    @Test
    public void hintTabReminderOpensTheHandoverToConfirm() throws Exception {
        main = loginToMain("nurse01", "123456");
        tap(main, R.id.btn_hint);
        // The hint list has one row, at index 0, showing the content of messages row 1, the
        // waiting handover's reminder.
        ListView list = fragmentList(ShiftDutyHintFrg.class);
        waitForCount(list, 1);
        assertEquals(server.rows("messages").get(1).get("content").getAsString(),
                rowText(list, 0, R.id.tv_content));

        // The reminder opens the confirm screen for the waiting record it refers to.
        tapRow(list, 0);
        ConfirmShiftDutyRecordActivity confirm = next(main, ConfirmShiftDutyRecordActivity.class);
        waitForText(confirm, R.id.tv_send_nurse_name, "李娜");
        assertEquals("2024-03-02 08:00:00", text(confirm, R.id.tv_start_time));
        assertEquals("待接班", text(confirm, R.id.tv_receive_status));
    }

    /** The second hint tab shows the nurse's own birthday reminders. */
    @Test
    public void birthdayTabShowsTheReminders() throws Exception {
        main = loginToMain("nurse01", "123456");
        tap(main, R.id.btn_hint);
        // fragmentList returns once the birthday page's view exists, which happens before its tab
        // is chosen. The rows are only awaited after the tab is clicked.
        ListView list = fragmentList(BirthdayHintFrg.class);
        // The tab strip's first child holds the tab views, so child 1 is the second tab, the
        // birthday one.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        View birthdayTab = tabs.getChildAt(1);
        assertEquals("老人生日提醒", ((TextView) birthdayTab.findViewById(R.id.tv_title)).getText().toString());
        birthdayTab.performClick();
        waitForCount(list, 1);
        assertEquals("张桂兰老人将于3月15日过生日，请提前做好准备。",
                rowText(list, 0, R.id.tv_content));
    }
}
