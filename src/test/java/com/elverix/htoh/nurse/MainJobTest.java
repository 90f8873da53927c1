package com.elverix.htoh.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elverix.htoh.nurse.main.MainActivity;
import com.elverix.htoh.nurse.main.WorkFrg;
import com.elverix.htoh.nurse.msg.MsgService;
import com.google.gson.JsonObject;
import com.lanrefen.healson.db.base.BaseDBServer;
import com.lanrefen.healson.db.cache.UrlCache;
import com.lanrefen.healson.db.msg.Msg;
import com.lanrefen.healson.db.msg.MsgDBServer;
import com.lanrefen.healson.db.msg.MsgData;
import com.lanrefen.healson.load.HttpOperation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class MainJobTest extends JobTestBase {

    private static final String NET_ERROR = "获取数据失败，请检查网络连接";

    /**
     * Each carousel page adds one indicator dot to ll_points, so the dot count equals the page
     * count.
     */
    private static void waitForAdPages(final MainActivity main, final int count) throws Exception {
        waitFor(count + " carousel pages", new Callable<Boolean>() {
            public Boolean call() {
                return ((LinearLayout) main.findViewById(R.id.ll_points)).getChildCount() == count;
            }
        });
    }

    /** The image the first carousel page shows (null while its picture is loading). */
    private static BitmapDrawable firstPageImage(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // The pager has no child until the adapter lays out the first page.
        if (pager.getChildCount() == 0) {
            return null;
        }
        Drawable d = ((ImageView) pager.getChildAt(0)).getDrawable();
        return d instanceof BitmapDrawable ? (BitmapDrawable) d : null;
    }

    /** Two ads from the server, each page shows its 64x32 picture, and after 5 s the next page. */
    @Test
    public void carouselShowsTheServersAdsAndMovesOnEveryFiveSeconds() throws Exception {
        final MainActivity main = loginToMain("nurse01", "123456");
        waitForAdPages(main, 2);
        final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        waitFor("the first ad picture", new Callable<Boolean>() {
            public Boolean call() {
                BitmapDrawable d = firstPageImage(main);
                // The test pictures are 64x32, so width = 2 × height holds only once the server's
                // picture is set.
                return d != null && d.getBitmap().getWidth() == 2 * d.getBitmap().getHeight();
            }
        });

        // Robolectric's main looper is paused. Advancing its clock 5 s fires the carousel timer
        // once per step.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        // The index keeps rising past the ad count of 2.
        assertEquals(2, pager.getCurrentItem());
    }

    /** When the ad list cannot be fetched (and nothing is cached) the error shows and one placeholder page. */
    @Test
    public void carouselFallsBackToAPlaceholderOnError() throws Exception {
        final LoadingActivity loading = loginToLoading("nurse01", "123456");
        // The server stops only after MainActivity has been requested, so the login succeeds but
        // the ad fetch fails.
        waitFor("the main screen to be started", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(loading).peekNextStartedActivity() != null;
            }
        });
        server.stop();
        MainActivity main = next(loading, MainActivity.class);
        waitForToast(NET_ERROR);
        waitForAdPages(main, 1);
        BitmapDrawable placeholder = firstPageImage(main);
        assertEquals(R.drawable.ic_launcher, shadowOf(placeholder).getCreatedFromResId());
    }

    /**
     * Loader url cache: the ad reply (loaded with a ctx) is kept in T_urlcache; while fresh (setCache,
     * 3600 s) a new main screen gets it without the network; once stale, a network failure shows the
     * error and then replays the cached copy (setCacheResult).
     */
    @Test
    public void adsComeFromTheUrlCacheWhileFreshAndAfterANetworkFailure() throws Exception {
        MainActivity first = loginToMain("nurse01", "123456");
        waitForAdPages(first, 2);
        // The cache key is the full ad url plus an empty second argument. Both must match what the
        // loader stored.
        UrlCache cached = BaseDBServer.getInstance(first)
                .queryUrl(HttpOperation.BASE_URL_RES + "/listAdImages?devType=0", "");
        assertNotNull(cached);

        // With the server down, a new main screen can show the ads only from the cache.
        server.stop();
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForAdPages(fresh, 2);
        assertFalse(ShadowToast.showedToast(NET_ERROR));

        // Three hours later (the row ages; the app reads the wall clock): the copy is stale.
        cached.setOverdue(cached.getOverdue() - 3 * 3600 * 1000L);
        // This moves the expiry back 10,800,000 ms (three times the 3600 s lifetime) and writes it
        // back so the next screen reads it.
        BaseDBServer.getInstance(first).updatNew(cached);
        MainActivity stale = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A stale copy sends the loader to the network first. Its failure shows the error, then
        // the cached ads still appear.
        waitForToast(NET_ERROR);
        waitForAdPages(stale, 2);
    }

    /**
     * MainActivity starts MsgService; it stores the server's unread messages in T_Message, the
     * red dot shows, and a message already read on the phone is marked read (status 1) on the server.
     */
    @Test
    public void msgServiceStoresUnreadMessagesAndPushesBackTheReadOnes() throws Exception {
        final MainActivity main = loginToMain("nurse01", "123456");
        // MainActivity only requests the service. Robolectric does not create it, so the test
        // builds it from the same intent.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(MsgService.class.getName(), started.getComponent().getClassName());
        final View redDot = main.findViewById(R.id.iv_hint_red3);
        assertEquals(View.GONE, redDot.getVisibility());
        // Message 1 was read on this phone before; the server still has it unread.
        MsgDBServer.getInstance(main).insert(new Msg(1, 1, "老人生日提醒", "张桂兰老人将于3月15日过生日",
                0, 1, MsgData.STATUS_READ, null, "2024-03-10 08:00:00", MsgData.SYS_CLOUD));

        Robolectric.buildService(MsgService.class, started).create();
        // Lets the service's delayed work on the main looper run.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        waitFor("the red dot", new Callable<Boolean>() {
            public Boolean call() {
                return redDot.getVisibility() == View.VISIBLE;
            }
        });
        waitFor("message 1 read on the server", new Callable<Boolean>() {
            public Boolean call() {
                return status(1) == MsgData.STATUS_READ;
            }
        });
        // Message 2 came in unread and stays unread on the server and the phone. Only messages
        // read on the phone are pushed back.
        assertEquals(MsgData.STATUS_UNREAD, status(2));
        Msg stored = MsgDBServer.getInstance(main).query(2);
        assertNotNull(stored);
        assertEquals(MsgData.STATUS_UNREAD, stored.getStatus());
        // Two rows: the one inserted above and the fetched one, with no duplicate for id 1.
        assertEquals(2, MsgDBServer.getInstance(main).queryAll().size());
    }

    /**
     * Returns a message's status from the server table. The test fails if no message has that id.
     */
    private int status(int messageId) {
        List<JsonObject> messages = server.rows("messages");
        for (JsonObject m : messages) {
            if (m.get("id").getAsInt() == messageId) {
                return m.get("status").getAsInt();
            }
        }
        throw new AssertionError("no message " + messageId);
    }

    /**
     * The main screen recreated (e.g. after a configuration change) after a visit to the hint tab
     * restores its work tab without crashing, and nothing else: no stale work tab, no hint pages.
     */
    @Test
    public void recreatedMainScreenShowsTheWorkTabAgain() throws Exception {
        ActivityController<MainActivity> controller = loginToMainController("nurse01", "123456");
        waitForAdPages(controller.get(), 2);
        // Visiting the hint tab and coming back leaves fragments that recreation must not bring
        // back.
        tap(controller.get(), R.id.btn_hint);
        shadowOf(Looper.getMainLooper()).idle();
        tap(controller.get(), R.id.btn_work);
        controller.recreate();
        MainActivity again = controller.get();
        waitForAdPages(again, 2);
        Fragment shown = again.getSupportFragmentManager().findFragmentById(R.id.rl_content);
        assertTrue(shown instanceof WorkFrg);
        assertEquals(shown, again.getSupportFragmentManager().findFragmentByTag("WORK_TAG"));
        int fragments = 0;
        for (Fragment f : again.getSupportFragmentManager().getFragments()) {
            fragments += f == null ? 0 : 1; // the list keeps empty slots
        }
        // Only WorkFrg survives the recreation.
        assertEquals(1, fragments);
    }
}
