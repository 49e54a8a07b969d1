/*
 * Lists the user's challenges in a vertical RecyclerView. It sends the same gm.getChallengeStatus
 * request as the badge screen, plus full details, and passes every returned achievement object to
 * ChallengeAdapter without filtering. An error code or a missing achievements array shows an error
 * dialog whose button backs out of the activity. The host GMActivity's loading indicator is
 * switched on for the request and off in the callback.
 */
package com.tallerel.TallerelMobile.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.GMActivity;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.adapter.ChallengeAdapter;
import com.tallerel.TallerelMobile.database.AuthManager;

import java.util.ArrayList;

public class ChallengesFragment extends Fragment {

    private GMActivity activity = null;
    private Resources resources;
    private AuthManager session;

    private RecyclerView challengeList = null;
    private ArrayList<GSObject> challenges = null;
    private ChallengeAdapter adapter = null;

    /**
     * Needs onCreate to have set activity and session, and onCreateView to have set adapter,
     * because the callback uses them.
     */
    private void loadChallenges() {

        Tallerel.getTracker().sendScreenView( "Profile Page Challenges" );
        activity.setLoading( true );

        GSObject params = new GSObject();
        params.put( "UID", session.getUser().getUid() );
        // Asks for full details, which the badge screen's request leaves out.
        params.put( "details", "full" );
        params.put( "excludeChallenges", "_default" );

        GSAPI.getInstance().sendRequest( "gm.getChallengeStatus", params, false, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse response, Object context) {

                activity.setLoading( false );
                if ( response.getErrorCode() == 0 ) {
                    GSArray achievements = response.getArray( "achievements", (GSArray) null );
                    if ( achievements != null ) {
                        showChallenges( achievements );
                    } else {
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                activity.onBackPressed();
                            }
                        };
                        String msg = resources.getString( R.string.gm_challenge_error_loading );
                        activity.showError( msg, listener );
                    }
                } else {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            activity.onBackPressed();
                        }
                    };
                    String msg = resources.getString( R.string.gm_challenge_error_loading );
                    activity.showError( msg, listener );
                }
            }
        },
        null);
    }

    /**
     * Builds a new list and hands it to the adapter, replacing the empty list from onCreateView.
     * Every entry is kept, so 4 returned objects give 4 rows.
     */
    private void showChallenges( GSArray achievements ) {

        challenges = new ArrayList<>();
        for ( int i = 0; i < achievements.length(); i++) {
            challenges.add( achievements.getObject( i ) );
        }

        adapter.setChallenges( challenges );
        adapter.notifyDataSetChanged();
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

        View view = inflater.inflate(R.layout.gm_challenge, container, false);
        challengeList = (RecyclerView) view.findViewById( R.id.challengeview );

        // LinearLayoutManager lays the rows out vertically by default.
        LinearLayoutManager layoutManager = new LinearLayoutManager( activity );
        challengeList.setLayoutManager( layoutManager );

        // The adapter starts with an empty list, so the list shows zero rows while the request
        // runs.
        challenges = new ArrayList<>();
        adapter = new ChallengeAdapter( activity, challenges );
        challengeList.setAdapter( adapter );

        loadChallenges();
        return view;
    }

}
