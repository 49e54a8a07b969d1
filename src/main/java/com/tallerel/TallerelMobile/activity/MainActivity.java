/*
 * Runs the app's main screen: a drawer lists the menu entries built by the menu manager, and
 * picking one replaces the main container's fragment through openMenuItem. The home fragment is
 * created once and kept, so returning to Home reuses it and showPage can select one of its pager
 * pages. Page changes of the home pager, watched from onStart, keep the current and previous page
 * indices that getPreviousPage gives out. Back and the toolbar button both deal with the drawer
 * before any default handling.
 */
package com.tallerel.TallerelMobile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.adapter.MenuListAdapter;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.database.MenuManager;
import com.tallerel.TallerelMobile.fragment.CategoryFragment;
import com.tallerel.TallerelMobile.fragment.FavoritesFragment;
import com.tallerel.TallerelMobile.fragment.HomeFragment;
import com.tallerel.TallerelMobile.fragment.WrapFragment;
import com.tallerel.TallerelMobile.model.Bookmark;

/**
 * The main screen: the home pager, and a drawer that opens Home, Favorites, The wRap or a menu
 * category in place of it.
 */
public class MainActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private MenuListAdapter menuAdapter;
    /**
     * The one home instance shown whenever Home is picked; after a recreation onCreate takes the
     * restored fragment when it is a HomeFragment.
     */
    private HomeFragment homeFragment;
    /**
     * The pager that already has a page listener, so onStart does not add a second one to the same
     * view each time the activity starts.
     */
    private ViewPager watchedPager;
    /**
     * Both follow onPageSelected: going from page 0 to page 3 leaves currentPage at 3 and
     * previousPage at 0.
     */
    private int currentPage = 0;
    private int previousPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.menu_open, R.string.menu_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toolbar button to the drawer's current open or closed state.
        drawerToggle.syncState();

        // The menu's items are built before the drawer adapter takes them.
        MenuManager menuManager = Tallerel.getMenuManager();
        menuManager.getItems(true);
        menuAdapter = menuManager.buildMenu(this);
        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerList.setAdapter(menuAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position maps straight to the adapter's entry, which decides the
                // fragment; the drawer is closed after the switch is committed.
                openMenuItem(menuAdapter.getItem(position));
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        if (savedInstanceState == null) {
            homeFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, homeFragment).commit();
        } else {
            // After a recreation the fragment manager has already put back whatever fragment was
            // shown; when that is not the home screen, a new unattached HomeFragment is kept for
            // when Home is picked.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_container);
            homeFragment = shown instanceof HomeFragment ? (HomeFragment) shown : new HomeFragment();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The home pager's view exists once the fragment has started; its page changes give the
        // page to go back to when a sign-in from the profile page is cancelled.
        ViewPager pager = (ViewPager) findViewById(R.id.home_viewpager);
        // Null while another fragment fills the container; a pager recreated with a new home view
        // is a new object and gets its own listener.
        if (pager != null && pager != watchedPager) {
            watchedPager = pager;
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    previousPage = currentPage;
                    currentPage = position;
                }
            });
        }
    }

    /**
     * Opens the drawer entry: Home, Favorites and The wRap by their fixed ids, anything else as a
     * category with its title and ad unit.
     */
    private void openMenuItem(Bookmark item) {
        Fragment fragment;
        // Only the category id decides the fragment: Favorites and The wRap get a new fragment on
        // every pick, while Home reuses homeFragment.
        long id = item.getCategoryId();
        if (id == IdConstants.ID_TOP_STORIES) {
            fragment = homeFragment;
        } else if (id == IdConstants.ID_FAVORITES) {
            fragment = new FavoritesFragment();
        } else if (id == IdConstants.ID_ARTICLE_FEED) {
            fragment = new WrapFragment();
            fragment.setUserVisibleHint(true);
        } else {
            fragment = new CategoryFragment();
            Bundle args = new Bundle();
            // The category screen reads its id, title and ad unit from these keys.
            args.putLong("catId", id);
            args.putString("title", item.getTitle());
            args.putString("ad", item.getAdUnit());
            fragment.setArguments(args);
        }
        // Home shows the app name in the toolbar; every other entry shows its own title.
        getSupportActionBar().setTitle(id == IdConstants.ID_TOP_STORIES ? getString(R.string.app_name) : item.getTitle());
        // commit is asynchronous, so the new fragment is attached later on the main thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    /**
     * Shows a page of the home pager, bringing the home screen back first.
     */
    public void showPage(int index) {
        // Relies on the drawer's first entry carrying the top-stories id, so that opening it puts
        // homeFragment back; the pending transaction is then run at once so the home fragment is
        // attached before selectPage is called on it.
        if (getSupportFragmentManager().findFragmentById(R.id.main_container) != homeFragment) {
            openMenuItem(menuAdapter.getItem(0));
            getSupportFragmentManager().executePendingTransactions();
        }
        homeFragment.selectPage(index);
    }

    public int getPreviousPage() {
        return previousPage;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the toolbar's navigation button first; any other item goes to
        // the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen once the drawer is shut.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
