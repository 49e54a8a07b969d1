/*
 * Binds a section's first Article into the header row and handles that row's two ads, a banner and
 * a medium rectangle, both loaded from the position-0 unit on every bind. Article fields are
 * filled the same way as in the regular rows, with missing values emptied or hidden for reuse. The
 * returned ad views are stored, so the PageActions methods pause, resume or destroy both together
 * when SectionAdapter forwards its calls. Clicks report position 0.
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

public class FirstItemViewHolder extends RecyclerView.ViewHolder implements PageActions {

    private final View rootView;
    private final PositionCallback itemClickListener;
    private final Context context;

    private final TextView titleText;
    private final TextView contentText;
    private final TextView dateText;
    private final TextView moodText;
    private final TextView authorName;
    private final ImageView authorImage;
    private final SimpleDraweeView thumbnail;
    private final LinearLayout firstAdContainer;
    private final LinearLayout mediumAdContainer;

    /**
     * Both start as blank views in the constructor, so the PageActions methods have targets before
     * bind. Bind replaces them with the loaded ads.
     */
    private PublisherAdView firstAdView;
    private PublisherAdView mediumAdView;

    FirstItemViewHolder(View itemView, PositionCallback itemClickCallback) {
        super(itemView);
        this.rootView = itemView;
        this.itemClickListener = itemClickCallback;
        this.context = itemView.getContext();
        thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.thumbnail);
        titleText = (TextView) itemView.findViewById(R.id.story_title);
        authorImage = (ImageView) itemView.findViewById(R.id.story_author_dp);
        authorName = (TextView) itemView.findViewById(R.id.story_author_name);
        contentText = (TextView) itemView.findViewById(R.id.story_content_detail);
        moodText = (TextView) itemView.findViewById(R.id.story_mood_text);
        dateText = (TextView) itemView.findViewById(R.id.datepublished);
        firstAdContainer = (LinearLayout) itemView.findViewById(R.id.first_item_ad);
        mediumAdContainer = (LinearLayout) itemView.findViewById(R.id.first_item_ad_medium);

        firstAdView = new PublisherAdView(context);
        mediumAdView = new PublisherAdView(context);
    }

    /**
     * Turns each "&amp;" into "&" before HTML parsing. Text must be non-null; an empty string
     * comes back unchanged.
     */
    private String unescapeAmpersand(String text) {
        // Example: "Q&amp;amp;A" becomes "Q&amp;A" after one replace pass, which fromHtml shows as
        // "Q&A". A null title fails at length().
        if (text.length() > 0 && text.contains("&amp;")) {
            text = text.replace("&amp;", "&");
        }
        return text;
    }

    private void onItemClicked(View view) {
        // The adapter builds this holder only for position 0, so the position is fixed here
        // instead of captured at bind time.
        itemClickListener.onPositionChanged(0);
    }

    public void bind(Article feature) {
        // The method reference fits OnClickListener because onItemClicked takes a single View.
        rootView.setOnClickListener(this::onItemClicked);
        String articleTitle = unescapeAmpersand(feature.getTitle());
        titleText.setText(AppUtils.fromHtml(articleTitle));

        // The pattern gives the 12-hour time with AM/PM, then the full month name, day and year.
        String publishDate = AppUtils.formatStoryDate(feature, "h:mm a MMMM d, yyyy");
        if (!TextUtils.isEmpty(publishDate)) {
            dateText.setText(publishDate);
        }

        // A null or empty mood becomes "" and any other mood is lowercased, so the label and
        // colour lookups share one non-null key.
        String readerReaction = feature.getDominantMood();
        if (TextUtils.isEmpty(readerReaction)) {
            readerReaction = "";
        } else {
            readerReaction = readerReaction.toLowerCase();
        }

        moodText.setText(AppUtils.getMoodLabel(readerReaction));
        moodText.setTextColor(ContextCompat.getColor(context,
                AppUtils.moodColor(readerReaction)));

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

        // Both ads load on every bind. The stored views are replaced with the ones just returned,
        // so the lifecycle calls act on the ads now in the containers.
        firstAdView = AdHandler.loadAdByUnitId(context, firstAdContainer, AdHandler.getAdUnit(0), AdSize.BANNER);
        mediumAdView = AdHandler.loadAdByUnitId(context, mediumAdContainer, AdHandler.getAdUnit(0), AdSize.MEDIUM_RECTANGLE);

        value = feature.getImageUrl();
        if (!TextUtils.isEmpty(value)) {
            thumbnail.setImageURI(Uri.parse(value));
        } else {
            // Casting null to Uri picks that overload and clears the previous thumbnail.
            thumbnail.setImageURI((Uri) null);
        }
    }

    @Override
    public void onRefresh() {
        // Reached through SectionAdapter.pauseAds. It pauses the banner and then the medium ad.
        firstAdView.pause();
        mediumAdView.pause();
        Log.d("FirstItemVH","adView onPause: ");
    }

    @Override
    public void onClear() {
        // Reached through destroyAds. The ads are not reloaded until bind runs again.
        firstAdView.destroy();
        mediumAdView.destroy();
        Log.d("FirstItemVH","adView onDestroy: ");
    }

    @Override
    public void onLoadComplete() {
        // Reached through resumeAds. It resumes both ads.
        firstAdView.resume();
        mediumAdView.resume();
        Log.d("FirstItemVH","adView onResume: ");
    }

    public PageActions getLifecycleListener() {
        // Returns this so SectionAdapter can keep it as its lifecycle target.
        return this;
    }

}
