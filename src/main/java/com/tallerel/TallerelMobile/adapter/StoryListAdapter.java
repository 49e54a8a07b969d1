/*
 * Lists articles in a RecyclerView where the article at index 0 gets a larger top-story row and
 * every other article a standard row. getItemViewType picks type 100 or 101 from the index,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts to that
 * holder and binds the article at the same index. Both holders report taps through the shared
 * OnStoryClickListener with the adapter index. Both load a medium-rectangle ad into their row's
 * container: the top story on every bind, standard rows only at every sixth index.
 */
package com.tallerel.TallerelMobile.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdSize;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.database.AdHandler;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.model.Article;

import java.util.List;

public class StoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnStoryClickListener {
        /**
         * Receives the adapter index of the tapped row, which is also the article's index in
         * stories, since the top story is article 0 itself rather than an extra item.
         */
        void onStoryClick(int i);
    }

    private List<Article> stories = null;
    private OnStoryClickListener listener = null;

    public StoryListAdapter(List<Article> stories, OnStoryClickListener listener) {
        this.stories = stories;
        this.listener = listener;
    }

    private boolean isHeader(int position) {
        return position == 0;
    }

    public void setStories(List<Article> s) {
        // Keeps the list by reference and does not notify; callers must call a notify method
        // afterwards.
        stories = s;
    }

    @Override
    public int getItemCount() {
        return stories == null ? 0
                : stories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 100 is the top-story row and 101 a standard row; onCreateViewHolder and onBindViewHolder
        // compare against the same literals, so all three must change together.
        return isHeader(position) ? 100 : 101;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only reached with a non-null list, since getItemCount returns 0 when stories is null.
        Article story = stories.get(position);
        if (getItemViewType(position) == 100) {
            TopStoryViewHolder h = (TopStoryViewHolder) holder;
            h.bind(story, position);
        } else {
            StoryViewHolder h = (StoryViewHolder) holder;
            h.bind(story, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 100) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sectionrow_top, viewGroup, false);
            return new TopStoryViewHolder(view, listener);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sectionrow, viewGroup, false);
            return new StoryViewHolder(view, listener);
        }
    }

    /**
     * Binds one standard row: title, thumbnail, mood, byline, excerpt, author avatar, date, and an
     * ad at ad slots.
     */
    static class StoryViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private final Context context;
        private final TextView titleView;
        private final SimpleDraweeView thumbnail;
        private final TextView authorView;
        private final ImageView authorAvatar;
        private final TextView excerptView;
        private final TextView moodView;
        private final TextView dateView;
        private final LinearLayout adContainer;

        private final OnStoryClickListener listener;

        StoryViewHolder(View itemView, OnStoryClickListener listener) {
            super(itemView);

            this.listener = listener;
            this.itemView = itemView;
            context = itemView.getContext();
            titleView = (TextView) itemView.findViewById(R.id.story_title);
            thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.thumbnail);
            authorView = (TextView) itemView.findViewById(R.id.story_author_name);
            authorAvatar = (ImageView) itemView.findViewById(R.id.story_author_dp);
            excerptView = (TextView) itemView.findViewById(R.id.story_content_detail);
            moodView = (TextView) itemView.findViewById(R.id.story_mood_text);
            dateView = (TextView) itemView.findViewById(R.id.datepublished);
            adContainer = (LinearLayout) itemView.findViewById(R.id.n_item_ad);
        }

        /**
         * Turns "&amp;" into "&" before AppUtils.fromHtml, so a doubly escaped entity such as
         * "&amp;quot;" reaches it as "&quot;". orig must not be null.
         */
        private String unescapeAmp(String orig) {
            if (orig.length() > 0) {
                if (orig.contains("&amp;")) {
                    orig = orig.replace("&amp;", "&");
                }
            }
            return orig;
        }

        private void bind(final Article story, final int position) {
            // A new listener is set on every bind so the captured position matches the row's
            // current index.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStoryClick(position);
                }
            });

            // Set title
            String title = unescapeAmp(story.getTitle());
            // The title must not be null, since unescapeAmp reads its length.
            titleView.setText(AppUtils.fromHtml(title));

            // Set thumbnail
            if (thumbnail != null) {
                String imageUrl = story.getImageUrl();
                if (imageUrl != null && imageUrl.length() > 0) {
                    thumbnail.setImageURI(Uri.parse(imageUrl));
                } else {
                    // Clears the previous story's image on a recycled row.
                    thumbnail.setImageURI((Uri) null);
                }
            }

            // Load ad
            if (isAdSlot(position)) {
                // Each bind at an ad slot starts a new ad load into the container; other rows
                // empty it so a recycled row does not keep an earlier ad.
                AdHandler.loadAdByUnitId(context, adContainer,
                        context.getString(R.string.ad_itemlist_1),
                        AdSize.MEDIUM_RECTANGLE);
            } else {
                adContainer.removeAllViews();
            }

            // Set dominant mood
            String dominantMood = story.getDominantMood();
            // A null dominant mood counts as none. The label and colour are both looked up by the
            // lowercased value.
            String mood = (dominantMood == null ? "" : dominantMood.toLowerCase());
            if (mood.length() > 0) {
                moodView.setText(AppUtils.getMoodLabel(mood));
                // Both lookups use the lowercased mood, so "Happy" and "happy" give the same label
                // and colour; moodColor's result is resolved as a colour resource through
                // ContextCompat.
                moodView.setTextColor(ContextCompat.getColor(context, AppUtils.moodColor(mood)));
            } else {
                moodView.setText("");
            }

            // Set author name
            authorView.setText(story.getByline());

            // Set excerpt
            String exc = story.getExcerpt();
            if (exc != null && exc.length() > 0) {
                excerptView.setText(AppUtils.fromHtml(exc));
            } else {
                excerptView.setText("");
            }

            // Set author avatar
            String authorPic = story.getAuthorPic();
            // An empty author picture hides the avatar. It must not be null.
            if (authorPic.length() == 0) authorAvatar.setVisibility(View.GONE);
            else {
                // A recycled row may have hidden it for an earlier story.
                authorAvatar.setVisibility(View.VISIBLE);
                authorAvatar.setImageURI(Uri.parse(authorPic));
            }

            // Set date
            String df = AppUtils.formatStoryDate(story, "h:mm a MMMM d, yyyy");
            // An empty formatted date leaves the date view unchanged.
            if (df.length() > 0) {
                dateView.setText(df);
            }
        }

        /**
         * Every sixth index from 5: 5 % 6 = 5 gets an ad, 6 % 6 = 0 does not, 11 % 6 = 5 does.
         * Index 0 always uses the top-story row, which loads its own ad.
         */
        private boolean isAdSlot(int position) {
            return (position % 6) == 5; // 5, 11, 17, ...
        }
    }

    /**
     * Binds the row at index 0: title, thumbnail, excerpt and an ad, which it loads on every bind
     * without checking the position.
     */
    static class TopStoryViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private final OnStoryClickListener listener;
        private final View itemView;
        private final TextView titleView;
        private final SimpleDraweeView thumbnail;
        private final TextView excerptView;
        private final LinearLayout adContainer;

        TopStoryViewHolder(View itemView, OnStoryClickListener listener) {
            super(itemView);

            context = itemView.getContext();
            this.listener = listener;
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.story_title);
            thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.thumbnail);
            excerptView = (TextView) itemView.findViewById(R.id.excerpt);
            adContainer = (LinearLayout) itemView.findViewById(R.id.landingAd);
        }

        /**
         * Same as StoryViewHolder.unescapeAmp: "&amp;" becomes "&" before AppUtils.fromHtml, and
         * orig must not be null.
         */
        private String unescapeAmp(String orig) {
            if (orig.length() > 0) {
                if (orig.contains("&amp;")) {
                    orig = orig.replace("&amp;", "&");
                }
            }
            return orig;
        }

        private void bind(final Article story, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStoryClick(position);
                }
            });

            // Set title
            String title = unescapeAmp(story.getTitle());
            titleView.setText(AppUtils.fromHtml(title));

            // Set thumbnail
            String imageUrl = story.getImageUrl();
            // With no image URL or excerpt, this row leaves the thumbnail and excerpt view
            // unchanged.
            if (imageUrl != null && imageUrl.length() > 0) {
                thumbnail.setImageURI(Uri.parse(imageUrl));
            }

            // Set excerpt
            String exc = story.getExcerpt();
            if (exc != null && exc.length() > 0) {
                excerptView.setText(AppUtils.fromHtml(exc));
            }

            // Load ad
            AdHandler.loadAdByUnitId(context, adContainer,
                    context.getString(R.string.ad_itemlist_1),
                    AdSize.MEDIUM_RECTANGLE);
        }
    }
}
