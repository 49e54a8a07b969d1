/*
 * Shows a fetched web page inside a swipe-to-refresh layout, together with an ad view. A load
 * starts when the fragment becomes visible, from setUserVisibleHint or from onCreateView depending
 * on whether the view existed yet, or on a swipe. WrapLoadTask fetches the URL, and showWrap then
 * loads it into the WebView and requests an ad. The refresh ends when page progress passes 90,
 * when the URL is empty, when the user has left, or when there is no network. Links tapped in the
 * page never navigate the WebView; WrapWebViewClient hands them to other activities.
 */
package com.tallerel.TallerelMobile.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.BrowserActivity;
import com.tallerel.TallerelMobile.activity.MainActivity;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.activity.StoryViewActivity;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.database.ContentLoader;

public class WrapFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{

    private MainActivity activity = null;
    private WebView webView;
    private PublisherAdView adView;
    private SwipeRefreshLayout refreshLayout;
    private Resources resources;

    /**
     * True while a load started by a swipe is pending. The flag is passed to the fetch call and
     * cleared when the refresh ends.
     */
    private boolean loadRequested = false;
    /**
     * Holds the last status given to setRefreshing. onRefresh checks it together with
     * loadRequested to skip a swipe while a load is running.
     */
    private boolean refreshing = false;
    private boolean userVisible = false;
    private boolean viewReady = false;

    ////////////////////
    // Private Methods

    private void setRefreshing (boolean status)
    {
        if (status)
        {
            // For a load started by a swipe the layout already shows its spinner, so the spinner
            // is turned on here only for loads started by visibility.
            if (!loadRequested)
                refreshLayout.setRefreshing(true);
        }
        else
        {
            // Ending a refresh also clears the swipe flag, so the next swipe can start a new load.
            if (loadRequested) loadRequested = false;
            refreshLayout.setRefreshing(false);
        }

        refreshing = status;
    }

    private void loadContent()
    {
        if (AppUtils.isNetworkAvailable(activity))
        {
            setRefreshing(true);
            new WrapLoadTask().execute();
        }
        else
        {
            // When offline the refresh ends at once, which also clears the swipe flag, before the
            // error is shown.
            setRefreshing(false);
            AppUtils.showConnectionError(activity);
        }
    }

    ////////////////////////////////////
    // Implementations: Refresh Layout

    @Override
    public void onRefresh()
    {
        // A swipe during a running load is ignored, and its spinner is turned off later by
        // whichever path ends that load.
        if (!loadRequested && !refreshing)
        {
            loadRequested = true;
            loadContent();
        }
    }

    ////////////////////////////////
    // Implementations: Fragment

    @Override
    public void onCreate (Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        activity = (MainActivity)getActivity();
        resources = activity.getResources();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
    {
        View view = inflater.inflate(R.layout.thewrap, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.thewrap_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(activity.getResources().getIntArray(R.array.swiperefresh_scheme));
        webView = (WebView) view.findViewById(R.id.wrap_webview);
        webView.setWebChromeClient(new WrapChromeClient());
        webView.setWebViewClient(new WrapWebViewClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        adView = (PublisherAdView)view.findViewById(R.id.the_wrap_ad);
        // The ad view is shown from onAdLoaded() and hidden on failure, so a failed ad slot takes no space.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();

                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);

                adView.setVisibility(View.GONE);
            }
        });

        WebSettings setting = webView.getSettings();
        // Pages may use an application cache stored under the activity's cache directory and may
        // run JavaScript; text without a declared charset is read as UTF-8.
        setting.setAppCacheEnabled(true);
        setting.setAppCachePath(activity.getCacheDir().getAbsolutePath());
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setJavaScriptEnabled(true);

        /*
         * The fragment may have become visible before its view was created;
         * in that case the content is loaded here.
         */
        if (userVisible && !viewReady) loadContent();

        return view;
    }

    @Override
    public void setUserVisibleHint (boolean visible)
    {
        super.setUserVisibleHint(visible);
        // Hiding the fragment does nothing more than record the flag, so a running task or page
        // load carries on.
        userVisible = visible;

        if (visible)
        {
            // viewReady is set only here, so onCreateView starts a load only when visibility
            // arrived before the view existed.
            if (getView()!=null)
            {
                // Visible and view is ready
                viewReady = true;
                loadContent();
            }
            else
                // Visible but no view available
                viewReady = false;
        }
    }

    ///////////////////
    // Custom Classes

    private class WrapWebViewClient extends WebViewClient
    {

        /**
         * Returns true on every path, so the WebView never navigates by itself. Tallerel links with
         * an extracted id open StoryViewActivity, and other links open BrowserActivity. "null",
         * "about:blank", null and blank URLs open nothing.
         */
        private boolean handleUrl (String url)
        {
            if (url!=null)
            {
                // Trimming first lets URLs with surrounding spaces match the prefixes. The prefix
                // test is case-sensitive, so other spellings go to BrowserActivity.
                String trimmedUrl = url.trim();
                if (trimmedUrl.length()>0)
                {
                    String id;
                    if (trimmedUrl.startsWith("http://www.tallerel.com/")
                            || trimmedUrl.startsWith("https://www.tallerel.com/"))
                    {
                        id = AppUtils.extractId(trimmedUrl);
                        // When no id can be extracted from a Tallerel link, the link opens in
                        // BrowserActivity instead.
                        if (id.length()!=0)
                        {
                            Intent intent = new Intent(activity, StoryViewActivity.class);
                            // The viewer gets the extracted id under "id" along with the search
                            // category, instead of a list index.
                            intent.putExtra("catId", IdConstants.ID_SEARCH);
                            intent.putExtra("id", id);
                            startActivity(intent);
                            return true;
                        }
                        else
                        {
                            Intent intent = new Intent (activity, BrowserActivity.class);
                            intent.setData(Uri.parse(trimmedUrl));
                            startActivity(intent);
                        }
                    }
                    else if (trimmedUrl.equals("null") || trimmedUrl.equals("about:blank"))
                    {
                        return true;
                    }
                    else
                    {
                        // Any other non-blank URL, whatever its scheme, is parsed into the intent
                        // data for BrowserActivity.
                        Intent intent = new Intent (activity, BrowserActivity.class);
                        intent.setData(Uri.parse(trimmedUrl));
                        startActivity(intent);
                    }
                }
            }

            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
        {
            return super.shouldInterceptRequest(view, request);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // Both overloads reduce to handleUrl, so routing is the same on every API level; this
            // one takes the URL from the request object.
            return handleUrl(request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url)
        {
            return handleUrl(url);
        }

    }

    private class WrapChromeClient extends WebChromeClient
    {

        @Override
        public void onProgressChanged(WebView webView, int progress)
        {
            super.onProgressChanged(webView, progress);
            // Ends the refresh once progress passes 90, for example at 91 or 100 but not at 90;
            // later calls above 90 only repeat the same setRefreshing(false).
            if (progress>90) setRefreshing(false);
        }

    }

    private class WrapLoadTask extends AsyncTask<Void, Void, String>
    {

        @Override
        protected String doInBackground(Void... params)
        {
            return fetchWrapUrl(params);
        }

        @Override
        protected void onPostExecute(String url)
        {
            showWrap(url);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Runs on the main thread before each fetch, so every visible load and every accepted
            // swipe sends one screen view and one event.
            Tallerel.getTracker().sendScreenView("The wRap");
            Tallerel.getTracker().sendEvent("Reading", "Category Page", "The wRap", 0L);
        }

        protected String fetchWrapUrl (Void... params)
        {
            // loadRequested tells the fetch whether a swipe started this load, and it is read here
            // from the background thread.
            return ContentLoader.fetchTheWrapUrl(loadRequested);
        }

        protected void showWrap (String url)
        {
            // Without a page to load the refresh ends here; otherwise the progress callback ends it.
            if (!userVisible || url.length() == 0) setRefreshing(false);
            // If the user left in the meantime, neither the page nor the ad is loaded.
            if (userVisible)
            {
                if (url.length() > 0)
                {
                    webView.loadUrl(url);
                    // An ad is requested only after a page URL arrives, and each such load asks
                    // for a new ad.
                    adView.loadAd(new PublisherAdRequest.Builder().build());
                }
                else
                    AppUtils.showAlert(activity, resources.getString(R.string.error), resources.getString(R.string.error_loading_wrap));
            }
        }

    }

}
