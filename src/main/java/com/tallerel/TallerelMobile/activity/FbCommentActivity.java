/*
 * Hosts a Facebook comments widget for one article. onCreate reads the articleUrl extra and
 * finishes at once if it is empty. loadComments then builds a small HTML page that loads the
 * Facebook JavaScript SDK and an fb-comments element pointing at that URL. When the SDK opens a
 * new window, CommentChromeClient creates a popup WebView stacked inside webViewFrame and hands it
 * back to the engine. CommentWebViewClient clears the loading state as pages finish; when the
 * popup reaches the plugin's close_popup reload page, it removes and destroys the popup and
 * rebuilds the comments page. popupWebView is the single popup slot shared by these callbacks.
 */
package com.tallerel.TallerelMobile.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tallerel.TallerelMobile.R;

public class FbCommentActivity extends AppCompatActivity {

  private static String TAG = "FbCommentActivity";

  private WebView webView;
  private WebView popupWebView;
  private FrameLayout webViewFrame;
  private ProgressBar progressBar;

  private String articleUrl;
  /**
   * True from onCreate until a page finishes or an SSL error arrives; setLoading keeps the
   * progress bar's visibility in step with it.
   */
  boolean loading;

  private void setLoading(boolean isloading) {
    loading = isloading;
    progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
  }

  /**
   * Rebuilds the whole comments page and installs fresh clients and settings each time. It runs on
   * creation and again after a popup closes with a reload.
   */
  private void loadComments() {
    webView.setWebViewClient(new FbCommentActivity.CommentWebViewClient());
    webView.setWebChromeClient(new FbCommentActivity.CommentChromeClient());

    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setAppCacheEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    // Allowing scripts to open windows, together with multiple-window support, is what routes the
    // SDK's new windows to onCreateWindow below.
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setSupportMultipleWindows(true);
    webView.getSettings().setSupportZoom(false);
    webView.getSettings().setBuiltInZoomControls(false);

    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    // The mixed-content mode and the third-party cookie setting are applied only on API 21 and
    // later, where these calls exist.
    if (Build.VERSION.SDK_INT >= 21) {
      webView.getSettings().setMixedContentMode(0);
      cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    // The article URL is HTML-escaped before being placed in the attribute
    String data = "<!DOCTYPE html><html><head></head><body> <div id=\"fb-root\"></div>" +
            "<script>(function (d, s, id){var js, fjs=d.getElementsByTagName(s)[0]; if (d.getElementById(id)) return; js=d.createElement(s); js.id=id; js.src='https://connect.facebook.net/en_US/sdk.js#xfbml=1&version=v2.11&appId=YOUR_FACEBOOK_APP_ID'; fjs.parentNode.insertBefore(js, fjs);}(document, 'script', 'facebook-jssdk'));</script> <div class=\"fb-comments\" data-href=\"" + TextUtils.htmlEncode(articleUrl) + "\" data-width=\"100%\" data-numposts=\"5\"></div></body></html>";

    // Loading the markup with an https base URL gives the inline page a web origin instead of an
    // empty one, and the same base is used on every reload.
    webView.loadDataWithBaseURL("https://www.newsportal.example", data, "text/html", "UTF-8", null);

    webView.setMinimumHeight(200);

  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fb_comment);

    Toolbar toolbar = (Toolbar) findViewById(R.id.comment_toolbar);
    webView = (WebView) findViewById(R.id.commentsView);

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    webView = (WebView) findViewById(R.id.commentsView);
    webViewFrame = (FrameLayout) findViewById(R.id.webview_frame);
    progressBar = (ProgressBar) findViewById(R.id.comment_progressBar);


    progressBar.setVisibility(View.VISIBLE);

    articleUrl = getIntent().getStringExtra("articleUrl");

    // Without an article URL there is nothing to show comments for, so a toast is displayed and
    // the activity finishes. The return keeps onCreate from going on to build the page.
    if (TextUtils.isEmpty(articleUrl)) {
      Toast.makeText(getApplicationContext(), "The URL should not be empty", Toast.LENGTH_LONG).show();
      finish();
      return;
    }
    setLoading(true);

    loadComments();
  }

  /**
   * The menu is inflated only if loading is already false when the menu is built. Returning true
   * still displays the menu, which is empty in the other case.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (!loading) {
      getMenuInflater().inflate(R.menu.fb_comments, menu);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        onBackPressed();
        return true;
      }
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private class CommentChromeClient extends WebChromeClient {

    @Override
    public void onCloseWindow(WebView window) {
      super.onCloseWindow(window);
    }

    /**
     * Console output from page scripts is logged under TAG, and returning true marks it handled.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
      Log.i(TAG, "onConsoleMessage: " + cm.message());
      return true;
    }

    /**
     * Stacks a full-size WebView over the comments inside webViewFrame, gives it the same kind of
     * clients, and passes it back through the WebViewTransport carried in resultMsg. sendToTarget
     * must follow setWebView, or the engine never receives the new window. Each call overwrites
     * popupWebView.
     */
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      popupWebView = new WebView(getApplicationContext());

      popupWebView.setVerticalScrollBarEnabled(false);
      popupWebView.setHorizontalScrollBarEnabled(false);
      popupWebView.setWebViewClient(new CommentWebViewClient());
      // Reusing this chrome client lets the popup open windows of its own, which land in the same
      // popupWebView field.
      popupWebView.setWebChromeClient(this);
      popupWebView.getSettings().setJavaScriptEnabled(true);
      popupWebView.getSettings().setDomStorageEnabled(true);
      popupWebView.getSettings().setSupportZoom(false);
      popupWebView.getSettings().setBuiltInZoomControls(false);
      popupWebView.getSettings().setSupportMultipleWindows(true);
      popupWebView.setLayoutParams(new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      webViewFrame.addView(popupWebView);

      WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
      transport.setWebView(popupWebView);
      resultMsg.sendToTarget();
      return true;
    }
  }

  private class CommentWebViewClient extends WebViewClient {

    /**
     * Every finished page, in either the main view or the popup, clears the loading state.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      String domain = Uri.parse(url).getHost();

      setLoading(false);

      // The close_popup page with reload signals that the popup is done. After 600 ms the popup is
      // detached and destroyed, and the comments page is rebuilt so it reflects the new state.
      if (url.contains("/plugins/close_popup.php?reload")) {
        Handler refreshHandler = new Handler();
        refreshHandler.postDelayed(new Runnable(){
          @Override
          public void run() {
            // The view is removed from the frame before it is destroyed, and the field is cleared
            // so later code sees that no popup is open.
            webViewFrame.removeView(popupWebView);
            if (popupWebView != null) {
              popupWebView.destroy();
              popupWebView = null;
            }
            loadComments();
          }
        }, 600);
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
    }

    /**
     * An SSL error only ends the loading state here.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      setLoading(false);
    }
    /**
     * Only navigations to the host m.facebook.com stay in the WebView, since returning false lets
     * it load. Any other host, including a URL with no host, is blocked by returning true.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      String domain = Uri.parse(url).getHost();
      if ("m.facebook.com".equals(domain)) {
        return false;
      }
      return true;
    }
  }
}
