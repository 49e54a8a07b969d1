/*
 * Shows one or more stories in a swipeable pager fragment, either from a list passed in the intent
 * or after fetching a single story by id on a background task. The pager and its pages call back
 * into the activity: showStory sets the story the menu acts on, applyFontSize swaps in its fully
 * loaded copy, and bindViews hands over the views whose text size the menu changes. The chosen
 * text size is kept in the app preferences and turned into a percentage through TEXT_ZOOM, so it
 * carries over to later stories.
 */
package com.tallerel.TallerelMobile.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.database.AppPrefs;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.ContentLoader;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.fragment.StoryPagerFragment;
import com.tallerel.TallerelMobile.model.Article;
import com.tallerel.TallerelMobile.types.TextSize;

/**
 * Shows stories in a pager. The intent gives a list ("catId", "index", "stories") or only a story
 * "id", which is fetched first. The menu adds the shown story to the favourites, shares it, opens
 * its comments, and changes the text size.
 */
public class StoryViewActivity extends AppCompatActivity {

    /**
     * Text zoom percentages indexed by the ordinal of the stored TextSize, so every TextSize value
     * needs an entry here.
     */
    private static final int[] TEXT_ZOOM = {100, 120, 140};

    private AppPrefs preferences;
    /**
     * The intent's ad text, or the default string when none is given; pages read it through
     * getAdText.
     */
    private String adText;
    /**
     * Null until the pager reports a story; while null, every menu item except Up falls through to
     * the default handling.
     */
    private Article currentStory;
    private View loadingView;

    private WebView boundWebView;
    /**
     * Start empty so reapplyFontSize changes no text views before a page has been bound.
     */
    private TextView[] boundTexts = new TextView[0];
    private float[] baseTextSizes = new float[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storyview);
        preferences = Tallerel.getAppPrefs();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadingView = findViewById(R.id.storyview_loading);

        // A missing extras bundle is replaced by an empty one so the lookups below return their
        // defaults.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        adText = extras.getString("ad", getString(R.string.ad_default));
        if (extras.containsKey("title")) {
            getSupportActionBar().setTitle(extras.getString("title"));
        }
        // After recreation the fragment manager restores the pager itself, so neither a new pager
        // nor a fetch is started.
        if (savedInstanceState != null) {
            return;
        }
        final long catId = extras.getLong("catId", 0L);
        String id = extras.getString("id", "");
        if (catId == IdConstants.ID_HOT && id.length() > 0) {
            // opened from its push notification, which the tap cancels without the delete intent
            Tallerel.getNotificationStore().markUnread(id);
        }
        // A bare id with no story list means the story must be fetched first; otherwise the list
        // is shown from "index", which is 0 when absent.
        if (id.length() > 0 && !extras.containsKey("stories")) {
            new FetchStoryTask(catId).execute(id);
        } else {
            showPager(catId, extras.getInt("index", 0), extras.getParcelableArray("stories"));
        }
    }

    private void showPager(long catId, int index, Parcelable[] stories) {
        Bundle args = new Bundle();
        args.putLong("catId", catId);
        args.putInt("index", index);
        args.putParcelableArray("stories", stories);
        StoryPagerFragment pager = new StoryPagerFragment();
        pager.setArguments(args);
        // State loss is allowed because this also runs from the fetch task's onPostExecute, which
        // may arrive after the activity's state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.storyview_container, pager).commitAllowingStateLoss();
    }

    /**
     * Fetches a story known only by its id, then shows it alone in the pager.
     */
    private class FetchStoryTask extends AsyncTask<String, Void, Article> {
        private final long catId;

        FetchStoryTask(long catId) {
            this.catId = catId;
        }

        @Override
        protected Article doInBackground(String... ids) {
            return ContentLoader.fetchStory(ids[0]);
        }

        @Override
        protected void onPostExecute(Article story) {
            // A result arriving after the activity began finishing is dropped instead of adding a
            // fragment.
            if (isFinishing()) {
                return;
            }
            if (story == null) {
                // A failed fetch hides the loading view and shows an error, leaving the screen
                // without a pager.
                showLoading(false);
                AppUtils.showAlert(StoryViewActivity.this, getString(R.string.error), getString(R.string.error_loading_story));
                return;
            }
            // The fetched story is the pager's only page, so its index is 0.
            showPager(catId, 0, new Parcelable[] {story});
        }
    }

    // Called by the pager and its pages -------------------------------------------------------

    public void showStory(Article story, long catId) {
        currentStory = story;
        // Invalidating makes the options menu be rebuilt for the newly shown story.
        invalidateOptionsMenu();
    }

    public void showLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public String getAdText() {
        return adText;
    }

    /**
     * Opens another story of the site by its id.
     */
    public void loadStory(String id, long catId) {
        // The new activity receives only an id and no story list, so its onCreate takes the fetch
        // path.
        Intent intent = new Intent(this, StoryViewActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("catId", catId);
        startActivity(intent);
    }

    /**
     * Keeps the shown page's views, with their own text sizes, for text-size changes.
     */
    public void bindViews(WebView webView, TextView title, TextView excerpt, TextView author, TextView date) {
        boundWebView = webView;
        // The order title, excerpt, author, date ties each view to its base size at the same
        // index; a null view gets base 0 and is skipped when sizes are applied.
        boundTexts = new TextView[] {title, excerpt, author, date};
        baseTextSizes = new float[boundTexts.length];
        for (int i = 0; i < boundTexts.length; i++) {
            // a page shown again is bound again: its base is the size it first had, kept in its tag
            if (boundTexts[i] != null && !(boundTexts[i].getTag() instanceof Float)) {
                boundTexts[i].setTag(boundTexts[i].getTextSize());
            }
            // Example: a title first bound at 48 px keeps tag 48; after a 140% zoom it measures
            // 67.2 px, but a rebind still reads 48 from the tag, so zooms never stack.
            baseTextSizes[i] = boundTexts[i] == null ? 0 : (Float) boundTexts[i].getTag();
        }
    }

    public void reapplyFontSize() {
        // The stored text size picks its percentage from TEXT_ZOOM; the web view takes that
        // percentage directly as its text zoom.
        int zoom = TEXT_ZOOM[preferences.getStoryZoomLevel().ordinal()];
        if (boundWebView != null) {
            boundWebView.getSettings().setTextZoom(zoom);
        }
        for (int i = 0; i < boundTexts.length; i++) {
            if (boundTexts[i] != null) {
                // Each text view is set in pixels from its own base size: a 48 px title at zoom
                // 120 becomes 48 × 120 / 100 = 57.6 px.
                boundTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSizes[i] * zoom / 100f);
            }
        }
    }

    /**
     * Applies the text size once a story is (re)loaded, if it is the one shown; its loaded copy,
     * with every field, is then the one the actions use.
     */
    public void applyFontSize(Article story) {
        // Only a loaded copy with the same story id as the shown one replaces it; a page loading
        // off screen leaves the shown story and the sizes untouched.
        if (story != null && currentStory != null && story.getStoryId().equals(currentStory.getStoryId())) {
            currentStory = story;
            reapplyFontSize();
        }
    }

    // Actions ---------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.story, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (currentStory == null) {
            return super.onOptionsItemSelected(item);
        }
        if (id == R.id.action_story_favorite) {
            // A false result from addFavorite is reported as the story already being a favourite.
            boolean added = Tallerel.getDatabaseHandler().addFavorite(currentStory);
            Toast.makeText(this, added ? R.string.story_addfave_success : R.string.story_addfave_exists, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.action_story_share) {
            // The share message is the title and the article URL joined by a space.
            AppUtils.showShareDialog(this, currentStory.getTitle() + " " + currentStory.getArticleUrl(),
                    currentStory.getStoryId(), "", currentStory.getCategoryList(), "");
        } else if (id == R.id.action_story_comments) {
            // The app's own comment screen gets the story id, URL and category list, while
            // FbCommentActivity below gets only the URL.
            Intent intent = new Intent(this, StoryCommentActivity.class);
            intent.putExtra("id", currentStory.getStoryId());
            intent.putExtra("articleUrl", currentStory.getArticleUrl());
            intent.putExtra("articleCats", currentStory.getCategoryList());
            startActivity(intent);
        } else if (id == R.id.action_story_fb_comments) {
            Intent intent = new Intent(this, FbCommentActivity.class);
            intent.putExtra("articleUrl", currentStory.getArticleUrl());
            startActivity(intent);
        } else if (id == R.id.action_story_textsize) {
            TextSize[] sizes = TextSize.values();
            // Steps to the next text size and wraps around: with three sizes, the last (ordinal 2)
            // goes back to the first (ordinal 0); the new size is stored before being applied to
            // the bound views.
            preferences.setStoryZoomLevel(sizes[(preferences.getStoryZoomLevel().ordinal() + 1) % sizes.length]);
            reapplyFontSize();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
