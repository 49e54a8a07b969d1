/*
 * Feeds a section list: position 0 uses the header holder with the first-row layout, and every
 * other position uses a regular row holder. Each bind also records the bound holder as the
 * PageActions target. As a result, pauseAds, resumeAds and destroyAds reach only the holder bound
 * most recently, and they do nothing before the first bind.
 */
package com.tallerel.TallerelMobile.ui.section;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.adapter.PageActions;
import com.tallerel.TallerelMobile.adapter.PositionCallback;
import com.tallerel.TallerelMobile.model.Article;

import java.util.List;

public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Article> items;
    private final PositionCallback itemClickListener;
    /**
     * Null until the first onBindViewHolder, then replaced on each bind.
     */
    private PageActions lifecycleListener;

    public SectionAdapter(List<Article> items, PositionCallback clickListener) {
        this.items = items;
        this.itemClickListener = clickListener;
    }

    private void setLifecycleListener(PageActions lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    public void resumeAds() {
        if (lifecycleListener != null) {
            lifecycleListener.onLoadComplete();
        }
    }

    public void setItems (List<Article> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void pauseAds() {
        if (lifecycleListener != null) {
            lifecycleListener.onRefresh();
        }
    }

    public void destroyAds() {
        if (lifecycleListener != null) {
            lifecycleListener.onClear();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Gives 100 for position 0 and 101 otherwise. onCreateViewHolder and onBindViewHolder test
        // the same numbers.
        if (isHeaderPosition(position)) {
            return 100;
        } else {
            return 101;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PageActions pageActions;
        Article feature = items.get(position);
        int viewType = getItemViewType(position);

        // The casts hold only because onCreateViewHolder built the holder for this same type.
        if (viewType == 100) {
            FirstItemViewHolder headerHolder = (FirstItemViewHolder)holder;
            headerHolder.bind(feature);
            pageActions = headerHolder.getLifecycleListener();
        } else {
            DefaultItemViewHolder itemHolder = (DefaultItemViewHolder)holder;
            itemHolder.bind(feature, position);
            pageActions = itemHolder.getLifecycleListener();
        }

        // Overwrites the previous target. After scrolling, the target is whichever row was bound
        // last, header or not.
        setLifecycleListener(pageActions);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // attachToRoot is false because the RecyclerView adds the row itself.
        if (viewType == 100) {
            View firstView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.sectionrow_first, parent, false);
            holder = new FirstItemViewHolder(firstView, itemClickListener);
        } else {
            View defaultView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.sectionrow, parent, false);
            holder = new DefaultItemViewHolder(defaultView, itemClickListener);
        }
        return holder;
    }

}
