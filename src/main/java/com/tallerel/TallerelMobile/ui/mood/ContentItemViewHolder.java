/*
 * Fills one ordinary mood-list row from an Article: title, date, byline, author picture, excerpt,
 * thumbnail, and the dominant mood as a label, colour and icon, plus a grid of all moods. Each
 * field is set, emptied or hidden on every bind, because the RecyclerView reuses the holder for
 * other stories. Rows on the six-row ad cycle load a medium-rectangle ad, and other rows empty the
 * ad container. A click reports the bound position to the PositionCallback supplied by the
 * adapter.
 */
package com.tallerel.TallerelMobile.ui.mood;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdSize;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.adapter.MoodMeterAdapter;
import com.tallerel.TallerelMobile.adapter.PositionCallback;
import com.tallerel.TallerelMobile.model.Article;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.AdHandler;

public class ContentItemViewHolder extends RecyclerView.ViewHolder {

    private final View rootView;
    private final Context context;

    private final TextView titleText;
    private final TextView contentText;
    private final TextView dateText;
    private final TextView moodText;
    private final TextView authorName;
    private final ImageView moodDropdown;
    private final ImageView authorImage;
    private final SimpleDraweeView thumbnail;
    private final GridView moodGrid;
    private final LinearLayout adContainer;

    private final PositionCallback itemClickListener;

    /**
     * Looks up each child view once so that bind only sets values. The layout passed in must
     * provide every id, or that field stays null and bind fails on it.
     */
    ContentItemViewHolder(View itemView, PositionCallback itemClickCallback) {
        super(itemView);
        this.rootView = itemView;
        this.context = itemView.getContext();
        titleText = (TextView) itemView.findViewById(R.id.story_title);
        dateText = (TextView) itemView.findViewById(R.id.datepublished);
        authorName = (TextView) itemView.findViewById(R.id.story_author_name);
        authorImage = (ImageView) itemView.findViewById(R.id.story_author_dp);
        contentText = (TextView) itemView.findViewById(R.id.story_content_detail);
        moodText = (TextView) itemView.findViewById(R.id.story_mood_text);
        moodDropdown = (ImageView) itemView.findViewById(R.id.story_mood_dropdown);
        moodGrid = (GridView) itemView.findViewById(R.id.moodmeterPanel);
        thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.thumbnail);
        adContainer = (LinearLayout)itemView.findViewById(R.id.n_item_ad);
        itemClickListener = itemClickCallback;
    }

    private void onItemClicked(int position, View view) {
        itemClickListener.onPositionChanged(position);
    }

    // Every sixth row carries an ad
    private boolean isAdPosition(int position) {
        // Example: positions 5, 11 and 17 leave a remainder of 5 and get an ad; position 6 leaves
        // 0 and does not.
        return (position % 6) == 5;
    }

    void bind(Article feature, int position) {
        // The lambda captures this bind's position, so the listener is set again on every bind to
        // keep the reported position right after recycling.
        rootView.setOnClickListener(v -> onItemClicked(position, v));

        // The title goes straight to fromHtml, without the "&amp;" pass used in the section rows.
        titleText.setText(AppUtils.fromHtml(feature.getTitle()));
        Log.d("ContentItemVH", "position: " + position + ", title: " + feature.getTitle());
        // The pattern puts the 12-hour time and AM/PM marker before the full month name, day and
        // year.
        String publishDate = AppUtils.formatStoryDate(feature, "h:mm a MMMM d, yyyy");
        if (!TextUtils.isEmpty(publishDate)) {
            dateText.setText(publishDate);
        } else {
            dateText.setText("");
        }

        // The ad unit is chosen by row position. Non-ad rows remove any ad views a recycled holder
        // still carries from an earlier ad row.
        if (isAdPosition(position)) {
            AdHandler.loadAdByUnitId(context, adContainer, AdHandler.getAdUnit(position), AdSize.MEDIUM_RECTANGLE);
        } else {
            adContainer.removeAllViews();
        }

        authorName.setText(feature.getByline());

        String value = feature.getExcerpt();
        if(!TextUtils.isEmpty(value)) {
            contentText.setText(AppUtils.fromHtml(value));
        } else {
            contentText.setText("");
        }

        value = feature.getAuthorPic();
        if(TextUtils.isEmpty(value)) {
            authorImage.setVisibility(View.GONE);
        } else {
            // A recycled row may have hidden it for an earlier story.
            authorImage.setVisibility(View.VISIBLE);
            authorImage.setImageURI(Uri.parse(value));
        }

        // A null or empty mood becomes "" and any other mood is lowercased, so the label, colour
        // and icon lookups below all get the same non-null key.
        value = feature.getDominantMood();
        if (TextUtils.isEmpty(value)) {
            value = "";
        } else {
            value = value.toLowerCase();
        }
        moodText.setText(AppUtils.getMoodLabel(value));
        moodText.setTextColor(ContextCompat.getColor(context,
                AppUtils.moodColor(value)));

        moodDropdown.setBackgroundResource(AppUtils.moodIcon(value));
        // A new adapter on every bind makes the grid show this article's moods rather than those
        // of the recycled row.
        moodGrid.setAdapter(new MoodMeterAdapter(context, feature.getMoods()));

        value = feature.getImageUrl();
        if(!TextUtils.isEmpty(value)) {
            thumbnail.setImageURI(Uri.parse(value));
        } else {
            // The cast picks the Uri overload, and null clears the picture left from the story
            // this holder showed before.
            thumbnail.setImageURI((Uri) null);
        }

    }

}
