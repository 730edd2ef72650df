/*
 * Lists news items for one feed type, where each drawer entry holds a semicolon-separated keyword
 * string. loadNews starts one NewsFeedTask per keyword, and every task reports back through
 * NewsListHandler. When the completion message for the last index arrives, the handler dismisses
 * the progress dialog and builds the list from NewsCache. Fetched items live in the static
 * NewsCache, which is shared with NewsContentActivity. A tapped item's id is passed to that
 * activity, which looks it up again in the cache. The selected drawer index is restored in
 * onCreate and saved in onPause, under a preference key built from the feed type.
 */
package com.cyvirel.mrt_map_uk.news_rss;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cyvirel.mrt_map_uk.AppUtils;
import com.cyvirel.mrt_map_uk.Home;
import com.cyvirel.mrt_map_uk.NewsConstants;
import com.cyvirel.mrt_map_uk.R;
import com.cyvirel.mrt_map_uk.news.feed.NewsFeedTask;

public class Main_NewsList extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Holds the raw keyword string of the selected entry, for example "a;b"; loadNews derives both
     * the task count and newsCount from it.
     */
    private static String selectedKeywords = "";
    /**
     * Counts the semicolons in selectedKeywords. The handler compares each completion index against
     * this value to detect the last task.
     */
    private int newsCount = 0;
    private NewsListAdapter adapter;
    private NewsListHandler handler = new NewsListHandler();
    private ListView listView;
    private ProgressDialog progressDialog;

    /**
     * Holds one slot per running task, indexed like the keywords. The handler nulls a slot when
     * that task reports completion.
     */
    private NewsFeedTask[] loadTasks = null;
    private NavigationDrawerFragment navigationDrawer;
    /**
     * The feed type; 6 is used when the launching intent carries no "str_item_type" extra. It
     * selects which keywords NewsCache returns and is part of the preference key.
     */
    private int itemType = 6;

    private void setupAds() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearlayout_admob);
        AdView adView = (AdView) findViewById(R.id.adView);
        if (layout != null && adView != null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getString(R.string.test_device_id_mi_note3))
                    .addTestDevice(getString(R.string.test_device_id_samsung_note5))
                    .addTestDevice(getString(R.string.test_device_id_samsung_tab10_1))
                    .build();
            if (adRequest != null)
                adView.loadAd(adRequest);
        }
    }

    /**
     * Synchronized because drawer selection and onStart can both trigger a load.
     */
    private synchronized void loadNews(final boolean resync) {
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showMessageDialog(this, getString(R.string.no_internet_connection));

        } else if (progressDialog == null || !progressDialog.isShowing()) {
            // A resync drops the adapter and list reference and empties NewsCache, so showList
            // later builds a fresh adapter from the new data.
            if (resync) {
                releaseViews();
                NewsCache.clearNewsCache();
            }

            selectedKeywords = NewsCache.getSelectedKeyword(this, itemType);
            if (selectedKeywords != null && !selectedKeywords.isEmpty()) {
                // Counts semicolons by comparing lengths. For "a;b": 3 - 2 = 1, so newsCount is 1,
                // the split yields two tasks with indices 0 and 1, and index 1 matches.
                newsCount = selectedKeywords.length() - selectedKeywords.replace(";", "").length();
                String[] contentList = selectedKeywords.split(";");

                if (contentList != null && contentList.length > 0) {
                    // Tasks of an earlier load that still run are cancelled, so none reports into
                    // this one.
                    if (loadTasks != null) {
                        for (NewsFeedTask task : loadTasks) {
                            if (task != null)
                                task.cancel(true);
                        }
                    }
                    loadTasks = new NewsFeedTask[contentList.length];

                    for (int i = 0; i < contentList.length; i++) {
                        // Called on every pass, but after the first pass the dialog is already
                        // showing, so later calls only log.
                        showProgress();

                        // The task gets the shared handler and its index i, which comes back in
                        // msg.arg1 when it reports.
                        loadTasks[i] = new NewsFeedTask(handler, contentList[i], i);
                        loadTasks[i].execute();
                    }
                }
            }
        }
    }

    /**
     * While a drawer exists, back only toggles it open or closed. The activity finishes only when
     * there is no drawer.
     */
    private void handleBack() {
        if (navigationDrawer != null) {
            if (!navigationDrawer.isDrawerOpen())
                navigationDrawer.openDrawer();
            else
                navigationDrawer.closeDrawer();
        } else {
            releaseViews();
            finish();
        }
    }

    /**
     * Only drops the references. showList recreates the adapter when it finds this field null.
     */
    private void releaseViews() {
        if (adapter != null)
            adapter = null;

        if (listView != null)
            listView = null;
    }

    /**
     * Sets up the action bar. A title is written only once an adapter exists, so the call made
     * from onCreate sets only the up arrow.
     */
    private void updateTitle() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        if (adapter != null) {
            String cnt = "(" + adapter.getCount() + ")";
            // When NewsCache holds data for this type, the title is the keyword string with '+'
            // and ';' turned into spaces and trimmed, so "Tube+strike;London" becomes "Tube strike
            // London". Otherwise the title is the item count, such as "(12)".
            String title = NewsCache.currentType == itemType ?
                    NewsCache.getSelectedKeyword(this, itemType).replaceAll("\\+", " ").replaceAll("\\;", " ").trim() :
                    cnt;
            actionBar.setTitle(title);
        }
    }

    private synchronized void showList() {
        // Builds the list only after the progress dialog has been dismissed and nulled and the
        // cache has both items and a non-empty keyword. While a load is running, this call does
        // nothing.
        if (progressDialog == null &&
                NewsCache.getNewsMap() != null &&
                NewsCache.getSelectedKeyword(this, itemType) != null &&
                !NewsCache.getSelectedKeyword(this, itemType).isEmpty()) {
            listView = (ListView) findViewById(R.id.listview);
            if (adapter == null)
                adapter = new NewsListAdapter(this, NewsCache.getSelectedIndex());

            if (listView != null && adapter != null) {
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                updateTitle();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (NewsCache.getNewsMap() != null && adapter != null) {
                            Long newsId = adapter.getNewsIdAt(position);

                            // Ignores positions that have no valid id, so a null or non-positive
                            // id never opens the content screen.
                            if (newsId != null && newsId > 0)
                                openNewsContent(newsId);
                        }
                    }
                });
            }
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                // Both cancel and dismiss are called. Nulling the field afterwards is what lets
                // showList's progressDialog == null check pass.
                progressDialog.cancel();
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    private void showProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            Log.d("MRT_UK", "bypass show progess.");
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Reselecting the current entry or receiving a negative position does nothing. Any other
        // entry triggers a full reload that clears the cache.
        if (position >= 0 && NewsCache.getSelectedIndex() != position) {
            releaseViews();

            NewsCache.setSelectedIndex(position);

            loadNews(true);
        }
    }

    protected void openNewsContent(long id) {
        dismissProgress();

        Intent i = new Intent();
        Bundle extras = new Bundle();
        // NewsContentActivity reads this id back under the same "key" extra and looks it up in
        // NewsCache.getNewsMap().
        extras.putLong("key", id);
        i.putExtras(extras);
        i.setClass(this, NewsContentActivity.class);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_news);

        if (getIntent() != null && getIntent().getExtras() != null)
            itemType = getIntent().getExtras().getInt("str_item_type", 6);
        updateTitle();

        // Builds a per-type preference key, for example "MRT_UKmap_type6" for type 6. It is used
        // below and in onPause to remember the drawer index.
        NewsConstants.newsKey = "MRT_UKmap_type" + itemType;

        // The saved index must be in NewsCache before setUp, which receives it as the drawer's
        // initial selection.
        NewsCache.setSelectedIndex(AppUtils.readPreferenceInt(this, NewsConstants.newsKey, 0));

        navigationDrawer = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Set up the drawer.
        navigationDrawer.setUp(
                this, R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), itemType,
                NewsCache.getSelectedIndex(), true);

        setupAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_newslist, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Unlike the up arrow, this menu item clears the cached news and returns to Home
            // instead of only finishing.
            case R.id.action_back:
                releaseViews();
                NewsCache.clearNewsCache();

                Intent i = new Intent();
                i.setClass(this, Home.class);
                startActivity(i);
                finish();
                break;

            case R.id.menu_home:
                finish();
                break;

            case android.R.id.home:
                handleBack();
                break;

            case R.id.action_exit:
                AppUtils.showDialogWithOptions(this, true, true, getString(R.string.str_exit_message), true);
                break;

            case R.id.action_about:
                AppUtils.showAboutDialog(this);
                break;

            case R.id.action_moreapp:
                AppUtils.showMarketDialog(this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Drops any task messages still queued, so results that arrive while paused never reach
        // the handler.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        AppUtils.savePreferenceInt(this, NewsConstants.newsKey, NewsCache.getSelectedIndex());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reuses cached items when they belong to this feed type, for example when coming back
        // from NewsContentActivity. Otherwise it reloads from scratch.
        if (NewsCache.getNewsMap() != null && NewsCache.currentType == itemType)
            showList();
        else
            loadNews(true);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dismisses the dialog without cancel and nulls it, so the next loadNews is no longer
        // blocked by its showing check.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private class NewsListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after finish are dropped, so dialogs are never shown on a
            // closing activity.
            if (isFinishing()) {
                Log.e("MRT_UK", "bypass because this activity was finished.");
                return;
            }

            switch (msg.what) {
                // a loading task has finished
                case 7340801:
                    // arg1 carries the reporting task's index. Only the index equal to newsCount
                    // dismisses the dialog and shows the list; earlier completions only clear
                    // their slot.
                    if (msg.arg1 >= 0) {
                        if (loadTasks != null && loadTasks[msg.arg1] != null)
                            loadTasks[msg.arg1] = null;

                        if (newsCount == msg.arg1) {
                            dismissProgress();
                            showList();
                        }
                    }
                    break;

                // The remaining codes come from the tasks. They show or hide the progress dialog,
                // or display msg.obj as a dialog or a short toast; an obj that is null is skipped.
                case 9437237:
                    showProgress();
                    break;

                case 9437238:
                    dismissProgress();
                    break;

                case 152043537:
                    if (msg.obj != null) {
                        String message = (String) msg.obj;
                        AppUtils.showDialog(Main_NewsList.this, true, false, message);
                    }
                    break;

                case -1862270958:
                    if (msg.obj != null) {
                        String message = (String) msg.obj;
                        AppUtils.showShortToast(Main_NewsList.this, message);
                    }
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
