package com.elverix.htoh.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanrefen.healson.db.DBHelper;
import com.lanrefen.healson.db.base.BaseDBServer;
import com.lanrefen.healson.db.cache.UrlCacheServer;
import com.lanrefen.healson.db.dict.DictServer;
import com.lanrefen.healson.db.msg.MsgDBServer;
import com.lanrefen.healson.db.user.UserServer;
import com.lanrefen.healson.load.Constant;
import com.lanrefen.healson.widget.CommonLoadDlg;
import com.elverix.htoh.nurse.main.MainActivity;
import com.elverix.htoh.nurse.oldie.db.OldieServer;
import com.elverix.htoh.nurse.scan.ClientInforBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * Starts the stand-in server for each test and resets the app's static singletons, which
 * Robolectric keeps from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Also reset before the test, so the first test of a run starts from the same state as the
        // rest.
        resetStatics();
        // As on a phone, external storage is there (uploads and the update download use it).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = StandInServer.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        resetStatics();
        // The application of the next test initialises it again.
        ImageLoader.getInstance().destroy();
    }

    /** A fresh copy of the stand-in's seed data, to change and hand to restartServer. */
    protected static JsonObject seed() throws Exception {
        Reader in = new InputStreamReader(new FileInputStream(
                System.getProperty("standin.seed", StandInServer.DEFAULT_SEED)), "UTF-8");
        JsonObject seed = new Gson().fromJson(in, JsonObject.class);
        in.close();
        // An empty "ads" array, so a seed copied elsewhere refers to no image files.
        seed.add("ads", new JsonArray()); // their image files lie beside the real seed only
        return seed;
    }

    /** Restarts the stand-in on this seed. */
    protected void restartServer(JsonObject seed) throws Exception {
        // The copy is deleted when the JVM exits, not when the test ends.
        File copy = File.createTempFile("seed", ".json");
        copy.deleteOnExit();
        Writer out = new OutputStreamWriter(new FileOutputStream(copy), "UTF-8");
        out.write(seed.toString());
        out.close();
        server.stop();
        server = StandInServer.start(copy);
    }

    /** Drops the in-memory state a process restart loses (files, database and preferences stay). */
    protected static void resetStatics() throws Exception {
        Class<?>[] singletons = { DBHelper.class, BaseDBServer.class, UrlCacheServer.class,
                DictServer.class, MsgDBServer.class, UserServer.class, OldieServer.class };
        for (Class<?> cls : singletons) {
            for (Field f : cls.getDeclaredFields()) {
                // Only a field of the class's own type is cleared (the singleton instance). Other
                // static fields keep their values.
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == cls) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Constant.SESSION_ID = null;
        Constant.USERNAME = null;
        Constant.PASSWORD = null;
        NurseApplication.clear();
    }

    /**
     * Runs the main looper until the condition holds, as the Loader threads reply through it. The
     * limit is generous for slow build machines; a passing wait returns as soon as the condition holds.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Thirty seconds at most. The 20 ms sleep lets the server and Loader threads progress
        // between looper runs.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Runs every task already posted to the main looper, including Loader replies.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // The last toast goes into the message, as the app reports request errors by toast.
        fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for the activity to start another one and brings that one up. */
    protected static <A extends Activity> A next(final Activity from, Class<A> cls) throws Exception {
        return nextController(from, cls).get();
    }

    /** As next(), but returns the controller (to pause, resume or recreate the screen). */
    protected static <A extends Activity> ActivityController<A> nextController(final Activity from, Class<A> cls)
            throws Exception {
        // Held in an array because the anonymous Callable cannot assign to a local variable.
        final Intent[] started = new Intent[1];
        waitFor("start of " + cls.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(from).peekNextStartedActivity();
                // Skips system requests without a component (MainActivity's permission request).
                while (started[0] != null && started[0].getComponent() == null) {
                    shadowOf(from).getNextStartedActivity();
                    started[0] = shadowOf(from).peekNextStartedActivity();
                }
                return started[0] != null;
            }
        });
        // Consumes the matched intent, so the following next() waits for the next start.
        shadowOf(from).getNextStartedActivity();
        // Fails when the activity started some other screen than cls.
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, started[0]).setup();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("view " + id, v);
        v.performClick();
    }

    protected static void waitForFinish(final Activity a) throws Exception {
        waitFor(a.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** Presses a dialog button; the dialog runs its listener through the main looper. */
    protected static void press(AlertDialog dialog, int which) {
        // getButton returns null when the dialog has no button of that kind.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String rowText(AdapterView<?> list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view the list's adapter makes for a position (header rows count, as in the list itself). */
    protected static View row(AdapterView<?> list, int position) {
        // convertView is null, so every call makes a fresh view that is not the one shown in the
        // list.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row of a list or grid as the user would. */
    protected static void tapRow(AdapterView<?> list, int position) {
        // Passes the adapter's own item id, as a real tap would.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /** Waits until the list's adapter holds count positions (headers and footers included). */
    protected static void waitForCount(final AdapterView<?> list, final int count) throws Exception {
        waitFor(count + " list positions", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    /** Waits until the screen's loading dialog (shown while a request runs) has closed. */
    protected static void waitForLoading() throws Exception {
        waitFor("the loading dialog to close", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Also holds when no dialog was shown or the latest dialog is another kind.
                return !(d instanceof CommonLoadDlg) || !d.isShowing();
            }
        });
    }

    /** Waits for the ListConfirmDialogFrg dialog, taps the row with that name and confirms. */
    protected static void pickInListDialog(final String name) throws Exception {
        final View[] found = new View[1];
        waitFor("list dialog row " + name, new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                ListView list = d == null || !d.isShowing() ? null : (ListView) d.findViewById(R.id.list_item);
                // A missing or closed dialog leaves list null and skips the loop, so the poll goes
                // on.
                for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                    View v = row(list, i);
                    if (name.equals(((TextView) v.findViewById(R.id.tv_title)).getText().toString())) {
                        found[0] = v;
                        return true;
                    }
                }
                return false;
            }
        });
        // Tapping ll_content selects the row. The dialog's OK button then confirms it.
        found[0].findViewById(R.id.ll_content).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
    }

    /** Turns the wheels of the open CustomDatePicker dialog to the given time and confirms. */
    protected static void pickTime(int year, int month, int day, int hour, int minute) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.dp_date)).updateDate(year, month - 1, day);
        TimePicker time = (TimePicker) d.findViewById(R.id.tp_time);
        // TimePicker.setHour and setMinute need API 23.
        time.setHour(hour);
        time.setMinute(minute);
        d.findViewById(R.id.btn_picker_ok).performClick();
    }

    /** Logs in from the launcher as a user would and returns the main screen. */
    protected MainActivity loginToMain(String name, String pwd) throws Exception {
        return loginToMainController(name, pwd).get();
    }

    /** As loginToMain(), but returns the main screen's controller. */
    protected ActivityController<MainActivity> loginToMainController(String name, String pwd) throws Exception {
        return nextController(loginToLoading(name, pwd), MainActivity.class);
    }

    /** Logs in from the launcher's form and returns the loading screen it opens. */
    protected static LoadingActivity loginToLoading(String name, String pwd) throws Exception {
        return next(submitLogin(name, pwd), LoadingActivity.class);
    }

    /** Opens the launcher's form, fills it in and taps the login button. */
    protected static LoginActivity submitLogin(String name, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_name, name);
        type(login, R.id.et_pwd, pwd);
        tap(login, R.id.btn_login);
        return login;
    }

    /** Waits for the "提醒" dialog a login shows when the server reminds the user of an old password. */
    protected static AlertDialog waitForReminder() throws Exception {
        waitFor("the password reminder", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof AlertDialog && d.isShowing();
            }
        });
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提醒", shadowOf(reminder).getTitle().toString());
        return reminder;
    }

    /** Shows the main screen's Setting tab (the tab switch runs through the main looper). */
    protected static MainActivity showSettingTab(MainActivity main) {
        tap(main, R.id.btn_setting);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens the title bar's menu (ll_title_right_img) and taps one of its items. */
    protected static void tapMenu(Activity a, int itemId) {
        tap(a, R.id.ll_title_right_img);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(itemId).performClick();
    }

    /** Taps a cell of a photo strip (RecyclerView) as the user would. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected static void tapPic(RecyclerView strip, int position) {
        RecyclerView.Adapter adapter = strip.getAdapter();
        // The holder is new and not attached to the strip. Only the click listener that
        // bindViewHolder sets is exercised.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.rl_content).performClick();
    }

    /**
     * Starts a scan entry screen as a scan would (nothing in the app starts it), with the scanned
     * oldie (JSON, as the code is parsed) as its "oldie_bean".
     */
    protected static <A extends Activity> A startWithOldie(Class<A> cls, String oldieJson) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra("oldie_bean", new Gson().fromJson(oldieJson, ClientInforBean.class));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Restarts the stand-in on a copy of the seed in which that row of the table holds this value under the key. */
    protected void restartServerWith(String table, int row, String key, JsonElement value) throws Exception {
        JsonObject seed = seed();
        // row is a zero-based index into the table's array. add replaces any value already under
        // the key.
        seed.getAsJsonArray(table).get(row).getAsJsonObject().add(key, value);
        restartServer(seed);
    }
}
