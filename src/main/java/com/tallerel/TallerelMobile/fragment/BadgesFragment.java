/*
 * Shows the signed-in user's badge images in a grid. onCreateView builds an empty BadgeAdapter and
 * starts loadBadges, which asks gm.getChallengeStatus for the user's status, excluding "_default".
 * The response either passes the non-empty badge URLs to the adapter, shows the empty-state text,
 * or shows an error dialog that backs out. The host GMActivity's loading indicator is switched on
 * for the request and off in the callback.
 */
package com.tallerel.TallerelMobile.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.GMActivity;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.adapter.BadgeAdapter;
import com.tallerel.TallerelMobile.database.AuthManager;

import java.util.ArrayList;
import java.util.List;

public class BadgesFragment extends Fragment {

    private GMActivity activity = null;
    private Resources resources;
    private AuthManager session;

    private GridView grid;
    private TextView emptyView;

    private List<String> badgeUrls = null;
    private BadgeAdapter adapter = null;

    /**
     * Needs onCreate to have set activity and session, and onCreateView to have set adapter and
     * emptyView, since the callback uses them; getUser() must return a user.
     */
    private void loadBadges() {

        Tallerel.getTracker().sendScreenView( "Profile Page Badges" );
        activity.setLoading( true );

        GSObject params = new GSObject();
        params.put( "UID", session.getUser().getUid() );
        params.put( "excludeChallenges", "_default" );
        GSAPI.getInstance().sendRequest( "gm.getChallengeStatus", params, false, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse response, Object context) {

                // Cleared before branching, so the indicator goes away on success and on error
                // alike.
                activity.setLoading( false );
                if ( response.getErrorCode() == 0 ) {

                    // A missing achievements array counts as no badges, not as a failure.
                    GSArray achievements = response.getArray( "achievements", (GSArray) null );
                    if ( achievements != null ) {
                        showBadges( achievements );
                    } else {
                        showEmptyState();
                    }

                } else {

                    // Closing the error dialog calls onBackPressed, so a failed load leaves the
                    // screen.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            activity.onBackPressed();
                        }
                    };
                    String msg = resources.getString( R.string.gm_badge_error_loading );
                    activity.showError( msg, listener );
                }
            }
        }, null);
    }

    /**
     * Keeps only achievements with a non-empty badgeURL; a missing key defaults to "" and is
     * dropped. For example, three achievements with one lacking a URL give two grid cells, and
     * none with a URL gives the empty state.
     */
    private void showBadges( GSArray achievements ) {

        List<String> urls = new ArrayList<>();
        for ( int i = 0; i < achievements.length(); i++) {

            GSObject achievement = achievements.getObject( i );
            String badgeUrl = achievement.getString( "badgeURL", "" );
            if ( badgeUrl.length() > 0 ) {
                urls.add( badgeUrl );
            }
        }

        if ( urls.size() > 0 ) {
            adapter.setUrls( urls );
            adapter.notifyDataSetChanged();
        } else {
            showEmptyState();
        }
    }

    /**
     * Only reveals the no-badges text; the grid keeps whatever the adapter already holds.
     */
    private void showEmptyState() {

        emptyView.setVisibility( View.VISIBLE );
    }

    // ---------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity is not a GMActivity.
        activity = (GMActivity) getActivity();
        resources = activity.getResources();

        session = Tallerel.getAuthManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.gm_badge, container, false);
        grid = (GridView) view.findViewById( R.id.badgegrid );
        emptyView = (TextView) view.findViewById( R.id.no_badges );

        // Starts with a null URL list; showBadges fills it later.
        adapter = new BadgeAdapter( activity, null );
        grid.setAdapter( adapter );

        // Each time the view is created, the badges are requested again.
        loadBadges();
        return view;
    }

}
