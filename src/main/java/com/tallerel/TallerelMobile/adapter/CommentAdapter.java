/*
 * Shows a list of comments in a RecyclerView, one storycomment_row per comment, with voting and an
 * inline reply box. The list, context and both listeners are static fields, so every adapter
 * instance and every CommentViewHolder shares them, and the holder reads the listeners straight
 * from its click handlers. onCreateViewHolder and onBindViewHolder hand off to createHolder and
 * bind, and the holder's bind stores the comment and its index for those handlers. Votes and
 * replies go out through VoteListener and ReplyListener, which must be set before a user taps the
 * buttons.
 */
package com.tallerel.TallerelMobile.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.model.Comment;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter {

    /**
     * Static, so constructing another adapter replaces the context that createHolder inflates
     * every later row with.
     */
    private static Context context = null;
    /**
     * Shared by all instances; setComments keeps the caller's list object itself, so changes to
     * that list, including those made by addComments, show up in it.
     */
    private static ArrayList<Comment> comments = new ArrayList<>();
    private static VoteListener voteListener = null;
    private static ReplyListener replyListener = null;

    public interface VoteListener {
        /**
         * Receives the row index, the comment id and "pos" or "neg"; the holder changes neither
         * icons nor score itself, so the listener must rebind the row to show the vote.
         */
        void vote(int position, String id, String sentiment);
    }

    public interface ReplyListener {
        /**
         * A false return makes the holder restore the input at once; on true it waits for
         * callback. onReplyPosted is only called when the callback's method is
         * "comments.postComment".
         */
        boolean postReply(int position, String id, String message, com.gigya.socialize.GSResponseListener callback);
        void onReplyPosted(boolean success);
    }

    public CommentAdapter(Context ctx, ArrayList<Comment> c) {
        try {
            context = ctx;
            setComments(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates with the static context rather than the parent's.
     */
    public CommentViewHolder createHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new CommentViewHolder(inflater.inflate(R.layout.storycomment_row, parent, false));
    }

    public void setReplyListener(ReplyListener callback) {
        replyListener = callback;
    }

    public void setVoteListener(VoteListener callback) {
        voteListener = callback;
    }

    public void bind(CommentViewHolder holder, int position) {
        holder.bind(comments.get(position), position);
    }

    /**
     * A null list becomes an empty one so getItemCount has a list to size. Neither this nor
     * addComments notifies the RecyclerView; callers must do that after changing the data.
     */
    public void setComments(ArrayList<Comment> values) {
        if (values == null)
            comments = new ArrayList<>();
        else
            comments = values;
    }

    /**
     * A null batch is ignored; otherwise the batch is appended in place to the held list.
     */
    public void addComments(ArrayList<Comment> additional) {
        if (additional == null) return;
        if (comments == null)
            comments = additional;
        else
            comments.addAll(additional);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bind((CommentViewHolder) holder, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createHolder(parent, type);
    }

    /**
     * Static nested class, so it reaches the listeners only through the adapter's static fields.
     * It keeps the last comment and index passed to bind for its click handlers.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        private Comment comment = null;
        private View replyIndent = null;
        private SimpleDraweeView avatar = null;
        private TextView nameView = null;
        private TextView textView = null;

        private ImageView replyButton = null;

        private TextView votesView = null;
        private ImageView voteUpButton = null;
        private ImageView voteDownButton = null;

        private View replyPanel = null;
        private Button sendButton = null;
        private EditText replyBox = null;
        private ProgressBar replyLoading = null;
        private View replyContent = null;
        private int position = 0;

        public CommentViewHolder(View view) {
            super(view);
            replyIndent = view.findViewById(R.id.replyIndent);
            avatar = (SimpleDraweeView) view.findViewById(R.id.comment_item_dp);
            nameView = (TextView) view.findViewById(R.id.comment_item_name);
            textView = (TextView) view.findViewById(R.id.comment_item_comment);
            replyButton = (ImageView) view.findViewById(R.id.comment_item_reply);
            votesView = (TextView) view.findViewById(R.id.comment_item_votes);
            voteUpButton = (ImageView) view.findViewById(R.id.comment_item_vote_up);
            voteDownButton = (ImageView) view.findViewById(R.id.comment_item_vote_down);
            replyPanel = view.findViewById(R.id.replypanel);
            replyLoading = (ProgressBar) replyPanel.findViewById(R.id.replyloading);
            replyContent = replyPanel.findViewById(R.id.replycontent);
            sendButton = (Button) replyContent.findViewById(R.id.replysend);
            replyBox = (EditText) replyContent.findViewById(R.id.replybox);

            // The handlers read comment and position when tapped, not when created, so a recycled
            // row votes for whatever it was last bound to.
            voteUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    voteListener.vote(position, comment.getId(), "pos");
                }
            });

            voteDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    voteListener.vote(position, comment.getId(), "neg");
                }
            });

            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the reply box empty, with the input shown and the spinner hidden.
                    replyPanel.setVisibility(View.VISIBLE);
                    replyContent.setVisibility(View.VISIBLE);
                    replyLoading.setVisibility(View.GONE);
                    replyBox.setText("");
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Whitespace-only input is ignored: nothing is sent and the panel stays as
                        // it is.
                        String content = replyBox.getText().toString().trim();
                        if (content.length() > 0) {
                            // Swaps the input for the spinner before sending, so the reply box is
                            // hidden while the reply is in flight.
                            replyContent.setVisibility(View.GONE);
                            replyLoading.setVisibility(View.VISIBLE);
                            if (!replyListener.postReply(position, comment.getId(), content, new com.gigya.socialize.GSResponseListener() {
                                @Override
                                public void onGSResponse(String method, com.gigya.socialize.GSResponse response, Object tag) {
                                    // Only a "comments.postComment" response counts as the reply
                                    // result: error code 0 closes the panel, any other code brings
                                    // back the input with the typed text kept, and either way
                                    // onReplyPosted reports the outcome. A response for any other
                                    // method just closes the panel without notifying.
                                    if (method.equals("comments.postComment")) {
                                        boolean success = (response.getErrorCode() == 0);
                                        if (success) {
                                            replyPanel.setVisibility(View.GONE);
                                        } else {
                                            replyContent.setVisibility(View.VISIBLE);
                                            replyLoading.setVisibility(View.GONE);
                                        }
                                        replyListener.onReplyPosted(success);
                                    } else {
                                        replyPanel.setVisibility(View.GONE);
                                    }
                                }
                            })) {
                                // postReply returned false, so the input comes back at once with
                                // the typed text still in it.
                                replyContent.setVisibility(View.VISIBLE);
                                replyLoading.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, such as one from an unset listener, is only printed,
                        // leaving the panel as it was at that point.
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Fills the up arrow for "pos" and the down arrow for "neg", and shows both outlined for
         * anything else. sentiment must not be null, since a switch on a null String throws
         * NullPointerException.
         */
        private void updateVoteIcons(String sentiment) {
            if (voteUpButton != null && voteDownButton != null) {
                switch (sentiment) {
                    case "pos":
                        voteUpButton.setImageResource(R.drawable.ic_comment_voted_up);
                        voteDownButton.setImageResource(R.drawable.ic_comment_vote_down);
                        break;
                    case "neg":
                        voteUpButton.setImageResource(R.drawable.ic_comment_vote_up);
                        voteDownButton.setImageResource(R.drawable.ic_comment_voted_down);
                        break;
                    default:
                        voteUpButton.setImageResource(R.drawable.ic_comment_vote_up);
                        voteDownButton.setImageResource(R.drawable.ic_comment_vote_down);
                        break;
                }
            }
        }

        private void showVotes(int score) {
            if (votesView != null) {
                // Positive scores get a plus sign: 3 shows "+3", 0 shows "0", -2 shows "-2".
                votesView.setText((score > 0 ? "+" : "") + score);
            }
        }

        /**
         * A null item only clears comment and leaves the views showing the previous row.
         */
        public void bind(Comment item, int atIndex) {
            if (item != null) {
                comment = item;
                position = atIndex;

                // Rows are recycled, so a reply panel left open for an earlier comment is closed
                // here.
                replyPanel.setVisibility(View.GONE);
                replyContent.setVisibility(View.GONE);
                replyLoading.setVisibility(View.GONE);

                // Comments where hasThreadId() is true are drawn indented and get no reply button.
                if (comment.hasThreadId()) {
                    replyIndent.setVisibility(View.VISIBLE);
                    replyButton.setVisibility(View.GONE);
                } else {
                    replyIndent.setVisibility(View.GONE);
                    replyButton.setVisibility(View.VISIBLE);
                }

                if (nameView != null) {
                    // The sender name fills the name view and must not be null, since its length
                    // is read.
                    String name = comment.getSenderName();
                    if (name.length() > 0) {
                        nameView.setText(name);
                    } else {
                        nameView.setText("");
                    }
                }
                if (textView != null) {
                    // The text is parsed as HTML; like the name it must not be null.
                    String text = comment.getText();
                    if (text.length() > 0) {
                        textView.setText(Html.fromHtml(text));
                    } else {
                        textView.setText("");
                    }
                }
                if (avatar != null) {
                    String url = comment.getPhotoUrl();
                    if (url != null && url.length() > 0) {
                        avatar.setImageURI(Uri.parse(url));
                    } else {
                        // Clears a recycled row's previous avatar when the comment has no photo.
                        avatar.setImageURI((Uri) null);
                    }
                }

                updateVoteIcons(comment.getSentiment());
                showVotes(comment.getScore());
            } else {
                comment = null;
            }
        }
    }

}
