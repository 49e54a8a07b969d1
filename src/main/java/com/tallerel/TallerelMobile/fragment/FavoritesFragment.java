/*
 * Shows the stories saved as favorites in the local database and lets the user open one in
 * StoryViewActivity or, after confirming, delete one. refreshList reloads the whole list from
 * DatabaseHandler into the SectionAdapter and toggles the empty-state text. The stories field maps
 * a row position to a story id for deletes. Row listeners are attached to the adapter in onResume,
 * and onStart reports the screen to the tracker.
 */
package com.tallerel.TallerelMobile.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.MainActivity;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.activity.StoryViewActivity;
import com.tallerel.TallerelMobile.adapter.BaseSectionAdapter;
import com.tallerel.TallerelMobile.adapter.SectionAdapter;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.DatabaseHandler;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.model.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both row listener interfaces, so taps and delete taps on adapter rows call back into
 * this fragment.
 */
public class FavoritesFragment extends Fragment implements SectionAdapter.SectionViewHolder.OnDeleteListener,
    BaseSectionAdapter.BaseViewHolder.OnItemClickListener {

    private MainActivity activity = null;
    private DatabaseHandler session = null;
    private TextView emptyView;
    private SectionAdapter adapter;

    /**
     * Holds the list last loaded; row positions index into it, so refreshList hands the same list
     * to the adapter to keep the two in step.
     */
    private List<Article> stories = new ArrayList<>();

    /**
     * Needs onCreateView to have set emptyView. The empty text is visible only when there are zero
     * favorites.
     */
    private void refreshList() {
        stories = session.getFavorites();
        adapter.setItems(stories);
        adapter.notifyDataSetChanged();

        int visibility = (stories.size() > 0) ? View.GONE : View.VISIBLE;
        emptyView.setVisibility(visibility);
    }

    /**
     * Refreshes and shows the success alert only when the database reports at least one removed
     * row; a result of 0 changes nothing and shows no message.
     */
    private void removeFavorite( final String favId ) {
        int result = session.removeFavorite( favId );
        if ( result > 0 ) {
            refreshList();
            AppUtils.showAlert(activity,
                activity.getString(R.string.success),
                activity.getString(R.string.story_removefave_success) );
        }
    }

    /**
     * Nothing is deleted until Yes is pressed; No just cancels the dialog.
     */
    private void showConfirmDialog(String title, String msg, final String favId) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                removeFavorite( favId );
            }
        });
        alertDialog.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    // ---------------------------------

    @Override
    public void onItemClick( View view, int position ) {

        // Identifies the story by its row position within the favorites category, not by story id.
        Intent intent = new Intent( activity, StoryViewActivity.class );
        intent.putExtra( "index", position );
        intent.putExtra( "catId", IdConstants.ID_FAVORITES );
        intent.putExtra( "ad", activity.getString( R.string.ad_favorites ) );
        startActivity( intent );
    }

    @Override
    public void onDeleteClick(View view, int position) {

        // Captures the story id now, so the dialog deletes this story even if the list changes
        // before the user confirms.
        Article story = stories.get( position );
        showConfirmDialog(activity.getString(R.string.confirm),
            activity.getString(R.string.story_confirm_removefave), story.getStoryId() );
    }

    // ---------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        activity = (MainActivity) getActivity();
        session = DatabaseHandler.getInstance( activity );
        // Created in onCreate, so the adapter outlives view recreation; refreshList gives it its
        // items.
        adapter = new SectionAdapter( activity, stories );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.section, container, false);

        emptyView = (TextView) view.findViewById(R.id.nostories);

        ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
        // Favorites come straight back from the database call in refreshList, so no progress bar
        // is shown.
        progress.setVisibility( View.GONE );

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.sectionlist);

        recyclerView.setLayoutManager( layoutManager );
        recyclerView.setAdapter( adapter );

        // Each time the view is created, the list is reloaded from the database.
        refreshList();
        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached only after the adapter exists, so row taps do nothing until the
        // first resume.
        if ( adapter != null ) {
            adapter.setItemListener(this);
            adapter.setClickListener( this );
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sends the category-page event with a value of 0 together with the screen view.
        Tallerel.getTracker().sendEvent( "Reading", "Category Page", "Favorites", 0L );
        Tallerel.getTracker().sendScreenView( "Favorites" );
    }
}
