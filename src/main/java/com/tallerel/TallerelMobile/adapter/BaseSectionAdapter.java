/*
 * Shows a list of articles in a RecyclerView, each row with a title, date, mood, author, excerpt,
 * optional thumbnail and, at set positions, an ad. Because getItemViewType returns the position
 * itself, RecyclerView passes each position as the view type to onCreateViewHolder, which picks
 * the first-row layout for 0. Holders are also pooled per position. On each bind the adapter
 * copies its ad switch and ad id into the holder before the holder fills its views. Holder clicks
 * reach the listener with the position stored at bind time.
 */
package com.tallerel.TallerelMobile.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.database.AdHandler;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.model.Article;

import java.util.List;

public class BaseSectionAdapter extends RecyclerView.Adapter {
    private static final String TAG = "BaseSectionAdapter";

    protected List<Article> items;
    /**
     * Handed to holders only when they are created, so set it before the list first lays out rows.
     */
    protected BaseViewHolder.OnItemClickListener itemListener = null;
    protected Context context;

    /**
     * Each adapter keeps its own; its holders get them on every bind.
     */
    protected String adId = "";
    /**
     * True unless the three-argument constructor is given false.
     */
    protected boolean adsEnabled;

    public BaseSectionAdapter(Context context, List<Article> items) {
        this.context = context;
        this.items = items;
        this.adsEnabled = true;
    }

    public BaseSectionAdapter(Context context, List<Article> items, boolean enableAds) {
        this.context = context;
        this.items = items;
        this.adsEnabled = enableAds;
    }

    /**
     * Null is ignored, so an installed listener cannot be cleared through this method.
     */
    public void setItemListener(BaseViewHolder.OnItemClickListener listener) {
        if (listener != null) {
            itemListener = listener;
        }
    }

    /**
     * Ad settings are copied before bind because bind reads them to decide whether to load an ad.
     */
    public void bindViewHolder(BaseViewHolder viewHolder, int position) {
        viewHolder.adsEnabled = adsEnabled;
        viewHolder.adId = adId;
        viewHolder.bind(items.get(position), position);
    }

    public void setAdId(String adId) {
        // Null and empty both map to an empty id, which bind takes as the cue to use the default
        // top-section ad resource.
        if ((adId != null) && (adId.length() > 0)) {
            this.adId = adId;
        } else {
            this.adId = "";
        }
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the list to redraw.
     */
    public void setItems(List<Article> items) {
        this.items = items;
    }

    /**
     * The position argument is the view type from onCreateViewHolder, which equals the adapter
     * position because of getItemViewType.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup viewGroup, int position) {
        View view;
        if (position == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.sectionrow_first, viewGroup, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.sectionrow, viewGroup, false);
        }
        BaseViewHolder viewHolder = new BaseViewHolder(context, view, position);
        viewHolder.setItemListener(itemListener);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView asks for no rows.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type. This lets row 0 use its own layout and ad
        // container, and keeps a holder from being reused at another position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder gvh, int i) {
        bindViewHolder((BaseViewHolder) gvh, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int type) {
        return createItemViewHolder(vg, type);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout adContainer = null;
        private boolean adsEnabled;
        private String adId = "";
        private OnItemClickListener itemListener = null;
        private TextView titleView;
        private ImageView authorImage;
        private TextView authorName;
        private TextView contentView;
        private TextView moodView;
        private TextView dateView;
        private SimpleDraweeView thumbnail;
        protected Context context;
        protected Resources resources;
        protected int position;

        /**
         * The position chooses which ad container id to look up: first_item_ad for row 0 and
         * n_item_ad otherwise. Either may be missing from the layout, in which case it stays null.
         */
        public BaseViewHolder(Context context, View v, int position) {
            super(v);
            this.context = context;
            resources = context.getResources();
            thumbnail = (SimpleDraweeView) v.findViewById(R.id.thumbnail);
            titleView = (TextView) v.findViewById(R.id.story_title);
            authorImage = (ImageView) v.findViewById(R.id.story_author_dp);
            authorName = (TextView) v.findViewById(R.id.story_author_name);
            contentView = (TextView) v.findViewById(R.id.story_content_detail);
            moodView = (TextView) v.findViewById(R.id.story_mood_text);
            dateView = (TextView) v.findViewById(R.id.datepublished);
            adContainer = (LinearLayout) v.findViewById((position == 0) ? R.id.first_item_ad : R.id.n_item_ad);
            v.setOnClickListener(this);
        }

        public void setItemListener(OnItemClickListener itemListener) {
            if (itemListener != null) {
                this.itemListener = itemListener;
            }
        }

        /**
         * Stores the position for click reporting, then fills each view from the article. Ads are
         * requested only when enabled and when the layout has an ad container.
         */
        public void bind(Article item, int position) {
            this.position = position;

            String titleText = item.getTitle();
            titleView.setText(AppUtils.fromHtml(titleText));
            
            // An empty formatted date leaves the date view's current text in place.
            String dateText = AppUtils.formatStoryDate(item, "h:mm a MMMM d, yyyy");
            if (dateText.length() > 0) {
                dateView.setText(dateText);
            }

            String moodText = item.getDominantMood();
            // Lowercased so mood lookups match whatever case the dominant mood uses.
            moodText = (moodText == null) ? "" : moodText.toLowerCase();
            // The mood label and color both come from the lowercased key; with no mood, the text
            // is cleared.
            if (moodText.length() > 0) {
                moodView.setText(AppUtils.getMoodLabel(moodText));
                moodView.setTextColor(ContextCompat.getColor(context, AppUtils.moodColor(moodText)));
            } else {
                moodView.setText("");
            }

            authorName.setText(item.getByline());
            
            String imageString = item.getAuthorPic();
            // getAuthorPic must not return null, because only emptiness is checked. An empty value
            // hides the author image.
            if (imageString.length() == 0) {
                authorImage.setVisibility(View.GONE);
            } else {
                // A recycled row may have hidden it for an earlier story.
                authorImage.setVisibility(View.VISIBLE);
                authorImage.setImageURI(Uri.parse(imageString));
            }
            
            String contentText = item.getExcerpt();
            // Null and empty excerpts both clear the text.
            if ((contentText != null) && !contentText.isEmpty()) {
                contentView.setText(AppUtils.fromHtml(contentText));
            } else {
                contentView.setText("");
            }

            // ads are placed at fixed positions in the list
            if (adsEnabled && (adContainer != null)) {
                // Positions 2 to 20 in steps of three each load a different ad unit resource.
                // Position 0 prefers the adapter's ad id, and any other position shows no ad.
                switch(position) {
                    case 0:
                        if (adId.length() > 0) {
                            Log.e("TEST SEC ADID", "id=" + adId);
                            AdHandler.showAdByUnitId(context, adContainer, adId);
                        } else {
                            Log.e("TEST SEC ADID", "id=null");
                            AdHandler.showAdByResId(context, adContainer, R.string.ad_section_top);
                        }
                        break;
                    case 2:
                        AdHandler.showAdByResId(context, adContainer, R.string.ad_itemlist_1);
                        break;
                    case 5:
                        AdHandler.showAdByResId(context, adContainer, R.string.ad_itemlist_2);
                        break;
                    case 8:
                        AdHandler.showAdByResId(context, adContainer, R.string.ad_itemlist_3);
                        break;
                    case 11:
                        AdHandler.showAdByResId(context, adContainer, R.string.ad_itemlist_4);
                        break;
                    case 14:
                        AdHandler.showAdByResId(context, adContainer, R.string.ad_itemlist_5);
                        break;
                    case 17:
                        AdHandler.showAdByResId(context, adContainer, R.string.ad_itemlist_6);
                        break;
                    case 20:
                        AdHandler.showAdByResId(context, adContainer, R.string.ad_itemlist_7);
                        break;
                }
            }

            // thumbnail is optional in the layout. A null or empty image URL clears the image.
            if (thumbnail != null) {
                String imageUrl = item.getImageUrl();
                if ((imageUrl != null) && (imageUrl.length() > 0)) {
                    thumbnail.setImageURI(Uri.parse(imageUrl));
                } else {
                    thumbnail.setImageURI((Uri) null);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Reports the position recorded in the most recent bind; with no listener, the click
            // is only logged.
            if (itemListener != null) {
                Log.e("TEST", TAG + "mItemListener is not null ");
                itemListener.onItemClick(v, position);
            } else {
                Log.e("TEST", TAG + "mItemListener is null ");
            }
        }
        
        /**
         * Receives the clicked row view and the position set at bind.
         */
        public interface OnItemClickListener {
            void onItemClick(View v, int position);
        }
    }
}
