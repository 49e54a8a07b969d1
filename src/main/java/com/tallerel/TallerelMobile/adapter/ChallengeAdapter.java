/*
 * Shows a list of challenge records, each a GSObject, in a RecyclerView. The adapter inflates one
 * layout for every row and hands each record to its holder. The holder reads the badge, title,
 * description, current points and per-action progress by key, using defaults when a key is
 * missing.
 */
package com.tallerel.TallerelMobile.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSObject;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.database.GmStrings;

import java.util.ArrayList;
import java.util.List;

public class ChallengeAdapter extends RecyclerView.Adapter {
    private Context context = null;
    private List<GSObject> challenges = null;

    public ChallengeAdapter(Context context, List<GSObject> challenges) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount works before data arrives.
        if (challenges == null) {
            this.challenges = new ArrayList<>();
        } else {
            this.challenges = challenges;
        }
    }

    public ChallengeViewHolder createChallengeHolder(ViewGroup vg, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.gm_challenge_item, vg, false);
        ChallengeViewHolder viewHolder = new ChallengeViewHolder(context, view);
        return viewHolder;
    }

    public void bindViewHolder(ChallengeViewHolder vh, int position) {
        vh.bind(challenges.get(position));
    }

    /**
     * Replaces the list reference without notifying; call notifyDataSetChanged afterwards.
     */
    public void setChallenges(List<GSObject> challenges) {
        this.challenges = challenges;
    }

    @Override
    public int getItemCount() {
        return challenges.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder gvh, int i) {
        bindViewHolder((ChallengeViewHolder) gvh, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int type) {
        return createChallengeHolder(vg, type);
    }

    public static class ChallengeViewHolder extends RecyclerView.ViewHolder {
        private Context context = null;
        private Resources resources = null;

        private TextView titleView = null;
        private TextView descView = null;
        private TextView pointsView = null;
        private TextView statView = null;
        private SimpleDraweeView badgeView = null;

        public ChallengeViewHolder(Context context, View view) {
            super(view);
            this.context = context;
            resources = context.getResources();

            titleView = (TextView) view.findViewById(R.id.challenge_title);
            descView = (TextView) view.findViewById(R.id.challenge_desc);
            pointsView = (TextView) view.findViewById(R.id.current_points);
            statView = (TextView) view.findViewById(R.id.challenge_stat);
            // findViewById returns null if the layout lacks the badge view, which bind checks for.
            badgeView = (SimpleDraweeView) view.findViewById(R.id.challenge_badge);
        }

        public void bind(GSObject challenge) {
            String val = challenge.getString("badgeURL", "");
            // An empty badgeURL falls back to nextLevelLockedBadgeURL; for example, with badgeURL
            // empty and the locked URL set, the locked badge is shown.
            String badgeUrl = (val.length() == 0) ? challenge.getString("nextLevelLockedBadgeURL", "") : val;
            // With both values empty the image is cleared, so a recycled holder shows no earlier
            // badge.
            if ((badgeUrl.length() > 0) && (badgeView != null)) {
                badgeView.setImageURI(Uri.parse(badgeUrl));
            } else if (badgeView != null) {
                badgeView.setImageURI((Uri) null);
            }

            val = challenge.getString("challengeTitle", "");
            titleView.setText(val);

            val = challenge.getString("challengeDescription", "");
            descView.setText(val);

            val = challenge.getString("pointsCurrent", "0");
            // The points string, "0" when absent, is inserted into the gm_current_points format
            // resource.
            pointsView.setText(resources.getString(R.string.gm_current_points, val));

            // Builds one line per action that has a non-empty actionID and a non-empty label from
            // GmStrings, skipping null entries. For actions labeled Read with completed 2 and
            // required 5, and Share with 0 of 1, the text is "Read: 2/5" followed by "Share: 0/1"
            // on the next line.
            GSArray action_status = challenge.getArray("actionStatus", new GSArray());
            String statlabel = "";
            for(int i=0;i < action_status.length(); i++) {
                GSObject action_obj = action_status.getObject(i);
                if (action_obj != null) {
                    String tempval = action_obj.getString("actionID", "");
                    if (tempval.length() > 0) {
                        String label = GmStrings.getGmLabel(context, tempval);
                        if (label.length() > 0) {
                            // A newline goes in only between lines, so the text neither starts nor
                            // ends with one.
                            if (statlabel.length() > 0) {
                                statlabel += "\n";
                            }
                            // Missing completed or required counts show as 0.
                            String actstat = action_obj.getString("completed", "0") + "/" + action_obj.getString("required", "0");
                            statlabel += label + ": " + actstat;
                        }
                    }
                }
            }
            // The stat view is hidden when no action produced a line, and shown again on a later
            // bind that does, since holders are reused.
            if (statlabel.length() > 0) {
                statView.setVisibility(View.VISIBLE);
                statView.setText(statlabel);
            } else {
                statView.setVisibility(View.GONE);
            }
        }

    }
}
