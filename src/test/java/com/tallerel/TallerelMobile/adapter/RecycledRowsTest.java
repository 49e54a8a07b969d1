/*
 * Builds row holders directly from each adapter, without a RecyclerView, all inflated into one
 * FrameLayout parent. Each holder is bound to a full item, given a red drawable by hand, then
 * bound again to a bare item, and the test checks that every view was reset. Story adapters and
 * the comment adapter are checked this way, and a last test checks that two adapters built side by
 * side keep separate ad settings.
 */
package com.tallerel.TallerelMobile.adapter;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallerel.TallerelMobile.AppTestCase;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.model.Article;
import com.tallerel.TallerelMobile.model.Comment;
import com.tallerel.TallerelMobile.ui.mood.MoodAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lists recycle their rows: a row bound again, to another story or after a refresh, shows nothing
 * of the story it showed before.
 */
public class RecycledRowsTest extends AppTestCase {
    /**
     * Serves only as the parent for inflating row layouts; it is never shown.
     */
    private final FrameLayout parent = new FrameLayout(Tallerel.getContext());

    /**
     * Builds a story with a fixed title. Empty strings for mood, excerpt and image give the bare
     * variant.
     */
    private static Article story(String mood, String excerpt, String image) {
        Article story = new Article();
        story.setTitle("A story");
        story.setDominantMood(mood);
        story.setExcerpt(excerpt);
        story.setImageUrl(image);
        return story;
    }

    /**
     * Rows 0 to 5 show a whole story without an author photo, rows 6 and 7 a bare one with an
     * author photo; row 5 carries an ad.
     */
    private static List<Article> stories() {
        // nCopies repeats one Article object for rows 0 to 5, and rows 6 and 7 also share one
        // object. That is enough, since the rows only read them.
        List<Article> stories = new ArrayList<>(Collections.nCopies(6, story("happy", "An excerpt", "http://img.example/a.png")));
        Article bare = story("", "", "");
        bare.setAuthorPic("http://img.example/author.png");
        stories.add(bare);
        stories.add(bare);
        return stories;
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private RecyclerView.ViewHolder rebind(RecyclerView.Adapter adapter, int type) {
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, type);
        adapter.onBindViewHolder(row, 5);
        assertEquals(1, ((LinearLayout) row.itemView.findViewById(R.id.n_item_ad)).getChildCount());
        ((ImageView) row.itemView.findViewById(R.id.thumbnail)).setImageDrawable(new ColorDrawable(Color.RED));
        adapter.onBindViewHolder(row, 6);
        assertEquals("no ad on this row", 0, ((LinearLayout) row.itemView.findViewById(R.id.n_item_ad)).getChildCount());
        assertEquals("", text(row, R.id.story_content_detail));
        assertNull(((ImageView) row.itemView.findViewById(R.id.thumbnail)).getDrawable());
        assertEquals("the author photo is back", View.VISIBLE, row.itemView.findViewById(R.id.story_author_dp).getVisibility());
        return row;
    }

    @Test
    public void aRecycledStoryRowShowsNothingOfTheEarlierStory() {
        // View type 101 is the story row in the section and story list adapters, and type 2 is the
        // story row in the mood adapter.
        rebind(new com.tallerel.TallerelMobile.ui.section.SectionAdapter(stories(), position -> { }), 101);
        rebind(new MoodAdapter(stories(), position -> { }), 2);
        RecyclerView.ViewHolder row = rebind(new StoryListAdapter(stories(), position -> { }), 101);
        assertEquals("no mood", "", text(row, R.id.story_mood_text));
    }

    @Test
    public void aRecycledCommentRowShowsNothingOfTheEarlierComment() {
        Comment first = new Comment();
        first.setSourceInfo("", "Ana Reyes", "http://img.example/ana.png");
        first.setText("A first comment");
        // The second comment is empty, so rebinding to it must clear every field the first comment
        // filled.
        CommentAdapter adapter = new CommentAdapter(Tallerel.getContext(), new ArrayList<>(Arrays.asList(first, new Comment())));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(row, 0);
        ImageView avatar = row.itemView.findViewById(R.id.comment_item_dp);
        avatar.setImageDrawable(new ColorDrawable(Color.RED));
        adapter.onBindViewHolder(row, 1);
        assertNull(avatar.getDrawable());
        assertEquals("", text(row, R.id.comment_item_name));
    }

    @Test
    public void eachListKeepsItsOwnAdSetting() {
        BaseSectionAdapter xStories = new BaseSectionAdapter(Tallerel.getContext(), stories());
        // The second adapter is built after the first and never bound. The first must still show
        // its ad on its row at position 2 afterwards.
        new SectionAdapter(Tallerel.getContext(), stories());
        RecyclerView.ViewHolder row = xStories.onCreateViewHolder(parent, 2);
        xStories.onBindViewHolder(row, 2);
        assertEquals("the favourites list turns off its own ads only", 1,
                ((LinearLayout) row.itemView.findViewById(R.id.n_item_ad)).getChildCount());
    }
}
