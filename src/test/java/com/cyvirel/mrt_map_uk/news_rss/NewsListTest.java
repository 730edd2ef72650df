/*
 * Robolectric tests open Main_NewsList from Home's tiles through FromHome and check what the user
 * sees: the action-bar title, the list rows, the navigation drawer, the article screen and the
 * saved keyword-set choice. The feeds come from a local NewsServer over HTTP. AsyncTasks are
 * queued on a PausedExecutorService, so each test decides when the background loads run: all at
 * once through FromHome.finishTasks, or one at a time with runNext. NewsCache keeps static state,
 * so it is reset before every test.
 */
package com.cyvirel.mrt_map_uk.news_rss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvirel.mrt_map_uk.AppUtils;
import com.cyvirel.mrt_map_uk.FromHome;
import com.cyvirel.mrt_map_uk.Home;
import com.cyvirel.mrt_map_uk.R;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.NewsServer;

/** Jobs 12-15: the news lists, started from Home's news tiles, against stubs/news. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
    /**
     * Static and started only while still null, so one server serves every test in this class.
     */
    private static NewsServer server;

    /**
     * Tasks submitted here wait in a queue and run only when a test calls runNext or hands the
     * executor to FromHome.finishTasks.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private Main_NewsList activity;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = NewsServer.start("stubs/news");
        }
        // Set before any activity opens, so the server address is already in place when the list
        // starts loading.
        System.setProperty("mrt_map_uk.news_url", server.feedsUrl());
        // From here on, every AsyncTask is queued on background instead of running on its own.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // NewsCache state is static and outlives a test, so both the cached news and currentType
        // are reset; otherwise an earlier test's items or set choice would leak into the next
        // test.
        NewsCache.clearNewsCache();
        NewsCache.currentType = -1;
    }

    /**
     * Opens the activity for the given Home tile, keeps it in activity, and then hands the paused
     * executor to FromHome.finishTasks, so callers see the state after the queued loads.
     */
    private ActivityController<Main_NewsList> openFromHome(int tile) {
        ActivityController<Main_NewsList> controller = FromHome.open(tile, Main_NewsList.class);
        activity = controller.get();
        FromHome.finishTasks(background);
        return controller;
    }

    private ListView list() {
        return activity.findViewById(R.id.listview);
    }

    /**
     * The drawer fragment's root view is cast directly to ListView, so this needs that fragment to
     * have a view by the time it is called.
     */
    private ListView drawer() {
        return (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /**
     * Collects one title per adapter row. If the list has no adapter yet, this throws instead of
     * returning an empty list.
     */
    private List<String> rowTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            titles.add(rowText(i, R.id.tv_title));
        }
        return titles;
    }

    /**
     * A null convertView makes the adapter inflate a fresh row, so no earlier row's state can leak
     * into the text read here.
     */
    private String rowText(int position, int id) {
        View row = list().getAdapter().getView(position, null, list());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theTrafficTileListsTheRememberedKeywordSetWithDatesThumbnailsAndColours() throws Exception {
        openFromHome(R.id.iv_news_traffic);

        // The title is the remembered set's keywords joined by spaces, and each row title is
        // prefixed with its position counted from 1.
        assertEquals("M25 traffic London traffic", title());
        assertEquals(List.of("(1)M25 closed after lorry fire near Junction 10",
                "(2)London traffic gridlocked as Tube strike shuts Underground",
                "(3)M25 overnight closures between Junctions 25 and 27 next week"), rowTitles());
        assertEquals("12/18", rowText(0, R.id.tv_date));

        // Rows alternate backgrounds: the second row is light blue and the first is white.
        View second = list().getAdapter().getView(1, null, list());
        assertEquals(Color.parseColor("#e3f2fd"), ((ColorDrawable) second.getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) list().getAdapter().getView(0, null, list()).getBackground()).getColor());
        View thumb = second.findViewById(R.id.iv_thumb);
        // Picasso loads thumbnails on its own threads, so this polls for up to 100 × 50 ms = 5 s
        // of real time and idles the main looper on each pass.
        for (int wait = 0; wait < 100 && thumb.getVisibility() != View.VISIBLE; wait++) {
            Thread.sleep(50);
            FromHome.idle();
        }
        assertEquals(View.VISIBLE, thumb.getVisibility());
        // The third item has no thumbnail, so its image view is hidden rather than left empty.
        assertEquals(View.GONE, list().getAdapter().getView(2, null, list()).findViewById(R.id.iv_thumb).getVisibility());

        // A row reused for an item without a thumbnail while its earlier load still runs.
        Picasso.with(activity).invalidate(((HashMap<String, String>) list().getAdapter().getItem(1)).get("news_thumb"));
        // Row 1's thumbnail was just dropped from the cache, so this new view starts a fresh load.
        // Rebinding the same view to row 2 must then keep the late image from appearing.
        View reused = list().getAdapter().getView(1, null, list());
        list().getAdapter().getView(2, reused, list());
        // Gives the late load up to 40 passes of 50 ms of real time plus 100 ms of looper time to
        // show up. The thumbnail view must stay GONE the whole time.
        for (int wait = 0; wait < 40 && reused.findViewById(R.id.iv_thumb).getVisibility() != View.VISIBLE; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.GONE, reused.findViewById(R.id.iv_thumb).getVisibility());
    }

    @Test
    public void theTravelTileLoadsItsRememberedSetFromBothEditions() {
        // Saving 1 under type7 before opening makes the travel tile show its second keyword set
        // instead of the first.
        AppUtils.savePreferenceInt(RuntimeEnvironment.getApplication(), "MRT_UKmap_type7", 1);
        openFromHome(R.id.tv_news);

        assertEquals("airport Gatwick", title());
        assertEquals(List.of("(1)Heathrow Airport queues as Border Force staff strike",
                "(2)Gatwick Airport runway reopens after drone sighting",
                "(3)Heathrow airport third runway plan gets go-ahead"), rowTitles());
    }

    @Test
    public void theDrawerTitlesTheMergedKeywordSets() {
        openFromHome(R.id.tv_news_traffic);

        // Each set stores its keywords with '+' for spaces and ';' between keywords. Its drawer
        // label is its number from 1 followed by its last keyword, for example "(1)London
        // traffic".
        assertArrayEquals(new String[] {"M25+traffic;London+traffic", "tube+strike;Underground", "rail+delays;Eurostar"},
                NewsCache.keywords);
        assertEquals("(1)London traffic", drawer().getAdapter().getItem(0));
        assertEquals("(3)Eurostar", drawer().getAdapter().getItem(2));
        // No set had been saved for this type, so the first set starts out checked.
        assertTrue(drawer().isItemChecked(0));

        // Once keywords is cleared, a blank local entry at index 1 must not replace that set:
        // loadKeywords for type 6 still gives "tube+strike" there.
        NewsCache.keywords = null;
        NewsCache.localKeywords = new String[] {"London+traffic", " ", "Eurostar"};
        assertEquals("tube+strike", NewsCache.loadKeywords(activity, 6)[1]);
    }

    @Test
    public void theListShowsOnlyAfterTheLastSearchOfTheSet() {
        // Nothing is run yet, so the traffic set's two searches are still queued.
        activity = FromHome.open(R.id.tv_news_traffic, Main_NewsList.class).get();

        // After the first search alone the list still has no adapter. The adapter is set only
        // after the second and last search.
        assertTrue(background.runNext());
        FromHome.idle();
        assertNull(list().getAdapter());
        assertTrue(background.runNext());
        FromHome.idle();
        assertFalse(background.hasQueuedTasks());
        assertEquals(3, list().getAdapter().getCount());
    }

    @Test
    public void anotherKeywordSetReloadsTheListAndIsRememberedForItsType() {
        ActivityController<Main_NewsList> controller = openFromHome(R.id.iv_news_traffic);

        // Picks the third set in the drawer; the tasks it queues run in the next step.
        drawer().performItemClick(null, 2, 2);
        FromHome.finishTasks(background);

        assertEquals("rail delays Eurostar", title());
        assertEquals(List.of("(1)Southern Rail cancellations as driver shortage bites",
                "(2)Rail delays after signal failure at Clapham Junction"), rowTitles());
        // The choice is saved when the activity pauses, and only under this tile's type: type6
        // becomes 2 while type7 stays unset at -1.
        controller.pause();
        assertEquals(2, AppUtils.readPreferenceInt(activity, "MRT_UKmap_type6", -1));
        assertEquals(-1, AppUtils.readPreferenceInt(activity, "MRT_UKmap_type7", -1));
    }

    @Test
    public void anotherSetChosenWhileALoadRunsListsOnlyItsOwnNews() {
        activity = FromHome.open(R.id.tv_news_traffic, Main_NewsList.class).get();
        // Cancels the latest dialog while the first set's searches are still queued. The next step
        // then picks another set before those searches run.
        ShadowDialog.getLatestDialog().cancel();

        drawer().performItemClick(null, 2, 2);
        FromHome.finishTasks(background);

        // Even though the earlier set's queued searches also run, only the third set's items are
        // listed.
        assertEquals(List.of("(1)Southern Rail cancellations as driver shortage bites",
                "(2)Rail delays after signal failure at Clapham Junction"), rowTitles());
    }

    @Test
    public void anUndatedItemIsListedLastAndOpens() {
        openFromHome(R.id.iv_news_traffic);
        drawer().performItemClick(null, 1, 1);
        FromHome.finishTasks(background);

        // The tube set has four items. The one with no publication date sorts last and shows an
        // empty date.
        assertEquals(4, list().getAdapter().getCount());
        assertEquals("(4)Tube strike ballot opens for Northern line drivers", rowText(3, R.id.tv_title));
        assertEquals("", rowText(3, R.id.tv_date));
        list().performItemClick(null, 3, 3);
        // The list starts the article through an intent, and the article screen built from that
        // intent loads the item's link in its WebView.
        NewsContentActivity article = Robolectric.buildActivity(NewsContentActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("https://example.org/transport/northern-line-strike-ballot",
                shadowOf((WebView) article.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void aTappedItemOpensItsArticleToShareOrBrowse() {
        openFromHome(R.id.tv_news_traffic);
        list().performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<NewsContentActivity> opened = Robolectric.buildActivity(NewsContentActivity.class, intent).setup();
        NewsContentActivity article = opened.get();

        assertEquals("M25 closed after lorry fire near Junction 10", article.getSupportActionBar().getTitle().toString());
        String address = "https://example.org/roads/m25-lorry-fire-junction-10";
        assertEquals(address, shadowOf((WebView) article.findViewById(R.id.webView1)).getLastLoadedUrl());
        // A full pause, stop, restart and resume cycle must leave the WebView showing.
        opened.pause().stop().restart().resume();
        assertEquals(View.VISIBLE, article.findViewById(R.id.webView1).getVisibility());

        // Share wraps an ACTION_SEND in a chooser, with the link as the text and the item title as
        // the subject.
        shadowOf(article).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(address, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("M25 closed after lorry fire near Junction 10", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // Leaving with back reports RESULT_OK and finishes the article screen.
        article.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(article).getResultCode());
        assertTrue(article.isFinishing());

        NewsContentActivity again = Robolectric.buildActivity(NewsContentActivity.class, intent).setup().get();
        // Opening the external browser starts ACTION_VIEW on the link and also finishes the
        // article screen.
        shadowOf(again).clickMenuItem(R.id.menu_external_browser);
        Intent browser = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(address, browser.getDataString());
        assertTrue(again.isFinishing());

        // With the cache cleared, the same intent no longer finds its item, so the screen built
        // from it finishes during setup.
        NewsCache.clearNewsCache();
        assertTrue(Robolectric.buildActivity(NewsContentActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void backToHomeClearsTheCacheAndExitEndsTheProcess() {
        openFromHome(R.id.tv_news_traffic);
        // The back action starts Home, empties the news cache and finishes the list.
        shadowOf(activity).clickMenuItem(R.id.action_back);
        assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(NewsCache.getNewsMap());
        assertTrue(activity.isFinishing());

        openFromHome(R.id.tv_news);
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        // Exit asks for confirmation first. Only the positive button ends the process, and
        // ShadowProcess records that.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FromHome.idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void withoutANetworkTheListSaysSoAndLoadsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // With no active default network, the list shows the no-connection alert, queues no load
        // and sets no adapter.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        openFromHome(R.id.tv_news_traffic);

        assertEquals(activity.getString(R.string.no_internet_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(background.hasQueuedTasks());
        assertNull(list().getAdapter());

        // A key with no cached item behind it: choosing the external-browser menu item then starts
        // nothing.
        Intent intent = new Intent(app, NewsContentActivity.class).putExtra("key", 1L);
        NewsContentActivity article = Robolectric.buildActivity(NewsContentActivity.class, intent).setup().get();
        shadowOf(article).clickMenuItem(R.id.menu_external_browser);
        assertNull(shadowOf(article).getNextStartedActivity());
    }
}
