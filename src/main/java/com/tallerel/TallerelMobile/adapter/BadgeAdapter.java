/*
 * Feeds a list of image URL strings to an adapter-backed list view, one badge picture per row.
 * Rows are inflated once and then reused through a holder kept in the view's tag.
 */
package com.tallerel.TallerelMobile.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tallerel.TallerelMobile.R;

import java.util.ArrayList;
import java.util.List;

public class BadgeAdapter extends BaseAdapter {
    private List<String> urls = null;
    private Context context = null;
    
    public BadgeAdapter(Context context, List<String> urls) {
        this.context = context;
        setUrls(urls);
    }

    /**
     * Null becomes an empty list, so getCount and getView never see null. The list is kept by
     * reference and no change notification is sent, so callers must call notifyDataSetChanged
     * after replacing it.
     */
    public void setUrls(List<String> urls) {
        if (urls == null) {
            this.urls = new ArrayList<>();
        } else {
            this.urls = urls;
        }
    }

    @Override
    public int getCount() {
        return urls.size();
    }
    
    @Override
    public Object getItem(int i) {
        return null;
    }
    
    @Override
    public long getItemId(int i) {
        return i;
    }
    
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        BadgeViewHolder holder;
        View view;

        if (convertView == null) {
            holder = new BadgeViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.gm_badge_item, viewGroup, false);
            holder.badgeImage = (SimpleDraweeView) view.findViewById(R.id.badgepic);
            view.setTag(holder);
        } else {
            holder = (BadgeViewHolder) convertView.getTag();
            view = convertView;
        }

        // Runs for both new and recycled rows, so a reused row shows the URL for its current
        // position.
        holder.badgeImage.setImageURI(Uri.parse(urls.get(i)));
        return view;
    }
    
    public static class BadgeViewHolder {
        SimpleDraweeView badgeImage;
    }
}
