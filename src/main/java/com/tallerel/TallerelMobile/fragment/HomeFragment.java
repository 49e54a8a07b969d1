/*
 * Hosts the home screen's pager of menu pages and its tab strip, and controls a floating action
 * button from the activity layout. The button is shown only on page index 4. selectedPage tracks
 * the current page and lastPage the last page that is not the final one. On start it can jump to a
 * tab given in the arguments, and results for request code 5 are forwarded to the moodmeter child
 * fragment.
 */
package com.tallerel.TallerelMobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.MainActivity;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.adapter.MenuPagerAdapter;
import com.tallerel.TallerelMobile.database.AppPrefs;

public class HomeFragment extends Fragment {

//     #################
	// 		Widgets
	// ################

    FloatingActionButton fab;

//     #################
	//        Objects
	// ################

    private MainActivity activity;
    private AppPrefs config;

//     #################
	//     Variables
	// ################

    private ViewPager viewPager;
    private TabLayout tabStrip;

    private MenuPagerAdapter adapter;
    private int lastPage = 0;
    private int selectedPage = 0;

    // ---------------------------------

    private void updateFab( int position ) {

        // Only position 4 shows the button; any other value hides it, including the -1 passed from
        // onStop.
        if ( position != 4 ) {
            fab.hide();
        } else {
            fab.show();
        }
    }

    private void updateFabForPage() {

        // Syncs the button with the page currently showing, since onStart triggers no
        // page-selected event.
        int position = viewPager.getCurrentItem();
        updateFab( position );
    }

    /**
     * The most recent selected position that was not the final page; 0 until the first selection.
     */
    public int getLastPage() { return lastPage; }

    /**
     * Ignores calls before the view exists and indices outside 0 to getCount() - 1; with 5 pages,
     * index 5 is ignored and index 3 is selected. It rebinds the tab strip first, and any
     * exception there is only printed, so the page still changes.
     */
    public void selectPage( int index ) {

        if ( viewPager != null && adapter != null ) {

            if ( index >= 0 && index < adapter.getCount() ) {
                try {
                    tabStrip.setupWithViewPager( viewPager );
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                viewPager.setCurrentItem( index );
            }
        }
    }

    /**
     * Position from the latest page-selected event; stays 0 until one fires.
     */
    public int getSelectedPage() { return selectedPage; }

    // ---------------------------------

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent returningIntent ) {

        super.onActivityResult( requestCode, resultCode, returningIntent );

        // Only request code 5 goes to the fragment returned by getMoodmeterItem; other codes reach
        // only super. A null item means there is nothing to forward to.
        if ( adapter != null && requestCode == 5 ) {

            Fragment item = adapter.getMoodmeterItem();
            if ( item != null ) {
                item.onActivityResult( requestCode, resultCode, returningIntent );
            }
        }
    }

    // ---------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        config = Tallerel.getAppPrefs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home, container, false);
        // Looked up on the activity, not on this fragment's view, because the button belongs to
        // the activity layout.
        fab = (FloatingActionButton) activity.findViewById(R.id.write_x_fab);

        viewPager = (ViewPager) view.findViewById(R.id.home_viewpager);
        // Uses the child fragment manager, so the pages are nested inside this fragment.
        adapter = new MenuPagerAdapter( activity, getChildFragmentManager() );
        viewPager.setAdapter( adapter );

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged( int state ) {}
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {}
            @Override
            public void onPageSelected( int position ) {

                selectedPage = position;
                // The final page never updates lastPage; with 6 pages, positions 0 to 4 are
                // recorded and position 5 is skipped.
                if ( position < adapter.getCount() - 1 ) {
                    lastPage = position;
                }
                updateFab( position );
            }
        });

        tabStrip = (TabLayout) view.findViewById(R.id.home_title_strip);
        // Bound after setAdapter, so the tabs are built from the adapter's pages.
        tabStrip.setupWithViewPager( viewPager );

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateFabForPage();
        Bundle arguments = getArguments();
        if ( arguments != null ) {
            // Only a tab above 0 triggers a jump; a missing key or 0 keeps the current page. This
            // runs on every start, so coming back to the fragment jumps to the same tab again.
            int tab = arguments.getInt( "tab", 0 );
            if ( tab > 0 ) {
                selectPage( tab );
            }
        }
    }

    @Override
    public void onStop() {

        // Hides the button while stopped, because it lives in the activity and would otherwise
        // stay visible.
        updateFab( -1 );
        super.onStop();
    }
}
