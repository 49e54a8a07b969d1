/*
 * Feeds the mood list: position 0 gets the header holder, the last position gets the votes footer,
 * and every position between gets an ordinary article row. getItemViewType picks the type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts back
 * using the same numbers, so the three must stay in step. The footer text comes from the values
 * stored by setTopMoodDates, not from the list.
 */
package com.tallerel.TallerelMobile.ui.mood;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.adapter.PositionCallback;
import com.tallerel.TallerelMobile.model.Article;

import java.util.List;

public class MoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Article> items;
    private final PositionCallback itemClickListener;
    /**
     * Both default to "", so the footer can be formatted before setTopMoodDates is ever called.
     */
    private String startDate = "";
    private String endDate = "";

    public MoodAdapter(List<Article> items, PositionCallback clickListener) {
        this.itemClickListener = clickListener;
        this.items = items;
    }

    /**
     * With five items, only position 4 is last.
     */
    private boolean isLastPosition(int position) {
        return position + 1 == items.size();
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * Only stores the values. Nothing is redrawn until the footer row is bound again.
     */
    public void setTopMoodDates(String startDate, String endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Replaces the list reference and rebinds every row, so each position's type is worked out
     * again from the new size.
     */
    public void setItems (List<Article> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header test runs first, so in a one-item list position 0 is both first and last and
        // gets type 0, with no footer. With five items: 0 gives 0, 4 gives 1, and 1 to 3 give 2.
        if (isHeaderPosition(position)) {
            return 0;
        } else if (isLastPosition(position)) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The article is fetched for every type, so the position must lie inside the list even for
        // the footer.
        Article feature = items.get(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                ((FirstContentItemViewHolder) holder).bind(feature, position);
                break;
            // The last row shows startDate and endDate as votes and duration, not the article at that
            // position.
            case 1:
                ((MoodVotesViewHolder)holder).bindVotes(startDate, endDate);
                break;
            default:
                ((ContentItemViewHolder) holder).bind(feature, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Cases match getItemViewType. Inflating with attachToRoot false leaves it to the
        // RecyclerView to add the view.
        switch (viewType) {
            case 0:
                View firstView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.sectionrow_first, parent, false);
                holder = new FirstContentItemViewHolder(firstView, itemClickListener);
                break;
            case 1:
                View footerView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.moodnavrow_footer, parent, false);
                holder = new MoodVotesViewHolder(footerView);
                break;
            default:
                View defaultView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.sectionrow, parent, false);
                holder = new ContentItemViewHolder(defaultView, itemClickListener);
                break;
        }

        return holder;
    }
}
