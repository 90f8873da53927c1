/*
 * Robolectric tests that log in as one nurse and check what the app shows for the seeded oldies:
 * the code dictionary after login, the care-level grouped lists on the nurse tab and on the work
 * card, the oldie info and detail screens, the oldie chooser used by the nurse record screen, and
 * photo loading into reused chooser rows. Each test starts from a login through inherited helpers
 * and then drives views by id. Where content arrives asynchronously, it waits on a row count or a
 * condition. The private helpers at the end find fragments, expand grouped lists and flatten rows
 * into strings, so a whole screen can be compared with one assertEquals.
 */
package com.elverix.htoh.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elverix.htoh.nurse.main.MainActivity;
import com.elverix.htoh.nurse.main.NurseFrg;
import com.elverix.htoh.nurse.main.OldieChooseActivity;
import com.elverix.htoh.nurse.main.WorkNurseFrg;
import com.elverix.htoh.nurse.oldie.NurseOldieInfoActivity;
import com.elverix.htoh.nurse.oldie.OldieInfoDetailActivity;
import com.elverix.htoh.nurse.work.AddConfigNurseRecordActivity;
import com.elverix.htoh.nurse.work.NurseRecordActivity;
import com.google.gson.JsonObject;
import com.lanrefen.healson.db.dict.DictServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The preloaded dictionary and oldies, the oldie screens, choosing the current oldie. */
public class OldieJobTest extends JobTestBase {

    @Test
    public void loginPreloadsTheCodeDictionary() throws Exception {
        // The dictionary is read through the activity's context straight after login, so the
        // counts and names below depend on login having already filled it.
        MainActivity main = loginToMain("nurse01", "123456");
        DictServer dict = DictServer.getInstance(main);
        // Each title names one code table, and queryByTitle returns all of its entries;
        // queryCodeName maps a table and a code to the display name, for example code 04 of table
        // MZ.
        assertEquals(3, dict.queryByTitle("HLYZW").size());
        assertEquals(5, dict.queryByTitle("MZ").size());
        assertEquals(5, dict.queryByTitle("WHJYCD").size());
        assertEquals("护士长", dict.queryCodeName("HLYZW", "01"));
        assertEquals("满族", dict.queryCodeName("MZ", "04"));
        assertEquals("大专", dict.queryCodeName("WHJYCD", "04"));
    }

    @Test
    public void nurseTabAndWorkCardListTheOldiesByCareLevel() throws Exception {
        MainActivity main = loginToMain("nurse01", "123456");
        // The flattened order is each group title followed by that group's children, so two groups
        // of two children give six strings; both screens must show exactly this list.
        List<String> expected = Arrays.asList("一级护理", "张桂兰", "李建国", "二级护理", "王秀英", "赵德明");

        tap(main, R.id.btn_nurse);
        ExpandableListView nurseList = list(fragment(main, NurseFrg.class));
        assertEquals(expected, expandAll(nurseList));

        tap(main, R.id.btn_work);
        // The personnel card sits on the work tab, so that tab is selected before the card is
        // tapped.
        tap(main, R.id.ll_nurse_personnel);
        ExpandableListView workList = list(fragment(main, WorkNurseFrg.class));
        assertEquals(expected, expandAll(workList));
        // The work card's fragment has its own title view, which shows the card's heading and not
        // the tab's.
        assertEquals("护理人员", ((TextView) fragment(main, WorkNurseFrg.class).getView()
                .findViewById(R.id.tv_title_main)).getText().toString());
    }

    /** The work card's list hides the work tab; after a rotation its back action shows the tab again. */
    @Test
    public void nursePersonnelListHidesTheWorkTabUntilBackEvenAfterARotation() throws Exception {
        // A controller rather than an activity is kept, because recreate is only available on the
        // controller.
        ActivityController<MainActivity> controller = loginToMainController("nurse01", "123456");
        tap(controller.get(), R.id.ll_nurse_personnel);
        // Called only for its looper idle and its check: it throws AssertionError if the personnel
        // list fragment was never added.
        fragment(controller.get(), WorkNurseFrg.class);
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("WORK_TAG").isHidden());

        // recreate destroys and rebuilds the activity, so the back action below runs on the
        // restored fragments of a new MainActivity and not on the old instance.
        controller.recreate();
        MainActivity again = controller.get();
        fragment(again, WorkNurseFrg.class).getView().findViewById(R.id.action_back).performClick();
        // The back click's fragment change is posted to the main looper, so the looper is idled
        // before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("WORK_TAG").isVisible());
    }

    @Test
    public void childTapShowsCarePlanAndContactThenBasicInfo() throws Exception {
        MainActivity main = loginToMain("nurse01", "123456");
        tap(main, R.id.btn_nurse);
        ExpandableListView nurseList = list(fragment(main, NurseFrg.class));
        expandAll(nurseList);
        // Row 1 of the flat list is the first child of the first group, because row 0 is that
        // group's header.
        tapRow(nurseList, 1); // 张桂兰

        final NurseOldieInfoActivity info = next(main, NurseOldieInfoActivity.class);
        final ListView plan = (ListView) info.findViewById(R.id.list_view);
        // Four rows means one header at position 0 and three plan items, which is why the plan
        // rows are read from positions 1 to 3.
        waitForCount(plan, 4);
        assertEquals("张桂兰", text(info, R.id.tv_oldie_name));
        assertEquals("护理级别：一级护理", text(info, R.id.tv_care_level));
        assertEquals("老人编号：LR1001", text(info, R.id.tv_oldie_seqNO));
        // The contact fields fill in separately from the plan list, so the test polls for the
        // contact name instead of asserting it at once.
        waitFor("first contact", new Callable<Boolean>() {
            public Boolean call() {
                return "张明".equals(text(info, R.id.tv_contact_name));
            }
        });
        assertEquals("13900000001", text(info, R.id.tv_contact_tel));
        assertEquals(Arrays.asList("协助进食 每天3次", "测量血压 每天2次", "协助洗澡 每周2次"),
                Arrays.asList(planRow(plan, 1), planRow(plan, 2), planRow(plan, 3)));

        tapRow(plan, 3);
        Intent add = shadowOf(info).getNextStartedActivity();
        assertEquals(AddConfigNurseRecordActivity.class.getName(), add.getComponent().getClassName());
        // obiId carries the oldie's id and npjconId the plan item's id; the third plan item has id
        // 3 in the seed.
        assertEquals(1001, add.getIntExtra("obiId", -1));
        assertEquals(3, add.getIntExtra("npjconId", -1));
        assertEquals("协助洗澡", add.getStringExtra("projectName"));

        // Row 0, the header, opens the basic-info detail screen instead of a record form.
        tapRow(plan, 0);
        OldieInfoDetailActivity detail = next(info, OldieInfoDetailActivity.class);
        assertEquals("基本信息", text(detail, R.id.tv_title_main));
        assertEquals("张桂兰", text(detail, R.id.tv_name));
        assertEquals("一级护理", text(detail, R.id.tv_care_level));
        assertEquals("LR1001", text(detail, R.id.tv_seqNO));
        assertEquals("女", text(detail, R.id.tv_sex));
        assertEquals("110101193803150021", text(detail, R.id.tv_idCard));
        assertEquals("1938-03-15", text(detail, R.id.tv_birthday));
        assertEquals("二月十五", text(detail, R.id.tv_lunarBirthday));
        ListView contacts = (ListView) detail.findViewById(R.id.list_view);
        // Three rows again means a header plus two contacts, so contacts are read from positions 1
        // and 2.
        waitForCount(contacts, 3);
        assertEquals("张明 13900000001 zhangming@example.com", contactRow(contacts, 1));
        assertEquals("张华 13900000002 zhanghua@example.com", contactRow(contacts, 2));
    }

    @Test
    public void screensOfAnOldieWithoutStoredRecordOpenEmpty() throws Exception {
        // Login only sets up the session. The info screen is then built directly with an obiId the
        // seed does not contain.
        loginToMain("nurse01", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NurseOldieInfoActivity.class);
        intent.putExtra("obiId", 9999);
        NurseOldieInfoActivity info = Robolectric.buildActivity(NurseOldieInfoActivity.class, intent).setup().get();
        ListView plan = (ListView) info.findViewById(R.id.list_view);
        // With no stored record, the header is the only row, and tapping it starts no screen.
        tapRow(plan, 0); // the empty header opens nothing
        assertEquals(1, plan.getAdapter().getCount());

        // The same intent, still carrying obiId 9999, now targets the detail screen.
        intent.setClass(info, OldieInfoDetailActivity.class);
        OldieInfoDetailActivity detail = Robolectric.buildActivity(OldieInfoDetailActivity.class, intent).setup().get();
        assertEquals("", text(detail, R.id.tv_name));
        // The detail's contact list also holds only its header row.
        assertEquals(1, ((ListView) detail.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void choosingAnOldieFromNurseRecordsMenuReloadsTheList() throws Exception {
        MainActivity main = loginToMain("nurse01", "123456");
        tap(main, R.id.ll_nurse_record);
        NurseRecordActivity records = next(main, NurseRecordActivity.class);
        ListView list = (ListView) records.findViewById(R.id.list_view);
        // Five rows are waited for before the menu is used, so the reload after choosing is seen
        // as a change of count.
        waitForCount(list, 5);

        tapMenu(records, R.id.ll_relation);
        // peek leaves the started intent queued for next to open, and keeps it so it can be paired
        // with receiveResult later.
        Intent choose = shadowOf(records).peekNextStartedActivityForResult().intent;
        OldieChooseActivity chooser = next(records, OldieChooseActivity.class);
        ExpandableListView oldies = (ExpandableListView) chooser.findViewById(R.id.list_view);
        expandAll(oldies);
        // With every group expanded, the flat order is header, two children, second header and
        // then this child, so the child sits at position 4.
        tapRow(oldies, 4); // 王秀英, first of 二级护理

        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The chosen oldie is stored per key: nurse_record now holds 1003 while life_record keeps
        // 1001, so choosing here must not change the life-record screen's oldie.
        assertEquals(Integer.valueOf(1003), NurseApplication.getOldie("nurse_record"));
        assertEquals(Integer.valueOf(1001), NurseApplication.getOldie("life_record"));
        // The chooser's result is handed back by hand with the original request intent, and that
        // is what makes the record screen retitle and reload.
        shadowOf(records).receiveResult(choose, Activity.RESULT_OK, null);
        assertEquals("护理记录(王秀英)", text(records, R.id.tv_title_main));
        waitForCount(list, 3); // nlvId 2 has three plan items and 1003 no records yet
        assertEquals("王秀英(LR1003)", rowText(list, 0, R.id.tv_name));
        assertEquals("测量血压", rowText(list, 0, R.id.tv_project_name));
    }

    /** A chooser row reused for an oldie without a photo keeps its placeholder when the earlier photo arrives. */
    @Test
    public void recycledChooserRowIsNotGivenThePreviousOldiesPhoto() throws Exception {
        // The seed is copied and edited before the server restarts, so only the first oldie gets a
        // photo URL.
        JsonObject seed = seed();
        seed.getAsJsonArray("oldies").get(0).getAsJsonObject().addProperty("headPhotoURL", "/upload/head/1001.png");
        restartServer(seed);
        // The served image comes from a stub file; the wait below relies on its width being twice
        // its height.
        server.serveFile("/upload/head/1001.png", Files.readAllBytes(new File("stubs/server/ad1.png").toPath()));
        MainActivity main = loginToMain("nurse01", "123456");
        tap(main, R.id.ll_nurse_record);
        NurseRecordActivity records = next(main, NurseRecordActivity.class);
        tapMenu(records, R.id.ll_relation);
        ExpandableListView oldies = (ExpandableListView) next(records, OldieChooseActivity.class)
                .findViewById(R.id.list_view);
        ExpandableListAdapter adapter = oldies.getExpandableListAdapter();
        // Passing null as convertView makes the adapter inflate a new row and start the first
        // oldie's photo load.
        View row = adapter.getChildView(0, 0, false, null, oldies); // 张桂兰, her photo starts loading
        // Passing the same row back makes the adapter rebind that view to the second child, which
        // has no photo URL, while the first load may still be running.
        adapter.getChildView(0, 1, false, row, oldies); // scrolled: the row is reused for 李建国
        // A fresh row for the first child starts its own load. Seeing the photo there shows that
        // the download has finished.
        final ImageView again = (ImageView) adapter.getChildView(0, 0, false, null, oldies)
                .findViewById(R.id.iv_head);
        waitFor("张桂兰's photo", new Callable<Boolean>() {
            public Boolean call() {
                Drawable d = again.getDrawable();
                Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
                return b != null && b.getWidth() == 2 * b.getHeight(); // the 64x32 photo, scaled
            }
        });
        Thread.sleep(500); // the reused row's own load, if still running, ends and posts its display
        shadowOf(Looper.getMainLooper()).idle();
        Drawable head = ((ImageView) row.findViewById(R.id.iv_head)).getDrawable();
        // getCreatedFromResId shows the rebound row still holds the placeholder resource, so the
        // first load's late result did not land on it.
        assertEquals(R.drawable.icon_head_oldie_male, shadowOf(head).getCreatedFromResId());
    }

    /**
     * Idles the main looper first, so fragment transactions posted by earlier taps are committed.
     * It returns the first added fragment of the class and fails the test if there is none.
     */
    private static <F extends Fragment> F fragment(MainActivity main, Class<F> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    private static ExpandableListView list(Fragment f) {
        // The fragment must already have a view, so this is only called after fragment has idled
        // the looper.
        return (ExpandableListView) f.getView().findViewById(R.id.list_view);
    }

    /** Taps every group open and returns the shown texts: group titles and children's names. */
    private static List<String> expandAll(ExpandableListView list) {
        // Groups are expanded from last to first. Expanding a group inserts its children below it,
        // so going backwards keeps every unexpanded group's flat position equal to its group
        // index.
        for (int g = list.getExpandableListAdapter().getGroupCount() - 1; g >= 0; g--) {
            tapRow(list, g);
        }
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = row(list, i);
            TextView group = (TextView) v.findViewById(R.id.tv_group_tile);
            // Group header rows carry tv_group_tile. Any row without it is read as a child, from
            // tv_real_name.
            texts.add((group != null ? group : (TextView) v.findViewById(R.id.tv_real_name)).getText().toString());
        }
        return texts;
    }

    private static String planRow(ListView plan, int position) {
        // Joins the row's title and frequency with one space, giving strings like the expected
        // plan rows above.
        View v = row(plan, position);
        return ((TextView) v.findViewById(R.id.tv_title)).getText() + " "
                + ((TextView) v.findViewById(R.id.tv_times)).getText();
    }

    private static String contactRow(ListView contacts, int position) {
        // Joins name, phone and mail with single spaces, in that order.
        View v = row(contacts, position);
        return ((TextView) v.findViewById(R.id.tv_contact_name)).getText() + " "
                + ((TextView) v.findViewById(R.id.tv_contact_tel)).getText() + " "
                + ((TextView) v.findViewById(R.id.tv_contact_mail)).getText();
    }
}
