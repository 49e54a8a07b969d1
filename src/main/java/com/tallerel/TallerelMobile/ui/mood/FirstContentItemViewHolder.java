/*
 * Fills the mood list's first row with the same article fields as the ordinary mood rows. It also
 * loads two ads on every bind, a banner and a medium rectangle, both from the unit given for
 * position 0. Text, pictures and mood visuals are set or emptied on each bind, so a reused holder
 * shows only the current article. Clicks report the bound position through the adapter's
 * PositionCallback.
 */
package com.tallerel.TallerelMobile.ui.mood;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class FirstContentItemViewHolder extends RecyclerView.ViewHolder {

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
    private final LinearLayout firstAdContainer;
    private final LinearLayout mediumAdContainer;

    private final PositionCallback itemClickListener;

    /**
     * Both ad containers are looked up next to the article views. The layout must provide each id,
     * or bind fails on the null field.
     */
    FirstContentItemViewHolder(View itemView, PositionCallback itemClickCallback) {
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
        firstAdContainer = (LinearLayout)itemView.findViewById(R.id.first_item_ad);
        mediumAdContainer = (LinearLayout)itemView.findViewById(R.id.first_item_ad_medium);
        itemClickListener = itemClickCallback;
    }

    private void onItemClicked(int position, View view) {
        itemClickListener.onPositionChanged(position);
    }

    void bind(Article feature, int position) {
        // The lambda is registered again on every bind so it holds the current position. The
        // adapter creates this holder only for position 0.
        rootView.setOnClickListener(v -> onItemClicked(position, v));

        titleText.setText(AppUtils.fromHtml(feature.getTitle()));
        // The pattern gives the 12-hour time with its AM/PM marker, then the full month name, day
        // and year.
        String publishDate = AppUtils.formatStoryDate(feature, "h:mm a MMMM d, yyyy");
        if (!TextUtils.isEmpty(publishDate)) {
            dateText.setText(publishDate);
        }

        // Both containers use the position-0 unit, one at banner size and one at medium-rectangle
        // size. The returned views are not kept by this holder.
        AdHandler.loadAdByUnitId(context, firstAdContainer, AdHandler.getAdUnit(0), AdSize.BANNER);
        AdHandler.loadAdByUnitId(context, mediumAdContainer, AdHandler.getAdUnit(0), AdSize.MEDIUM_RECTANGLE);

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

        // A null or empty mood becomes "" and any other mood is lowercased, giving one key for the
        // label, colour and icon lookups.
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
        // A new MoodMeterAdapter on each bind replaces the grid's contents with this article's
        // moods.
        moodGrid.setAdapter(new MoodMeterAdapter(context, feature.getMoods()));

        value = feature.getImageUrl();
        if(!TextUtils.isEmpty(value)) {
            thumbnail.setImageURI(Uri.parse(value));
        } else {
            // Casting null to Uri selects that overload and clears any thumbnail from an earlier
            // bind.
            thumbnail.setImageURI((Uri) null);
        }

    }
}
