/*
 * Shows a single cached news article in a WebView. The article id arrives in the "key" extra and
 * is looked up in NewsCache's map, which supplies the "Title" and a URL-encoded "news_url". A
 * progress dialog covers the load and is dismissed by whichever comes first: the page finishing or
 * a 3-second timer. From the menu the URL can be shared as plain text or opened in an external
 * browser. onDestroy hides and destroys the WebView.
 */
package com.cyvirel.mrt_map_uk.news_rss;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cyvirel.mrt_map_uk.AppUtils;
import com.cyvirel.mrt_map_uk.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class NewsContentActivity extends AppCompatActivity {
    private WebView webView;
    private long newsKey;
    /**
     * Created by showProgress and nulled by dismissProgress, so the timer and onPageFinished can
     * both dismiss it without conflict.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the URL-decoded address, which is reused by the share and external-browser menu items.
     */
    private String newsUrl;
    private String title = "";
    private WebViewClient webViewClient;
    private final Handler handler = new Handler();

    /**
     * Reached from both the 3-second timer and onPageFinished; the null check makes the second
     * call do nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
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
    public void onBackPressed() {
        // Reports RESULT_OK to the caller before closing.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newscontent);

        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showMessageDialog(this, getString(R.string.no_internet_connection));
        } else {
            Bundle extras = getIntent().getExtras();
            // A missing id yields -1, which closes the screen right away.
            newsKey = extras.getLong("key", -1);

            if (newsKey < 0) {
                finish();
                return;
            }

            // The article must still be in NewsCache. Main_NewsList clears that cache on resync,
            // and an id that is no longer present, or a cache that is gone, closes this screen.
            HashMap<String, String> newsContent = NewsCache.getNewsMap() != null ? NewsCache.getNewsMap().get(newsKey) : null;
            if (newsContent == null) {
                finish();
                return;
            }

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            title = newsContent.get("Title");
            if (title != null && !title.isEmpty())
                actionBar.setTitle(title);

            newsUrl = newsContent.get("news_url");
            if (newsUrl == null || newsUrl.isEmpty()) {
                finish();
                return;
            }

            try {
                // Reverses URL encoding, for example turning "%2F" into "/". If UTF-8 is reported
                // as unsupported, the screen closes instead of loading.
                newsUrl = URLDecoder.decode(newsUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                finish();
                return;
            }

            webView = (WebView) findViewById(R.id.webView1);
            showProgress();
            // Sets an upper bound on the dialog, so a page that never finishes still releases the
            // screen after 3000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                }
            }, 3000);
            webViewClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    dismissProgress();
                }
            };
            webView.setWebViewClient(webViewClient);
            webView.getSettings().setJavaScriptEnabled(true);//Set webview to enable responding A JS
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(true);
            webView.loadUrl(newsUrl);

            // setup AdMob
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
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news_content, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Hides the WebView before destroying it and then drops the reference. A stop keeps it,
        // so the article is still there when the screen comes back.
        if (webView != null) {
            if (webViewClient != null) {
                webViewClient = null;
            }

            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_back:
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_share:
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");

                // The subject is the article title and the body is the decoded URL.
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, newsUrl);
                startActivity(Intent.createChooser(intent, "Share via"));
                break;

            case R.id.menu_external_browser:
                // Without a network no address was read, so there is nothing to open.
                if (newsUrl == null)
                    break;
                if (!(newsUrl.startsWith("http://") || newsUrl.startsWith("https://")))
                    newsUrl = "http://" + newsUrl;

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newsUrl)));
                finish();
                break;

            case R.id.action_moreapp:
                AppUtils.showMarketDialog(this);
                System.gc();
                break;

            case R.id.action_about:
                AppUtils.showAboutDialog(this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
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

        AppUtils.runGc();
    }
}
