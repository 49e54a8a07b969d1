/*
 * Shows the mood list footer: one text view filled from the mood_votes string resource with two
 * supplied values.
 */
package com.tallerel.TallerelMobile.ui.mood;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallerel.TallerelMobile.R;

public class MoodVotesViewHolder extends RecyclerView.ViewHolder {

    private TextView durationText;
    private Context context;

    MoodVotesViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.durationText = (TextView)itemView.findViewById(R.id.mood_duration);
    }

    void bindVotes(String votes, String duration) {
        // The resource must take two format arguments, which are filled in order: votes first,
        // then duration.
        String text = context.getString(R.string.mood_votes, votes, duration);
        durationText.setText(text);
    }
}
