/*
 * Shows one web page inside the app. onCreate wires a WebView into a pull-to-refresh layout, a
 * progress bar and a toolbar with back, forward and share actions, then loads the intent's data
 * URI if its scheme is http or https. The WebViewClient and WebChromeClient callbacks drive the
 * progress bar. backEnabled and forwardEnabled track whether history navigation is allowed and
 * pick the menu icons, and the menu handlers update them as the user steps through pages.
 * Lifecycle callbacks pass pause and resume to SessionTracker and to the WebView, and onStart
 * reports a screen view.
 */
package com.tallerel.TallerelMobile.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tracking.session.SessionTracker;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.database.AppUtils;

public class BrowserActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

  private static final String TAG = "BrowserActivity";

  private BrowserActivity activity;
  private SwipeRefreshLayout refreshLayout;
  private ProgressBar progressBar;
  private WebView webView;
  private MenuItem backItem;
  private MenuItem forwardItem;

  private Uri url;

  /**
   * Both flags start off: a link click turns back on, and the back and forward menu handlers then
   * keep the two in step with the WebView's history.
   */
  private boolean backEnabled = false;
  private boolean forwardEnabled = false;
  private boolean openedFromDeepLink = false;

  /**
   * Stores the flag and swaps the back icon. The null check covers calls made before
   * onCreateOptionsMenu has assigned backItem, such as a link click during the first load.
   */
  private void setBackEnabled(boolean value) {
    backEnabled = value;
    if (backItem != null) {
      backItem.setIcon(backEnabled ? R.drawable.ic_browser_back_on : R.drawable.ic_browser_back_off);
    }
  }

  private void setForwardEnabled(boolean value) {
    forwardEnabled = value;
    forwardItem.setIcon(forwardEnabled ? R.drawable.ic_browser_forward_on : R.drawable.ic_browser_forward_off);
  }

  /**
   * The swipe spinner is dismissed at once, and the reload's progress is shown by the page
   * progress bar instead.
   */
  @Override
  public void onRefresh() {
    refreshLayout.setRefreshing(false);
    webView.reload();
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    activity = this;

    setContentView(R.layout.browser);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    // A failure to install the toolbar is only logged, so getSupportActionBar may return null,
    // which is checked just below.
    try {
      setSupportActionBar(toolbar);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);
    }

    progressBar = (ProgressBar) findViewById(R.id.browserprogress);
    webView = (WebView) findViewById(R.id.browser);
    webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.browser_refresh);
    refreshLayout.setOnRefreshListener(this);

    refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swiperefresh_scheme));

    WebSettings webViewSettings = webView.getSettings();
    webViewSettings.setJavaScriptEnabled(true);
    webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    webViewSettings.setJavaScriptEnabled(true);
    webViewSettings.setAppCacheEnabled(true);
    webViewSettings.setDomStorageEnabled(true);
    webViewSettings.setBuiltInZoomControls(true);
    webViewSettings.setDisplayZoomControls(false);

    // The progress bar appears when a page starts and hides when it finishes or reports an error,
    // so a failed load does not leave it on screen.
    webView.setWebViewClient(new WebViewClient() {

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        progressBar.setVisibility(View.GONE);
      }

      // Any followed link marks back as available, because the page being left now sits behind the
      // new one in history.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        setBackEnabled(true);
        view.loadUrl(url);
        return false;
      }
    });

    // Progress values from 0 to 100 are copied straight into the progress bar.
    webView.setWebChromeClient(new WebChromeClient() {
      public void onProgressChanged(WebView view, int progress) {
        progressBar.setProgress(progress);
      }
    });

    openedFromDeepLink = getIntent().getBooleanExtra("fromDeepLink" , false);

    url = getIntent().getData();

    // Guards against both a missing URI and one whose text is the literal string null. Only http
    // and https URIs are loaded; any other scheme leaves the view blank.
    if (url != null && ! url.toString().equals("null")) {
      String urlString = url.toString();
      String scheme = url.getScheme();
      if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
        webView.loadUrl(urlString);
      }
    }
  }

  /**
   * Keeps the inflated back and forward items so that the two setters can change their icons
   * later.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.browser, menu);
    backItem = menu.findItem(R.id.action_browser_back);
    forwardItem = menu.findItem(R.id.action_browser_forward);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: // handle left icon click as back button
        onBackPressed();
        return true;
      // Going back makes forward available, and back is switched off once the WebView reports no
      // earlier entry. Taps while the flag is off are consumed without doing anything.
      case R.id.action_browser_back:
        if (backEnabled) {
          webView.goBack();
          setForwardEnabled(true);
          if (! webView.canGoBack()) {
            setBackEnabled(false);
          }
        }
        return true;
      // Mirrors the back case: stepping forward makes back available, and forward turns off when
      // no later entry remains.
      case R.id.action_browser_forward:
        if (forwardEnabled) {
          webView.goForward();
          setBackEnabled(true);
          if (! webView.canGoForward()) {
            setForwardEnabled(false);
          }
        }
        return true;
      case R.id.action_browser_share:
        // Shares the URL the activity was opened with, not the page shown now; without one there
        // is nothing to share.
        if (url != null) {
          AppUtils.shareText(activity, url.toString());
        }
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * The WebView is paused and resumed along with the activity; the null checks cover a view that
   * was never assigned.
   */
  @Override
  public void onPause() {
    super.onPause();
    SessionTracker.onPause();

    if (webView != null) {
      webView.onPause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    SessionTracker.onResume();

    if (webView != null) {
      webView.onResume();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Report the screen view to analytics
    Tallerel.getTracker().sendScreenView("Web view");
  }

  @Override
  protected void onStop() {
    super.onStop();
  }
}
