/*
 * Home screen activity that sends taps on its icons and labels to MapMain, BitmapMapActivity or
 * Main_NewsList, hosts an ad banner, and ends the whole process on back or exit. onCreate sets up
 * the action bar and hands the banner view to an AdLoader once. goto_new_item builds one Intent
 * for the tapped view and starts it. A private Handler shows or hides a blocking progress dialog
 * and shows dialogs or toasts from messages, ignoring them once the activity is finishing, and
 * onPause drops any queued messages.
 */
package com.cyvirel.mrt_map_uk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.cyvirel.mrt_map_uk.ads.AdLoader;
import com.cyvirel.mrt_map_uk.map.BitmapMapActivity;
import com.cyvirel.mrt_map_uk.map.MapMain;
import com.cyvirel.mrt_map_uk.news_rss.Main_NewsList;

public class Home extends AppCompatActivity {

    /**
     * Built with the activity, so it is bound to the main thread's looper; onPause empties its
     * queue.
     */
    private MainHandler handler = new MainHandler();
    /**
     * Set only while a dialog exists; dismissProgress resets it to null, so the next showProgress
     * builds a fresh dialog.
     */
    private ProgressDialog progressDialog;
    private AdLoader adManager = null;
    private AdView adView = null;
    private LinearLayout adLayout = null;

    /**
     * Runs the garbage collector, finishes the activity and then kills the process; synchronized
     * on the activity, so two callers cannot run it at the same time.
     */
    private synchronized void exitApp() {
        AppUtils.runGc();

        finish();
        AppUtils.killProcess();
    }

    /**
     * Does nothing when no dialog exists; otherwise hides it if visible and always drops the
     * reference.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * If a dialog is already visible it returns, so repeated show messages leave a single dialog;
     * the new one cannot be cancelled by the user and stays until dismissProgress runs.
     */
    private void showProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            Log.d("MRT_UK", "bypass show progess.");
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.isIndeterminate();
        progressDialog.show();
    }

    /**
     * Click handler shared by the icon and the text view of each tile; both ids in a case pair
     * open the same screen.
     */
    public void goto_new_item(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_place:
            case R.id.tv_place: {
                // The map screen needs Google Play services, so without them a message dialog is
                // shown and nothing starts.
                if (!AppUtils.checkGooglePlayServices(this)) {
                    AppUtils.showMessageDialog(this, getString(R.string.googleplay_fail));
                    return;
                }
                intent.setClass(this, MapMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
                // Returns because this branch has already started its activity; the other branches
                // break to the shared start below.
                return;
            }

            case R.id.iv_map:
            case R.id.tv_map: {
                intent.setClass(this, BitmapMapActivity.class);
                break;
            }

            case R.id.iv_news_traffic:
            case R.id.tv_news_traffic: {
                // Main_NewsList receives 6 under "str_item_type" for this tile and 7 for the news
                // tile below.
                intent.putExtra("str_item_type", 6);
                intent.setClass(this, Main_NewsList.class);
                break;
            }

            case R.id.iv_news:
            case R.id.tv_news: {
                intent.putExtra("str_item_type", 7);
                intent.setClass(this, Main_NewsList.class);
                break;
            }
        }//switch
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes the activity; exitApp then also kills the process.
        super.onBackPressed();

        exitApp();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_home);
        final ActionBar bar = getSupportActionBar();
        bar.setDisplayShowTitleEnabled(true);
        bar.setTitle(R.string.app_name);

        // The fields start null, so on first creation this always finds the ad container and
        // banner and forces them visible and laid out again.
        if (adLayout == null) {
            adLayout = (LinearLayout) findViewById(R.id.linearlayout_admob);
            adLayout.setVisibility(View.VISIBLE);
            adLayout.requestLayout();
            adLayout.invalidate();

            adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            adView.requestLayout();
            adView.invalidate();
        }

        // The AdLoader is created at most once per activity instance and is handed the banner
        // view.
        if (adLayout != null && adView != null && adManager == null) {
            adManager = new AdLoader(this, adView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adManager != null) {
            adManager = null;
        }

        if (adView != null) {
            adView = null;
        }

        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Home button and action_back both exit the whole app, like action_exit.
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.action_back: {
                exitApp();
                break;
            }

            case R.id.action_moreapp: {
                AppUtils.showMarketDialog(this);
                System.gc();
                break;
            }

            case R.id.menu_about: {
                AppUtils.runGc();
                AppUtils.showAboutDialog(this);
                break;
            }

            case R.id.action_exit: {
                exitApp();
                break;
            }
        }

        // Returns the superclass result even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A null token matches everything, so every pending message and callback is removed and
        // none is handled after the activity leaves the foreground.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive after finish() are logged and dropped, so no dialog or toast
            // appears on a finishing activity.
            if (Home.this.isFinishing()) {
                Log.e("MRT_UK", "bypass because this activity was finished.");
            } else {
                switch (msg.what) {

                    case 9437237: {
                        showProgress();
                        break;
                    }

                    case 9437238: {
                        dismissProgress();
                        break;
                    }

                    case 152043537: {
                        // msg.obj must be a String: null is ignored, and any other type would
                        // throw ClassCastException at the cast.
                        if (msg.obj != null) {
                            String msgParm = (String) msg.obj;
                            AppUtils.showDialog(Home.this, true, false, msgParm);
                        }
                        break;
                    }

                    // Same String rule as above, shown as a short toast instead of a dialog.
                    case -1862270958: {
                        if (msg.obj != null) {
                            String msgParm = (String) msg.obj;
                            AppUtils.showShortToast(Home.this, msgParm);
                        }
                        break;
                    }

                    // Unknown codes go to the default Handler handling.
                    default: {
                        super.handleMessage(msg);
                        break;
                    }
                }
            }
        }
    }
}
