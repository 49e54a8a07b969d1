/*
 * Extends the section list adapter with a delete button on each row and with ads turned off.
 * Holders are built by inflateSectionHolder, which both creation entry points reach. Each holder
 * receives the delete and item listeners that the adapter holds at that moment.
 */
package com.tallerel.TallerelMobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.model.Article;

import java.util.List;

/**
 * Passes false for ads, which switches them off for this adapter alone.
 */
public class SectionAdapter extends BaseSectionAdapter {
    /**
     * Passed to holders only at creation, so set it before rows are first laid out.
     */
    private SectionViewHolder.OnDeleteListener clickListener;

    public SectionAdapter(Context context, List<Article> items) {
        super(context, items, false);
    }

    public SectionViewHolder inflateSectionHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType equals the position because of the base getItemViewType, so position 0 gets the
        // first-row layout.
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.sectionrow_first, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.sectionrow, parent, false);
        }
        SectionViewHolder viewHolder = new SectionViewHolder(context, view, viewType);
        viewHolder.setListener(clickListener);
        viewHolder.setItemListener(itemListener);
        return viewHolder;
    }

    public void setClickListener(SectionViewHolder.OnDeleteListener listener) {
        clickListener = listener;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Overrides the base factory so any base path that creates holders also gets a
        // SectionViewHolder.
        return inflateSectionHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateSectionHolder(parent, viewType);
    }

    public static class SectionViewHolder extends BaseViewHolder {
        private ImageView deleteButton;
        private OnDeleteListener listener;

        public SectionViewHolder(Context context, View view, int position) {
            super(context, view, position);

            deleteButton = (ImageView) view.findViewById(R.id.favoriteDelete);
            // Rows whose layout lacks the delete view get no button or handler.
            if (deleteButton != null) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Uses the position stored by the latest bind, so the listener learns
                        // which row to delete.
                        listener.onDeleteClick(v, SectionViewHolder.this.position);
                    }
                });
            }
        }

        /**
         * Unlike setItemListener, this stores null as given.
         */
        public void setListener(OnDeleteListener listener) {
            this.listener = listener;
        }

        public interface OnDeleteListener {
            void onDeleteClick(View v, int position);
        }
    }
}
