/*
 * Checks MainActivity's home screen against StandInServer: the five-page home pager, the
 * top-stories list and a tap on it, how pull-to-refresh handles failures, and the navigation
 * drawer. openMain builds the activity and waits until the first stories are listed. The other
 * tests read the screen through small static helpers.
 */
package com.tallerel.TallerelMobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallerel.TallerelMobile.AppTestCase;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.database.ContentLoader;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.fragment.CategoryFragment;
import com.tallerel.TallerelMobile.fragment.FavoritesFragment;
import com.tallerel.TallerelMobile.fragment.WrapFragment;
import com.tallerel.TallerelMobile.fragment.XStoriesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTestCase {

    static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every test starts here, so the stories from StandInServer are on screen before any
        // assertion.
        runUntil("the top stories", () -> storyCount(main) > 0);
        return main;
    }

    static int storyCount(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.sectionlist);
        // Zero while the list or its adapter is missing, so polling can start before the fragment
        // is attached.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static String title(RecyclerView list, int position) {
        // Only valid for positions already bound; callers read rows that are on screen.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.story_title)).getText().toString();
    }

    @Test
    public void homePagerHasFivePagesAndTheWriteButtonOnTheXStoriesPage() {
        MainActivity main = openMain();
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("X Stories", pager.getAdapter().getPageTitle(4));
        FloatingActionButton fab = main.findViewById(R.id.write_x_fab);
        // The write button starts hidden on the first page and must become visible after moving to
        // page 4, the X Stories page.
        assertNotEquals(View.VISIBLE, fab.getVisibility());
        main.showPage(4);
        runUntil("the write button", () -> fab.getVisibility() == View.VISIBLE);
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(4) instanceof XStoriesFragment);
        main.showPage(1);
        assertEquals(1, pager.getCurrentItem());
        // After moving from 4 to 1, getPreviousPage must report 4.
        assertEquals(4, main.getPreviousPage());
    }

    @Test
    public void topStoriesShowTheFrontPageAndATapOpensTheStory() {
        MainActivity main = openMain();
        RecyclerView list = main.findViewById(R.id.sectionlist);
        assertEquals(3, storyCount(main));
        assertEquals("Senate passes the new budget after a long night", title(list, 0));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tapped row's position, 1, goes out as the index, with the top-stories id as the
        // category.
        Intent story = shadowOf(main).getNextStartedActivity();
        assertEquals(StoryViewActivity.class.getName(), story.getComponent().getClassName());
        assertEquals(1, story.getIntExtra("index", -1));
        assertEquals(IdConstants.ID_TOP_STORIES, story.getLongExtra("catId", 0));
    }

    @Test
    public void pullToRefreshFetchesAgainAndAFailureKeepsTheCachedStories() {
        MainActivity main = openMain();
        SwipeRefreshLayout refresh = main.findViewById(R.id.sectionlayout);
        // With the server stopped, the refresh fails with a connection error. The three cached
        // stories must stay and the spinner must be cleared.
        server.stop();
        refresh.setRefreshing(true);
        // The section fragment is nested: the first child of the first top-level fragment
        // implements the refresh listener.
        Fragment section = main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        ((SwipeRefreshLayout.OnRefreshListener) section).onRefresh();
        awaitAlert(main.getString(R.string.err_connection));
        assertEquals(3, storyCount(main));
        assertFalse(refresh.isRefreshing());

        // With no active network, the refresh must show the offline message instead.
        shadowOf((android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((SwipeRefreshLayout.OnRefreshListener) section).onRefresh();
        awaitAlert(main.getString(R.string.no_connection));
        assertEquals(3, storyCount(main));
    }

    @Test
    public void drawerOpensFavoritesTheWrapAndCategories() {
        // Syncs the user items first, so categories follow the four fixed drawer rows.
        ContentLoader.syncUserItems(true, 5436);
        MainActivity main = openMain();
        ListView drawer = main.findViewById(R.id.drawer_list);
        assertEquals("Home", ((com.tallerel.TallerelMobile.model.Bookmark) drawer.getItemAtPosition(0)).getTitle());
        assertEquals("Favorites", ((com.tallerel.TallerelMobile.model.Bookmark) drawer.getItemAtPosition(1)).getTitle());
        assertEquals("The wRap", ((com.tallerel.TallerelMobile.model.Bookmark) drawer.getItemAtPosition(2)).getTitle());
        assertEquals("Coverage", ((com.tallerel.TallerelMobile.model.Bookmark) drawer.getItemAtPosition(3)).getTitle());

        // Row 4 is the first category after Home, Favorites, The wRap and Coverage; it is expected
        // to be Nation with id 5.
        clickDrawer(main, drawer, 4);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(shown instanceof CategoryFragment);
        assertEquals(5, shown.getArguments().getLong("catId"));
        assertEquals("Nation", shown.getArguments().getString("title"));
        assertEquals("Nation", main.getSupportActionBar().getTitle());

        clickDrawer(main, drawer, 1);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof FavoritesFragment);
        clickDrawer(main, drawer, 2);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof WrapFragment);
        // Even after drawer fragments replaced main_container, the home pager still moves to the
        // page asked for.
        main.showPage(2);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.home_viewpager)).getCurrentItem());
    }

    private static void clickDrawer(MainActivity main, ListView drawer, int position) {
        // The row view is built fresh for the click; executePendingTransactions makes the fragment
        // swap visible to the assertions at once.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        main.getSupportFragmentManager().executePendingTransactions();
    }
}
