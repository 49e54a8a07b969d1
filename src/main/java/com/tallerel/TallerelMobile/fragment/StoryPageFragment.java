/*
 * Shows one story inside a pager page: the header views are filled from the Article passed as the
 * "story" argument, and the body is rendered into a WebView from an HTML template whose
 * placeholders are filled from that article. Loading starts when the page is both created and
 * visible, through either onCreateView or setUserVisibleHint, and then goes to loadContent. For
 * TALLEREL stories that means a background fetch, or the database copy when offline; X stories
 * render the article they already hold. Pull-to-refresh runs through onRefresh, guarded by the
 * loading flag. Failures post message 1 (connection) or 2 (story error) to a handler whose
 * callback shows the dialog on the main thread.
 */
package com.tallerel.TallerelMobile.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.BrowserActivity;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.activity.StoryViewActivity;
import com.tallerel.TallerelMobile.database.AdHandler;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.ContentLoader;
import com.tallerel.TallerelMobile.database.GmStrings;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.model.Article;
import com.tallerel.TallerelMobile.types.EngagementType;
import com.tallerel.TallerelMobile.types.ItemType;

public class StoryPageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    
    private static final String logTag = "m";
    
    private StoryViewActivity activity;
    
    private Handler handler;
    /**
     * Raw HTML template for STORY items, read once in onCreate; buildHtml fills a copy, so the
     * placeholders stay here for each later render.
     */
    private String template;
    
    private SwipeRefreshLayout swipeLayout;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView, excerptView, authorName, dateView;
    private LinearLayout adBox;
    private View publisherBox, sponsorBox;
    private SimpleDraweeView featuredImage, authorImage, campaignLogo;
    private ImageView brandLogo;
    private TextView campaignCallout;
    
    private StoryChromeClient chromeClient;
    private StoryWebViewClient webViewClient;
    
    private Article story;
    /**
     * started is true between onStart and onStop and also follows the visibility hint; pendingLoad
     * stays true while a visible hint arrived before a story was set; loading is true only while a
     * pull-to-refresh is in progress.
     */
    private boolean started = false, pendingLoad = true, loading = false;
    /**
     * Non-null while a fullscreen video view is attached to the decor view; StoryChromeClient uses
     * it to refuse a second fullscreen request.
     */
    private View customView = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The host must be a StoryViewActivity, otherwise this cast throws ClassCastException.
        activity = (StoryViewActivity) getActivity();
        
        template = AppUtils.getTemplate(activity, ItemType.STORY);
        
        chromeClient = new StoryChromeClient();
        webViewClient = new StoryWebViewClient();
        
        // Created in onCreate on the main thread, so posted messages are handled there: what 1
        // shows the connection error and what 2 shows the story-loading alert.
        handler = new Handler(new StoryMessageCallback());
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.storyviewfragment, container, false);
        
        featuredImage = (SimpleDraweeView) v.findViewById(R.id.svf_image);
        titleView = (TextView) v.findViewById(R.id.svf_title);
        excerptView = (TextView) v.findViewById(R.id.svf_excerpt);
        publisherBox = v.findViewById(R.id.publisher_box);
        authorImage = (SimpleDraweeView) v.findViewById(R.id.svf_author_dp);
        authorName = (TextView) v.findViewById(R.id.svf_author);
        dateView = (TextView) v.findViewById(R.id.svf_date);
        progressBar = (ProgressBar) v.findViewById(R.id.svf_loading);
        adBox = (LinearLayout) v.findViewById(R.id.adbox);
        sponsorBox = v.findViewById(R.id.sponsorbox);
        brandLogo = (ImageView) v.findViewById(R.id.brandraplogo);
        campaignCallout = (TextView) v.findViewById(R.id.campaigncallout);
        campaignLogo = (SimpleDraweeView) v.findViewById(R.id.campaignlogo);
        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.svf_swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        
        swipeLayout.setColorSchemeColors(activity.getResources().getIntArray(R.array.swiperefresh_scheme));
        
        webView = (WebView) v.findViewById(R.id.webkit);
        
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(activity.getCacheDir().getAbsolutePath());
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        
        NestedScrollView nsv = (NestedScrollView) v.findViewById(R.id.svf_scrollview);
        // Parallax effect: the featured image moves at half the scroll speed
        nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Integer division happens before the float conversion: scrollY 9 gives 0, scrollY
                // 10 gives 5, and scrollY 301 gives 150.
                float translationY = scrollY < 10 ? 0 : scrollY / 2;
                featuredImage.setTranslationY(translationY);
            }
        });
        
        // The arguments must be non-null and hold the Article under "story"; this is the only
        // place where the story is set before a fetch replaces it.
        story = (Article) getArguments().getParcelable("story");
        
        if (story == null) {
            Log.e("TEST", "ERROR! story is null");
            // With no story the header stays empty and only the error alert is shown;
            // setUserVisibleHint will keep pendingLoad true.
            handler.sendEmptyMessage(2);
        } else {
            loadFeaturedImage();
            titleView.setText(AppUtils.fromHtml(story.getTitle()));
            
            // The text from getExcerpt fills the excerpt view, which stays in its layout state
            // when that text is null or empty.
            String highlightsText = story.getExcerpt();
            if (highlightsText != null && highlightsText.length() > 0) {
                excerptView.setVisibility(View.VISIBLE);
                excerptView.setText(AppUtils.fromHtml(highlightsText));
            }
            
            // onStart runs after onCreateView, so started is true here only when it was set
            // earlier, for example by setUserVisibleHint(true) while story was still null; that
            // deferred load is done now.
            if (started && pendingLoad) {
                loadContent();
            }
        }
        
        return v;
    }
    
    @Override
    public void onDestroy() {
        Log.e(logTag, "onDestroy");
        super.onDestroy();
        // The WebView is detached from both clients before destroy, and the field is nulled so the
        // null checks in the other callbacks skip it.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }
    
    @Override
    public void onPause() {
        Log.e(logTag, "onPause");
        super.onPause();
        if (webView != null) {
            // Forwards the pause to the WebView, which pauses its own processing, such as
            // JavaScript timers and media, while the fragment is not in the foreground.
            webView.onPause();
        }
    }
    
    @Override
    public void onResume() {
        Log.e(logTag, "onResume");
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Log.e(logTag, "onStart");
        started = true;
    }
    
    @Override
    public void onStop() {
        super.onStop();
        Log.e(logTag, "onStop");
        started = false;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // started also mirrors visibility, so a page kept alive off screen by the pager does not
        // count as started.
        started = isVisibleToUser;
        if (isVisibleToUser) {
            // With no story yet, the load waits for onCreateView; otherwise content is loaded
            // again each time the page becomes visible.
            pendingLoad = story == null;
            if (!pendingLoad) {
                loadContent();
            }
        } else {
            if (webView != null) {
                // Blanks and hides the WebView and shows the spinner while the page is off screen,
                // so the next visible load starts from the spinner instead of stale content.
                webView.loadUrl("");
                webView.setVisibility(View.GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void loadContent() {
        try {
            // Hands this page's views to the activity before calling reapplyFontSize; this runs on
            // every load, including repeated ones.
            activity.bindViews(webView, titleView, excerptView, authorName, dateView);
            activity.reapplyFontSize();
            Log.e("TEST", "loading TITLE[" + story.getTitle() + "]");
            // TALLEREL stories are fetched by id with the progress-bar path (fromNetwork false). X
            // stories are rendered straight from the article already held. For any other type,
            // neither branch runs.
            switch (story.getType()) {
                case TALLEREL:
                    loadStory(story.getStoryId(), false);
                    break;
                case X:
                    finishLoad(false);
            }
        }
        
        catch(Exception exception) {
            exception.printStackTrace();
            // Ends like a failed render: the spinner goes and the error is shown.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            handler.sendEmptyMessage(2);
        }
    }
    
    /**
     * fromNetwork is true for pull-to-refresh, where the swipe spinner is stopped and loading is
     * cleared. When false, the progress bar is hidden instead. Offline, the initial load falls
     * back to the database copy, which is used only if its getFullText body is non-empty.
     */
    private void loadStory(String id, boolean fromNetwork) {
        if (AppUtils.isNetworkAvailable(activity)) {
            new StoryLoadTask(id, fromNetwork).execute(new Void[0]);
        } else {
            if (fromNetwork) {
                loading = false;
                swipeLayout.setRefreshing(false);
            } else {
                progressBar.setVisibility(View.GONE);
                
                // The cached copy replaces story only when its body is non-empty; otherwise the
                // header from the argument stays and nothing is rendered.
                Article dbStory = Tallerel.getDatabaseHandler().getStory(id);
                
                if (dbStory != null && dbStory.getFullText() != null && dbStory.getFullText().length() > 0) {
                    story = dbStory;
                    renderStory();
                }
            }
            
            // The connection error is posted in both offline branches, even after the cached copy
            // was rendered.
            Log.e("TEST", "ERROR! not connected to internet");
            handler.sendEmptyMessage(1);
        }
    }
    
    /**
     * Reached for X stories from loadContent with fromNetwork false. It calls
     * GmStrings.launchShare with EngagementType.READ before rendering, as StoryLoadTask does only
     * on an initial, non-refresh load.
     */
    private void finishLoad(boolean fromNetwork) {
        if (fromNetwork) {
            swipeLayout.setRefreshing(false);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        
        GmStrings.launchShare(activity, EngagementType.READ, story.getStoryId(), story.getCategoryList(), story.getArticleUrl());
        
        renderStory();
    }
    
    private void loadFeaturedImage() {
        if (story != null) {
            String url = story.getImageUrl();
            // A null or blank image URL leaves the featured image in its layout state.
            if (url != null && url.trim().length() > 0) {
                featuredImage.setImageURI(Uri.parse(url));
            }
        }
    }
    
    private void showSponsor() {
        if (story != null && story.isSponsored()) {
            String url = story.getCampaignImageUrl();
            // A sponsored story must have a non-null campaign image URL; an empty one leaves the
            // sponsor box in its layout state.
            if (url.length() > 0) {
                sponsorBox.setVisibility(View.VISIBLE);
                campaignCallout.setText(story.getCampaignCallout());
                campaignLogo.setImageURI(Uri.parse(url));
            }
        }
    }
    
    /**
     * Fills the header from story, chooses between the ad and no ad, then loads the filled
     * template into the WebView. Every failure path hides the progress bar, logs a message and
     * posts message 2.
     */
    private void renderStory() {
        String msg;
        
        if (story != null) {
            Tallerel.getTracker().sendScreenView(story.getTitle());
            String source = story.getFeaturedMarkup();
            String imagepost = story.getFullText();
            // Example: featured markup or body text containing "youtube.com/embed" hides the ad
            // box. Any other story gets the ad unit, using the activity's ad text.
            if ((source != null && source.length() > 0 && source.contains("youtube.com/embed")) || (imagepost != null && imagepost.contains("youtube.com/embed"))) {
                //GONE for video story
                if (adBox != null){
                    adBox.setVisibility(View.GONE);
                }
            } else {
                if (adBox != null) {
                    AdHandler.showAdByUnitId(activity, adBox, activity.getAdText());
                }
            }
            
            authorName.setText(story.getByline());
            // The brand logo is only ever switched to visible here.
            if(story.isBrandRap())
                brandLogo.setVisibility(View.VISIBLE);
            showSponsor();
            
            String authorPic = story.getAuthorPic();
            if (authorPic != null && authorPic.length() > 0) {
                authorImage.setImageURI(Uri.parse(authorPic));
            } else {
                authorImage.setVisibility(View.GONE);
            }
            
            // An empty formatted date leaves dateView with whatever text it already had.
            String publishDate = AppUtils.formatStoryDate(story, "h:mm a, MMMM dd, yyyy");
            if (publishDate.length() > 0) {
                dateView.setText(publishDate);
            }
            publisherBox.setVisibility(View.VISIBLE);
            
            // This local template shadows the field; it holds the filled HTML from buildHtml.
            String url, template;
            // getArticleUrl is the base URL for the WebView, so a blank value stops the render.
            if ((url = story.getArticleUrl()) == null || url.trim().length() == 0) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                msg = "ERROR! url is null";
            } else {
                Tallerel.getTracker().sendScreenView("Story Page");
                if ((template = buildHtml()).length() == 0) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    msg = "ERROR! template is null";
                } else {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (webView != null) {
                        webView.setVisibility(View.VISIBLE);
                        // Uses the article URL as the base, so relative links and resources in the
                        // template resolve against the article's address; no history URL is given.
                        webView.loadDataWithBaseURL(url, template, "text/html", "UTF-8", null);
                    }
                    // Returning here skips the shared log-and-alert tail, which is reached only on
                    // the failure paths.
                    return;
                }
            }
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            msg = "ERROR! render story is null";
        }
        
        Log.e("TEST", msg);
        handler.sendEmptyMessage(2);
    }
    
    @Override
    public void onRefresh() {
        // Refresh runs only when no refresh is in progress and a story exists; otherwise the swipe
        // spinner is stopped at once.
        if (!loading && story != null) {
            loading = true;
            
            switch (story.getType()) {
                case TALLEREL:
                    loadStory(story.getStoryId(), true);
                    break;
                case X:
                    if (AppUtils.isNetworkAvailable(activity)) {
                        // X stories refresh through StoryUrlLoadTask, which always clears loading
                        // when it finishes.
                        new StoryUrlLoadTask(story.getStoryId()).execute(new Void[0]);
                    } else {
                        loading = false;
                        swipeLayout.setRefreshing(false);
                        handler.sendEmptyMessage(1);
                    }
                    break;
                default:
                    // Other story types have nothing to refresh, so the flag and spinner are reset
                    // immediately.
                    loading = false;
                    swipeLayout.setRefreshing(false);
                    break;
            }
        } else {
            swipeLayout.setRefreshing(false);
        }
    }
    
    // Fills the placeholders of the story HTML template
    private String buildHtml() {
        // Works on a local copy so the field keeps its placeholders; String.replace swaps every
        // occurrence of each placeholder.
        String template = this.template;
        String data;
        if (template == null || template.trim().length() == 0) {
            return "";
        } else {
            data = story.getFeaturedMarkup();
            template = template.replace("CODE HERE", "UA-00000000-0");
            
            // The literal text "null", in any letter case, counts as no featured markup, the same
            // as a null value.
            if (data != null && !data.equalsIgnoreCase("null")) {
                template = template.replace("FEATURED-MARKUP-HERE", "<div id=\"featured_markup\">" + data + "<br /></div>");
            } else {
                template = template.replace("FEATURED-MARKUP-HERE", "");
            }
            
            // renderStory calls this only after checking that getArticleUrl is non-blank, so the
            // replacement here is never null on that path.
            template = template.replace("URL HERE", story.getArticleUrl());
            template = template.replace("BODY HERE", story.getFullText() == null ? "" : story.getFullText());
            // Concatenating with an empty string turns a null story id into the text "null" instead
            // of throwing.
            template = template.replace("ID HERE", "" + story.getStoryId());
            
            // Each sponsor part is added only when its field is non-empty. The getCampaignImageUrl,
            // getSponsorshipText and getCampaignUrl values must be non-null here.
            if (story.isSponsored()) {
                StringBuilder sb;
                sb = new StringBuilder();
                sb.append("<br /><div id=\"sponsor\">");
                sb.append(story.getCampaignImageUrl().length() > 0 ? "<div id=\"sponsor-image\"><img src=\"" + story.getCampaignImageUrl() + "\" /></div>" : "");
                sb.append(story.getSponsorshipText().length() > 0 ? "<div id=\"sponsor-text\">" + story.getSponsorshipText() + "</div>" : "");
                sb.append(story.getCampaignUrl().length() > 0 ? "<div id=\"sponsor-url\"><a href=\"" + story.getCampaignUrl() + "\">" + story.getCampaignUrlLinkname() + "</a></div>" : "");
                sb.append("</div>");
                data = sb.toString();
                
                template = template.replace("SPONSOR-HERE", data);
            } else {
                template = template.replace("SPONSOR-HERE", "");
            }
            
            // The app-component script and stylesheet go in only when the filled template contains
            // "data-" anywhere. This is checked after the body and sponsor are inserted, so an
            // attribute such as data-id in the body is enough. Otherwise both placeholders are
            // emptied.
            String js = "<script type=\"text/javascript\" src=\"https://assets.news.example/doc/app-components.min.js\"></script>";
            if (template.contains("data-")) {
                data = "<link type=\"text/css\" href=\"https://assets.news.example/doc/app-components.css\" rel=\"stylesheet\" />";
                template = template.replace("APPCOMP-CSS-HERE", data);
            } else {
                js = "";
                template = template.replace("APPCOMP-CSS-HERE", "");
            }
            template = template.replace("APPCOMP-JS-HERE", js);
            return template;
        }
    }

    private class StoryWebViewClient extends WebViewClient {
        
        /**
         * Routes every link the WebView would open, in this order: googleads URLs go to an
         * external ACTION_VIEW, and loading is stopped; youtube.com or youtu.be go to ACTION_VIEW;
         * site URLs open in this app by id when extractId finds one, otherwise in BrowserActivity;
         * anything else except "null" and "about:blank" goes to BrowserActivity. Null or blank
         * URLs are ignored. A googleads URL that also mentions youtube.com takes the first branch.
         */
        private void handleUrl(WebView view, String _url) {
            if (_url == null) {
                return;
            }
            
            String url = _url.trim();
            
            if (url.length() <= 0) {
                return;
            }
            
            if (url.startsWith("http://googleads") || url.startsWith("https://googleads")) {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                Log.e("shouldoverrideUrl", "googleads");
                view.stopLoading();
            } else if (url.contains("youtube.com") || url.contains("youtu.be")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("http://www.news.example/") || url.startsWith("https://www.news.example/")) {
                String id = AppUtils.extractId(url);
                // extractId must return non-null; an empty id means the site URL is not a story,
                // so it opens in the in-app browser.
                if (id.length() != 0) {
                    activity.loadStory(id, IdConstants.ID_BOOKMARKS);
                    return;
                } else {
                    Intent intent = new Intent(activity, BrowserActivity.class);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            } else if (!url.equals("null") && !url.equals("about:blank")) {
                Intent intent = new Intent(activity, BrowserActivity.class);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }
        
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            // Returning true means the WebView never navigates by itself. This overload is used on
            // Lollipop and later, and the String overload below covers older releases.
            handleUrl(webView, String.valueOf(request.getUrl()));
            return true;
        }
        
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            handleUrl(view, url);
            return true;
        }
    }
    
    private class StoryChromeClient extends WebChromeClient {
        
        private int savedOrientation;
        private CustomViewCallback customViewCallback;
        private FullscreenContainer fullscreenContainer;
        
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one fullscreen view at a time: a second request is dismissed right away through
            // its own callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            
            // The current orientation is saved so onHideCustomView can restore it after forcing
            // sensor landscape for the video.
            savedOrientation = activity.getRequestedOrientation();
            FrameLayout decorView2 = (FrameLayout) activity.getWindow().getDecorView();
            fullscreenContainer = new FullscreenContainer(activity);
            fullscreenContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
            decorView2.addView(fullscreenContainer, ViewGroup.LayoutParams.MATCH_PARENT);
            customView = view;
            customViewCallback = callback;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        
        @Override
        public void onHideCustomView() {
            // Ignores hide calls when nothing is shown. Otherwise it undoes onShowCustomView in
            // reverse: it removes the container, clears the state, notifies WebView and restores
            // the orientation.
            if (customView == null) {
                return;
            }
            
            FrameLayout decorView2 = (FrameLayout) activity.getWindow().getDecorView();
            decorView2.removeView(fullscreenContainer);
            fullscreenContainer = null;
            customView = null;
            customViewCallback.onCustomViewHidden();
            activity.setRequestedOrientation(savedOrientation);
        }

        /**
         * A black full-window layer that holds the video view in the decor view.
         */
        private class FullscreenContainer extends FrameLayout {

            public FullscreenContainer(Context context) {
                super(context);
                setBackgroundColor(context.getResources().getColor(android.R.color.black));
            }
            
            @Override
            public boolean onTouchEvent(MotionEvent evt) {
                // Consumes every touch that reaches the container itself, so touches do not fall
                // through to the story views beneath it.
                return true;
            }
        }
    }
    
    /**
     * Fetches a story by id. Only a result with a non-blank getFullText body replaces the current
     * story; any other result keeps the current story and posts message 2.
     */
    private class StoryLoadTask extends AsyncTask {
        
        private String storyId = "";
        private boolean fromNetworkFlag = false;
        
        public StoryLoadTask(String id, boolean fromNetworkFlag) {
            // The id must be non-null. An empty id leaves storyId empty, so fetchStory returns null
            // and the error is shown.
            if (id.length() > 0) {
                storyId = id;
            }
            this.fromNetworkFlag = fromNetworkFlag;
        }
        
        @Override
        protected void onPreExecute() {
            Tallerel.getTracker().startTiming("Story Page");
        }
        
        protected Article fetchStory(Void... unused) {
            if (storyId.length() > 0) {
                return ContentLoader.fetchStory(storyId);
            }
            return null;
        }
        
        protected void onStoryFetched(Article story) {
            super.onPostExecute(StoryPageFragment.this.story);
            
            // Mirrors loadStory: a refresh stops the swipe spinner and clears loading, while an
            // initial load hides the progress bar.
            if (fromNetworkFlag) {
                loading = false;
                swipeLayout.setRefreshing(false);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            
            if (story != null && story.getFullText() != null && story.getFullText().trim().length() != 0) {
                StoryPageFragment.this.story = story;
                // The fetched article replaces the argument copy before the font size is applied
                // and the story is rendered again.
                StoryPageFragment.this.activity.applyFontSize(StoryPageFragment.this.story);
                
                // The READ engagement is sent only on the initial load, not when the user
                // refreshes.
                if (!fromNetworkFlag) {
                    GmStrings.launchShare(activity, EngagementType.READ, StoryPageFragment.this.story.getStoryId(), StoryPageFragment.this.story.getCategoryList(), StoryPageFragment.this.story.getArticleUrl());
                }
                
                renderStory();
            } else {
                handler.sendEmptyMessage(2);
            }
        }
        
        @Override
        protected Object doInBackground(Object[] unused) {
            // execute is always called with new Void[0], so the parameter array is a Void[] and
            // this cast holds.
            return fetchStory((Void[]) unused);
        }
        
        @Override
        protected void onPostExecute(Object story) {
            onStoryFetched((Article) story);
        }
    }
    
    /**
     * Refresh-only fetch for X stories, through ContentLoader.fetchStoryRefresh. It always clears
     * loading and the swipe spinner, and sends no engagement.
     */
    private class StoryUrlLoadTask extends AsyncTask {
        
        private String storyId = "";
        
        public StoryUrlLoadTask(String storyId) {
            // storyId must be non-null; an empty one keeps the default empty value, so fetchStory
            // returns null and message 2 is posted.
            if (storyId.length() > 0) {
                this.storyId = storyId;
            }
        }
        
        @Override
        protected void onPreExecute() {
            Tallerel.getTracker().startTiming("Story Page");
        }
        
        protected Article fetchStory(Void... unused) {
            if (storyId.length() > 0) {
                return ContentLoader.fetchStoryRefresh(true, storyId);
            }
            return null;
        }
        
        protected void onStoryFetched(Article story) {
            super.onPostExecute(StoryPageFragment.this.story);
            
            loading = false;
            swipeLayout.setRefreshing(false);
            
            if (story != null && story.getFullText() != null && story.getFullText().trim().length() != 0) {
                StoryPageFragment.this.story = story;
                StoryPageFragment.this.activity.applyFontSize(StoryPageFragment.this.story);
                renderStory();
            } else {
                handler.sendEmptyMessage(2);
            }
        }
        
        @Override
        protected Object doInBackground(Object[] object) {
            return fetchStory((Void[]) object);
        }
        
        @Override
        protected void onPostExecute(Object story) {
            onStoryFetched((Article) story);
        }
    }
    
    private class StoryMessageCallback implements Handler.Callback {
        
        @Override
        public boolean handleMessage(Message msg) {
            // Codes other than 1 and 2 are ignored. Returning true stops the Handler's own
            // handleMessage from also running.
            switch (msg.what) {
                case 1:
                    AppUtils.showConnectionError(activity);
                    break;
                case 2:
                    AppUtils.showAlert(activity, activity.getString(R.string.error), activity.getString(R.string.error_loading_story));
                    break;
            }
            return true;
        }
    }
}
