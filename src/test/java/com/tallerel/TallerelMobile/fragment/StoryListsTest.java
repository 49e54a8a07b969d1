/*
 * Drives the story-list screens under Robolectric: pager pages of MainActivity, drawer entries,
 * the wRap web page and BrowserActivity. Each MainActivity test builds a fresh activity through
 * openPage or openDrawerItem, and both store it in the main field that nextActivity reads. Row
 * counts come from the RecyclerView with id sectionlist. Taps are made by calling the fragment's
 * PositionCallback or OnItemClickListener directly or by clicking views. Each started Intent is
 * then checked for its target class, data and extras such as catId, stories, index and id.
 */
package com.tallerel.TallerelMobile.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallerel.TallerelMobile.AppTestCase;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.BrowserActivity;
import com.tallerel.TallerelMobile.activity.MainActivity;
import com.tallerel.TallerelMobile.activity.StoryViewActivity;
import com.tallerel.TallerelMobile.activity.SubmitActivity;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.adapter.BaseSectionAdapter;
import com.tallerel.TallerelMobile.adapter.PositionCallback;
import com.tallerel.TallerelMobile.database.ContentLoader;
import com.tallerel.TallerelMobile.database.DatabaseHandler;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.model.Article;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StoryListsTest extends AppTestCase {

    /**
     * Set by openPage and openDrawerItem to the activity they build. nextActivity reads it, so a
     * test must call one of those first. The browser test never sets it.
     */
    private MainActivity main;

    /**
     * Builds a new MainActivity and runs it through setup (create, start and resume) before
     * showing the page. It then returns whatever the adapter's getItem gives for the same index.
     * Callers call getView on that result, so it must be the fragment whose view is already on
     * screen.
     */
    private Fragment openPage(int page) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        main.showPage(page);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
    }

    /**
     * Every drawer row is cast to Bookmark and compared by title, and the loop has no break. Two
     * rows with the same title are both clicked, and if no title matches nothing is clicked and
     * the lookup below returns whatever already sits in main_container.
     */
    private Fragment openDrawerItem(String title) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (title.equals(((com.tallerel.TallerelMobile.model.Bookmark) drawer.getItemAtPosition(i)).getTitle())) {
                // The row view passed to the click is freshly built by the adapter, and the
                // position also serves as the item id.
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        // The click commits a fragment transaction that runs later, so pending transactions are
        // executed here or findFragmentById would not yet see the new fragment.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * getView is null until the fragment has a view, and then this throws NullPointerException
     * instead of returning null.
     */
    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.sectionlist);
    }

    /**
     * Gives 0 while no adapter is attached, so polling conditions can run safely before the list
     * has loaded.
     */
    private static int count(Fragment fragment) {
        RecyclerView list = list(fragment);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Robolectric's getNextStartedActivity takes the intent off the queue. Each call therefore
     * returns the next start not yet read, or null when none is left.
     */
    private Intent nextActivity() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void latestNewsPagesOnScrollAndOpensStoriesOrTheBrowser() {
        Fragment latest = openPage(1);
        // Page 1 is expected to show 10 rows at first. After scrolling to the last of them (index
        // 9) it should show 12, so reaching the end of the list must load a second batch of 2.
        runUntil("the first page", () -> count(latest) == 10);
        list(latest).smoothScrollToPosition(9);
        runUntil("the second page", () -> count(latest) == 12);

        ((PositionCallback) latest).onPositionChanged(11);
        // Position 11, the last row of the second batch, is expected to link out. The intent goes
        // to BrowserActivity with that row's link as data, and position 4 in the first batch does
        // the same.
        Intent browser = nextActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(Uri.parse("http://partner.example/reports/212"), browser.getData());
        ((PositionCallback) latest).onPositionChanged(4);
        assertEquals(Uri.parse("http://partner.example/reports/205"), nextActivity().getData());

        ((PositionCallback) latest).onPositionChanged(2);
        // Position 2 opens the reader instead. The intent carries the latest-news category as
        // catId, the whole list as the stories array and the tapped entry's place as index.
        Intent story = nextActivity();
        assertEquals(IdConstants.ID_LATEST_NEWS, story.getLongExtra("catId", 0));
        // A missing index extra gives -1, and then the array lookup throws instead of picking a
        // wrong story.
        Article opened = (Article) story.getParcelableArrayExtra("stories")[story.getIntExtra("index", -1)];
        assertEquals("203", opened.getStoryId());
    }

    @Test
    public void moodNavigatorShowsTheTopMoodAndTheDates() {
        Fragment mood = openPage(2);
        // The mood page is expected to hold 12 adapter rows: the meter at position 0 through a
        // footer at position 11.
        runUntil("the mood navigator", () -> count(mood) == 12);
        assertEquals("Most people feel HAPPY", ((TextView) mood.getView().findViewById(R.id.txtTopMoodToday)).getText().toString());
        RecyclerView list = list(mood);
        // Row 0 has a laid-out holder right after loading. The meter grid fills its 8 cells on its
        // own, which is why there is a second poll.
        GridView meter = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.moodmeterPanel);
        runUntil("the whole meter", () -> meter.getChildCount() == 8);
        assertEquals("61%", ((TextView) meter.getChildAt(0).findViewById(R.id.mnmoodPercent)).getText().toString());
        assertEquals("23%", ((TextView) meter.getChildAt(4).findViewById(R.id.mnmoodPercent)).getText().toString());
        // RecyclerView binds holders only for laid-out positions, so the footer is scrolled into
        // view and the poll waits until its holder exists.
        list.scrollToPosition(11);
        runUntil("the footer", () -> list.findViewHolderForAdapterPosition(11) != null);
        assertEquals("Mood votes from Dec 01, 2026 09:00 AM to Dec 15, 2026 09:30 PM",
                ((TextView) list.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.mood_duration)).getText().toString());

        ((PositionCallback) mood).onPositionChanged(0);
        // Tapping the meter row at position 0 still opens StoryViewActivity, tagged with the mood
        // navigator's category id.
        Intent story = nextActivity();
        assertEquals(StoryViewActivity.class.getName(), story.getComponent().getClassName());
        assertEquals(IdConstants.ID_MOOD_NAVIGATOR, story.getLongExtra("catId", 0));
    }

    @Test
    public void categoryFromTheDrawerListsItsStories() {
        // Called before openDrawerItem builds the activity. The rest of the test needs the drawer
        // to then offer an entry titled World.
        ContentLoader.syncUserItems(true, 5436);
        Fragment category = openDrawerItem("World");
        runUntil("the category", () -> count(category) == 8);
        ((BaseSectionAdapter.BaseViewHolder.OnItemClickListener) category).onItemClick(null, 1);
        // The listener is called with a null view, so it must work from the position alone.
        // Position 1 is expected to open BrowserActivity with that story's link.
        Intent browser = nextActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(Uri.parse("http://partner.example/reports/205"), browser.getData());
        ((BaseSectionAdapter.BaseViewHolder.OnItemClickListener) category).onItemClick(null, 2);
        Intent story = nextActivity();
        // The World entry is expected to carry category id 12, and the reader receives the drawer
        // title as its title extra.
        assertEquals(12, story.getLongExtra("catId", 0));
        assertEquals("World", story.getStringExtra("title"));
        Article opened = (Article) story.getParcelableArrayExtra("stories")[story.getIntExtra("index", -1)];
        // The opened story must match index 2 of the database's stories for category 12. The list
        // must therefore show them in the order getCategoryStories returns.
        assertEquals(Tallerel.getDatabaseHandler().getCategoryStories(12).get(2).getStoryId(), opened.getStoryId());
    }

    @Test
    public void favouritesOpenAndRemoveWithConfirmation() {
        DatabaseHandler db = Tallerel.getDatabaseHandler();
        Article fav = new Article();
        fav.setStoryId("fav-list-1");
        fav.setTitle("A kept story");
        // The story is saved and then marked as a favourite, both before the activity is built, so
        // the list can show it on its first load.
        db.saveStory(fav);
        db.addFavorite(fav);
        Fragment favorites = openDrawerItem("Favorites");
        // Using >= instead of == leaves room for other favourites already in the database.
        runUntil("the favourites", () -> count(favorites) >= 1);
        RecyclerView list = list(favorites);
        // The row is found by title because its position depends on what else is listed. With
        // duplicate titles the last match wins. If none matches, row stays -1,
        // findViewHolderForAdapterPosition(-1) gives null and the next line throws. Each i also
        // needs a laid-out holder, which holds only while all rows fit on screen.
        int row = -1;
        for (int i = 0; i < count(favorites); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if ("A kept story".equals(((TextView) item.findViewById(R.id.story_title)).getText().toString())) row = i;
        }
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        item.performClick();
        Intent story = nextActivity();
        assertEquals(IdConstants.ID_FAVORITES, story.getLongExtra("catId", 0));
        // The index extra equals the tapped row's adapter position, so the reader opens at the
        // story that was clicked.
        assertEquals(row, story.getIntExtra("index", -1));

        // The delete button opens a confirmation first. Only the positive button of the latest
        // dialog starts the removal, and the poll waits to see it in the database.
        item.findViewById(R.id.favoriteDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the removal", () -> db.getFavoriteStory("fav-list-1") == null);
        // Passes only if the latest dialog Robolectric recorded after the removal is a different
        // object from the confirmation.
        assertNotSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theWrapLoadsItsPageAndOpensSiteLinksInTheApp() {
        Fragment wrap = openDrawerItem("The wRap");
        // The page is expected to load the week's wRap address with a noheader query parameter set
        // to 1.
        WebView web = wrap.getView().findViewById(R.id.wrap_webview);
        runUntil("the wRap page", () -> "http://content.example/the-wrap/206-week?noheader=1".equals(shadowOf(web).getLastLoadedUrl()));
        // The WebViewClient is called directly. A link on the app's own site stays in the app and
        // opens the reader with the number that starts the last path segment as the id (202 from
        // 202-typhoon) and the search category id.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.tallerel.com/nation/202-typhoon");
        Intent story = nextActivity();
        assertEquals("202", story.getStringExtra("id"));
        assertEquals(IdConstants.ID_SEARCH, story.getLongExtra("catId", 0));
        // A link to any other host goes to BrowserActivity instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/page");
        assertEquals(BrowserActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void xStoriesListOpensAStoryAndTheWriteButtonOpensTheForm() {
        // Page 4 is expected to list 3 X stories.
        Fragment x = openPage(4);
        runUntil("the X stories", () -> count(x) == 3);
        ((BaseSectionAdapter.BaseViewHolder.OnItemClickListener) x).onItemClick(null, 0);
        Intent story = nextActivity();
        assertEquals(IdConstants.ID_X_STORIES, story.getLongExtra("catId", 0));
        // The first entry of the stories array is the story tapped at position 0, with id
        // flooded-street.
        assertEquals("flooded-street", ((Article) story.getParcelableArrayExtra("stories")[0]).getStoryId());
        // The write button belongs to the activity, not the fragment. The SubmitActivity intent is
        // the next start queued after the story's.
        main.findViewById(R.id.write_x_fab).performClick();
        assertEquals(SubmitActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void browserLoadsTheLinkAndSharesIt() {
        // With a link as intent data, setup is expected to make the browser's WebView load exactly
        // that address.
        Intent intent = new Intent(Tallerel.getContext(), BrowserActivity.class).setData(Uri.parse("https://partner.example/a"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.browser);
        assertEquals("https://partner.example/a", shadowOf(web).getLastLoadedUrl());
        // The share menu item is expected to raise a dialog titled with the share_choose_text
        // string.
        shadowOf(browser).clickMenuItem(R.id.action_browser_share);
        assertEquals(browser.getString(R.string.share_choose_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        BrowserActivity empty = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // This activity is built with no intent data. clickMenuItem reports whether the activity
        // handled the item, so sharing with nothing loaded must still report true and must not
        // throw.
        assertTrue("nothing to share", shadowOf(empty).clickMenuItem(R.id.action_browser_share));
    }
}
