package com.tallerel.TallerelMobile.model;

import java.util.ArrayList;

/**
 * A comment in a thread. Replies are Comment objects too, so a thread forms a tree of any depth.
 */
public class Comment
{
    private String text;
    private String title;
    private String summary;
    private String author;
    private String date;
    private String source;
    private String url;
    private String image;
    private String sentiment;
    private int score;
    private long timestamp;
    private boolean hasAuthor;
    private ArrayList<Comment> replies;
    private int replyCount;

    /**
     * Every string starts as "" and sentiment starts as "none", so getters return non-null values
     * until a setter is given null.
     */
    public Comment()
    {
        text = "";
        title = "";
        summary = "";
        author = "";
        date = "";
        source = "";
        url = "";
        image = "";
        sentiment = "none";
        score = 0;
        timestamp = 0;
        hasAuthor = false;
        replies = new ArrayList<Comment>();
        replyCount = 0;
    }

    public String getText()
    {
        return text;
    }

    public void setScore(final int score)
    {
        this.score = score;
    }

    public void setTimestamp(final long timestamp)
    {
        this.timestamp = timestamp;
    }

    /**
     * A null reply is ignored. replyCount is taken from the list size after each add, so it always
     * matches the list.
     */
    public void addReply(final Comment reply)
    {
        if (reply != null)
        {
            replies.add(reply);
            replyCount = replies.size();
        }
    }

    public void setText(final String text)
    {
        // Null becomes "". Any other value is trimmed, so "  great post " is stored as "great
        // post".
        this.text = text == null ? "" : (text.length() > 0 ? text.trim() : "");
    }
    
    //set source info
    public void setSourceInfo(final String src, final String url, final String img)
    {
        this.source = src;
        this.url = url;
        this.image = img;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(final String name)
    {
        author = name == null ? "" : (name.length() > 0 ? name.trim() : "");
        // hasAuthor looks at the untrimmed name. A name of only spaces sets it to true, while
        // author is stored as "".
        hasAuthor = name != null && name.length() > 0;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(final String date)
    {
        this.date = date == null ? "" : (date.length() > 0 ? date.trim() : "");
    }

    public String getUrl(){
        return url;
    }

    public void setSentiment(final String sentiment)
    {
        // Only "pos" and "neg" are kept. Any other string is stored as "none".
        this.sentiment = sentiment.equals("pos") ? "pos" : (sentiment.equals("neg") ? "neg" : "none");
    }
    
    public String getImage()
    {
        return image;
    }
    
    public String getSentiment()
    {
        return sentiment;
    }

    public int getScore()
    {
        return score;
    }

    public boolean hasAuthor()
    {
        return hasAuthor;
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
