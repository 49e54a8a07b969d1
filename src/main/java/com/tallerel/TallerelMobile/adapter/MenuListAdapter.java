/*
 * Shows a menu of bookmarks in a list, with section headers drawn in their own layout and made
 * unclickable. Items are held by the ArrayAdapter base, and each row shows only the bookmark's
 * title.
 */
package com.tallerel.TallerelMobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.database.AuthManager;
import com.tallerel.TallerelMobile.database.MenuManager;
import com.tallerel.TallerelMobile.model.Bookmark;

public class MenuListAdapter extends ArrayAdapter<Bookmark> {
    private Context context = null;
    private AuthManager appData = null;
    
    public MenuListAdapter(Context context) {
        super(context, 0);
        this.context = context;
        this.appData = Tallerel.getAuthManager();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
    
    /**
     * Headers report disabled, so the list neither highlights nor clicks them. Because
     * areAllItemsEnabled returns false, the list asks here for every row.
     */
    @Override
    public boolean isEnabled(int position) {
        Bookmark item = getItem(position);
        return !MenuManager.isSectionHeader(item);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View listview;
        Bookmark item = getItem(position);
        if (MenuManager.isSectionHeader(item)) {
            // A new row is inflated on every call instead of reusing convertView, since no view
            // types are declared and a recycled view could have the other layout. Both layouts
            // need a row_title view.
            listview = LayoutInflater.from(context).inflate(R.layout.menu_section_row, viewGroup, false);
        } else {
            listview = LayoutInflater.from(context).inflate(R.layout.menu_item_row, viewGroup, false);
        }


        TextView titleView;
        titleView = (TextView) listview.findViewById(R.id.row_title);
        titleView.setText(getItem(position).getTitle());

        return listview;
    }
}
