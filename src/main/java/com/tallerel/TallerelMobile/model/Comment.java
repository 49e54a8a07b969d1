/*
 * Models a comment with sender details, score, sentiment, an optional thread id and nested replies
 * that are themselves Comments. The constructor gives every field a non-null default. setId,
 * setThreadId and setText map null to "" and trim other input, setSentiment reduces input to one
 * of three values, and addReply keeps replyCount equal to the size of the replies list.
 */
package com.tallerel.TallerelMobile.model;

import java.util.ArrayList;

public class Comment
{
    private String id;
    private String title;
    private String summary;
    private String threadId;
    private String text;
    private String senderUid;
    private String senderName;
    private String photoUrl;
    private String sentiment;
    private int score;
    private long timestamp;
    /**
     * Set only by setThreadId, alongside threadId.
     */
    private boolean hasThreadId;
    /**
     * replyCount is updated only by addReply, so items added through the list that getReplies
     * returns leave the count unchanged.
     */
    private ArrayList<Comment> replies;
    private int replyCount;

    public Comment()
    {
        id = "";
        title = "";
        summary = "";
        threadId = "";
        text = "";
        senderUid = "";
        senderName = "";
        photoUrl = "";
        // Same value setSentiment falls back to for anything other than "pos" or "neg".
        sentiment = "none";
        score = 0;
        timestamp = 0;
        hasThreadId = false;
        replies = new ArrayList<Comment>();
        replyCount = 0;
    }

    public String getId()
    {
        return id;
    }

    public void setScore(final int score)
    {
        this.score = score;
    }

    public void setTimestamp(final long timestamp)
    {
        this.timestamp = timestamp;
    }

    public void addReply(final Comment reply)
    {
        if (reply != null)
        {
            replies.add(reply);
            // Recomputed from the list size rather than incremented, so it matches the list at the
            // time of the call.
            replyCount = replies.size();
        }
    }

    public void setId(final String id)
    {
        // For example, "  42 " is stored as "42", and null or "" as "".
        this.id = id == null ? "" : (id.length() > 0 ? id.trim() : "");
    }
    
    //set source info
    public void setSourceInfo(final String senderUid, final String senderName, final String photoUrl)
    {
        // Stored as given, with no trimming or null mapping, unlike setText.
        this.senderUid = senderUid;
        this.senderName = senderName;
        this.photoUrl = photoUrl;
    }

    public String getThreadId()
    {
        return threadId;
    }

    public void setThreadId(final String threadId)
    {
        this.threadId = threadId == null ? "" : (threadId.length() > 0 ? threadId.trim() : "");
        // hasThreadId looks at the untrimmed id. An id of only spaces sets it to true, while
        // threadId is stored as "".
        hasThreadId = threadId != null && threadId.length() > 0;
    }

    public String getText()
    {
        return text;
    }

    public void setText(final String text)
    {
        this.text = text == null ? "" : (text.length() > 0 ? text.trim() : "");
    }

    public String getSenderName(){
        return senderName;
    }

    public void setSentiment(final String sentiment)
    {
        // The match is case-sensitive, so "POS" or "positive" becomes "none".
        this.sentiment = sentiment.equals("pos") ? "pos" : (sentiment.equals("neg") ? "neg" : "none");
    }
    
    public String getPhotoUrl()
    {
        return photoUrl;
    }
    
    public String getSentiment()
    {
        return sentiment;
    }

    public int getScore()
    {
        return score;
    }

    public boolean hasThreadId()
    {
        return hasThreadId;
    }

    public ArrayList<Comment> getReplies()
    {
        return replies;
    }

    public int getReplyCount()
    {
        return replyCount;
    }
}
