/*
 * Binds an Article into a regular section row: the title after an ampersand pass and HTML parsing,
 * the date, byline, author picture, excerpt, dominant mood label and colour, and thumbnail.
 * Positions on the six-row cycle load a medium-rectangle ad and keep the returned view in adView.
 * Other positions empty the ad container. The PageActions methods act on whatever adView holds at
 * the time they are called.
 */
package com.tallerel.TallerelMobile.ui.section;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.adapter.PageActions;
import com.tallerel.TallerelMobile.adapter.PositionCallback;
import com.tallerel.TallerelMobile.model.Article;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.AdHandler;

/**
 * Row holder for every section item except the first. It also answers the adapter's pause, resume
 * and destroy calls for the ad view it loaded.
 */
public class DefaultItemViewHolder extends RecyclerView.ViewHolder implements PageActions {

    private final ImageView authorImage;
    private final SimpleDraweeView thumbnail;
    private final LinearLayout adContainer;
    private final TextView titleText;
    private final TextView dateText;
    private final TextView moodText;
    private final TextView authorName;
    private final TextView contentText;
    private PublisherAdView adView;
    private final PositionCallback itemClickListener;
    private final View rootView;
    private final Context context;

    DefaultItemViewHolder(View itemView, PositionCallback itemClickCallback) {
        super(itemView);
        context = itemView.getContext();
        thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.thumbnail);
        titleText = (TextView) itemView.findViewById(R.id.story_title);
        authorImage = (ImageView) itemView.findViewById(R.id.story_author_dp);
        authorName = (TextView) itemView.findViewById(R.id.story_author_name);
        contentText = (TextView) itemView.findViewById(R.id.story_content_detail);
        moodText = (TextView) itemView.findViewById(R.id.story_mood_text);
        dateText = (TextView) itemView.findViewById(R.id.datepublished);
        adContainer = (LinearLayout) itemView.findViewById(R.id.n_item_ad);
        itemClickListener = itemClickCallback;
        rootView = itemView;
        // A blank view is made up front so that pause, resume and destroy have a view to call
        // before any ad has been loaded.
        adView = new PublisherAdView(context);
    }

    /**
     * Turns each "&amp;" into "&" before HTML parsing, so text escaped twice still shows a plain
     * ampersand. Text must be non-null; an empty string comes back unchanged.
     */
    private String unescapeAmpersand(String text) {
        // Example: "&amp;amp;" becomes "&amp;" after one replace pass, and fromHtml then shows it
        // as "&". A null title fails at length().
        if (text.length() > 0 && text.contains("&amp;")) {
            text = text.replace("&amp;", "&");
        }
        return text;
    }

    private void onItemClicked(int position, View view) {
        itemClickListener.onPositionChanged(position);
    }

    // Every sixth row carries an ad
    private boolean isAdPosition(int position) {
        // A remainder of 5 marks an ad row: positions 5, 11, 17 and so on.
        return (position % 6) == 5;
    }

    void bind(Article feature, int position) {
        // The lambda captures this position, so it is set again each time a recycled holder is
        // bound.
        rootView.setOnClickListener(v -> onItemClicked(position, v));
        String articleTitle = unescapeAmpersand(feature.getTitle());
        titleText.setText(AppUtils.fromHtml(articleTitle));
        Log.d("DefaultItemVH", "position: " + position + ", title: " +
                feature.getTitle());

        // The pattern gives the 12-hour time with AM/PM, then the full month name, day and year.
        String publishDate = AppUtils.formatStoryDate(feature, "h:mm a MMMM d, yyyy");
        if (!TextUtils.isEmpty(publishDate)) {
            dateText.setText(publishDate);
        }

        // A null or empty mood becomes "" and any other mood is lowercased, so both lookups below
        // get one non-null key.
        String readerReaction = feature.getDominantMood();
        if (TextUtils.isEmpty(readerReaction)) {
            readerReaction = "";
        } else {
            readerReaction = readerReaction.toLowerCase();
        }

        moodText.setText(AppUtils.getMoodLabel(readerReaction));
        moodText.setTextColor(ContextCompat.getColor(context, AppUtils.moodColor(readerReaction)));

        authorName.setText(feature.getByline());

        String value = feature.getAuthorPic();
        if (TextUtils.isEmpty(value)) {
            authorImage.setVisibility(View.GONE);
        } else {
            // A recycled row may have hidden it for an earlier story.
            authorImage.setVisibility(View.VISIBLE);
            authorImage.setImageURI(Uri.parse(value));
        }

        value = feature.getExcerpt();
        if (!TextUtils.isEmpty(value)) {
            contentText.setText(AppUtils.fromHtml(value));
        } else {
            contentText.setText("");
        }

        if (isAdPosition(position)) {
            // The unit depends on the position. The returned view replaces adView, so pause,
            // resume and destroy reach the ad now shown.
            adView = AdHandler.loadAdByUnitId(context, adContainer, AdHandler.getAdUnit(position), AdSize.MEDIUM_RECTANGLE);
        } else {
            // Clears views that a recycled holder kept from an ad row. adView still refers to that
            // earlier ad.
            adContainer.removeAllViews();
        }

        value = feature.getImageUrl();
        if (!TextUtils.isEmpty(value)) {
            thumbnail.setImageURI(Uri.parse(value));
        } else {
            // The cast picks the Uri overload, and null clears the thumbnail from the previous
            // bind.
            thumbnail.setImageURI((Uri) null);
        }
    }

    @Override
    public void onRefresh() {
        // Reached through SectionAdapter.pauseAds when this holder is the adapter's current
        // target.
        adView.pause();
        Log.d("DefaultItemVH","adview onPause" );
    }

    @Override
    public void onClear() {
        // Reached through SectionAdapter.destroyAds. Nothing here reloads the ad until an ad
        // position is bound again.
        adView.destroy();
        Log.d("DefaultItemVH","adview onDestroy" );
    }

    @Override
    public void onLoadComplete() {
        // Reached through SectionAdapter.resumeAds.
        adView.resume();
        Log.d("DefaultItemVH","adview onResume" );
    }

    public PageActions getLifecycleListener() {
        // Returns this holder so the adapter can store it as its PageActions target.
        return this;
    }
}
