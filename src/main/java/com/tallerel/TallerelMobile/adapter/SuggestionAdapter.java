/*
 * Feeds tag suggestions to a filterable dropdown list. Its Filter looks up tags for the typed text
 * through StoryApi.searchTags and swaps the result in as the list that getCount, getItem and
 * getView read. Each row shows the tag's name in the platform's single-line dropdown layout.
 */
package com.tallerel.TallerelMobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.tallerel.TallerelMobile.api.StoryApi;
import com.tallerel.TallerelMobile.model.XTag;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends BaseAdapter implements Filterable {
    private List<XTag> items = new ArrayList<>();
    private Context context = null;

    public SuggestionAdapter(Context context) {
        this.context = context;
    }

    public XTag getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // performFiltering runs on the Filter's worker thread, so the search stays off the
                // UI thread; a null or empty constraint returns results with count 0.
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    List<XTag> tags = StoryApi.searchTags(constraint + "");
                    results.values = tags;
                    // searchTags must not return null, since its size is read here.
                    results.count = tags.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the UI thread. With no matches the old items are kept and
                // the adapter is marked invalidated rather than emptied.
                if (results != null && results.count > 0) {
                    items = (List<XTag>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are just positions, so they do not stay with a tag across searches.
        return pos;
    }

    @Override
    public View getView(int i, View v, ViewGroup parent) {
        // Reuses the row view the list passes back, inflating only when there is none.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        TextView tv = (TextView) v.findViewById(android.R.id.text1);
        tv.setText(getItemAt(i).getName());
        return v;
    }
}
