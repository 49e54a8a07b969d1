package com.tallerel.TallerelMobile.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.tallerel.TallerelMobile.types.Brand;

/**
 * Article data that can be passed between Android components as a Parcelable, author details
 * included.
 */
public class Article implements Parcelable
{
    private String title;
    private Brand type;
    private String subtitle;
    private String excerpt;
    private String shareUrl;
    private String imageUrl;
    private String imageCaption;
    private String byline;
    private String slug;
    private String category;
    private String tags;
    private String credit;
    private String caption;
    private String altText;
    private long publishedAt;
    private String kicker;
    private String handle;
    private long createdAt;
    private long videoLength;
    private String sponsored;
    private long hasVideo;
    private Author author;
    private String mediaCredit;
    private long id;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * Any id above 0 keeps the given author. An id of 0 or below replaces it with a blank Author.
     */
    public void setAuthor(long id, Author a)
    {
        applyAuthor(id > 0, a);
    }

    public void setType(Brand t)
    {
        type = t;
    }

    public void setTitle(String t)
    {
        title = t;
    }

    /**
     * This is the only place hasVideo is set outside the parcel constructor, and isSponsored reads
     * it. Either way author ends up non-null.
     */
    public void applyAuthor(boolean isTallerel, Author a)
    {
        if (isTallerel && a != null)
        {
            hasVideo = 1;
            author = a;
        }
        else
        {
            hasVideo = 0;
            author = new Author();
        }
    }

    public String getTitle()
    {
        return title;
    }

    public void setSubtitle(String s)
    {
        subtitle = s;
    }

    public void setCreatedAt(long s)
    {
        createdAt = s;
    }

    public long getCreatedAt()
    {
        return createdAt;
    }


    public void setExcerpt(String s)
    {
        excerpt = s;
    }

    public void setPublishedAt(long s)
    {
        // Zero and negative values both store 0. For example, -5 becomes 0.
        publishedAt = s <= 0 ? 0 : s;
    }

    public Brand getType()
    {
        return type;
    }

    public void setShareUrl(String s)
    {
        shareUrl = s;
    }

    public void setVideoLength(long v)
    {
        videoLength = v;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public void setImageUrl(String s)
    {
        imageUrl = s;
    }

    public String getExcerpt()
    {
        return excerpt;
    }

    public void setImageCaption(String s)
    {
        imageCaption = s;
    }

    public String getShareUrl()
    {
        return shareUrl;
    }

    public void setByline(String b)
    {
        byline = b;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setCategory(String c)
    {
        category = c;
    }

    public String getImageCaption()
    {
        return imageCaption;
    }

    public void setTags(String t)
    {
        tags = t;
    }

    public String getByline()
    {
        return byline;
    }

    public void setCredit(String s)
    {
        credit = s;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCaption(String s)
    {
        caption = s;
    }

    public String getTags()
    {
        return tags;
    }

    public void setAltText(String s)
    {
        altText = s;
    }

    public String getCredit()
    {
        return credit;
    }

    public void setSlug(String s)
    {
        slug = s;
    }

    public String getCaption()
    {
        return caption;
    }

    public void setKicker(String s)
    {
        kicker = s;
    }

    public String getAltText()
    {
        return altText;
    }

    public void setHandle(String s)
    {
        handle = s;
    }

    public String getSlug()
    {
        return slug;
    }

    public void setShareUrlValue(String s)
    {
        sponsored = s;
    }

    public long getPublishedAt()
    {
        return publishedAt;
    }

    public void setMediaCredit(String c)
    {
        // Null, empty or whitespace-only input becomes "". Other text is kept untrimmed, so " AP "
        // stays " AP ". hasMediaCredit depends on this field never being null.
        mediaCredit = (c == null || c.trim().length() == 0) ? "" : c;
    }

    public String getKicker()
    {
        return kicker;
    }

    public String getHandle()
    {
        return handle;
    }

    public String getShareUrlText()
    {
        return sponsored;
    }

    /**
     * Reads the hasVideo field that applyAuthor sets to 1 or 0.
     */
    public boolean isSponsored()
    {
        return (hasVideo > 0);
    }

    /**
     * Looks at videoLength only, not the hasVideo field.
     */
    public boolean hasVideo()
    {
        return (videoLength > 0);
    }

    /**
     * author is created in the constructor and only replaced by applyAuthor, which never stores
     * null.
     */
    public String getAuthorName()
    {
        return author.name;
    }

    public String getAuthorWebsite()
    {
        return author.website;
    }

    public String getAuthorBio()
    {
        return author.bio;
    }

    public String getAuthorPhoto()
    {
        return author.photo;
    }

    public String getAuthorRole()
    {
        return author.role;
    }

    public String getAuthorSlug()
    {
        return author.slug;
    }

    public String getAuthorTwitter()
    {
        return author.twitter ;
    }

    public String getAuthorFacebook()
    {
        return author.facebook;
    }

    public String getAuthorEmail()
    {
        return author.email;
    }

    public boolean hasMediaCredit()
    {
        return mediaCredit.length() > 0;
    }

    public String getMediaCredit()
    {
        return mediaCredit;
    }


    public Article()
    {
        title = "";
        type = Brand.NONE;
        subtitle = "";
        excerpt = "";
        shareUrl = "";
        imageUrl = "";
        imageCaption = "";
        byline = "";
        slug = "";
        category = "";
        tags = "";
        credit = "";
        caption = "";
        altText = "";
        imageUrl = "";
        imageCaption = "";
        publishedAt = 0;
        kicker = "";
        handle = "@rapplerdotcom";
        videoLength = 0;
        sponsored = "";
        hasVideo = 0;
        author = new Author();
        mediaCredit = "";
    }


    protected Article(Parcel in)
    {
        // this() must run first so author exists before its fields are filled from the parcel.
        this();//local fields
        id = in.readLong();
        title = in.readString();
        createdAt = in.readLong();
        // Relies on the name written by type.toString() matching a Brand constant. An unknown name
        // makes valueOf throw IllegalArgumentException.
        type =  Brand.valueOf(in.readString());
        subtitle = in.readString();
        excerpt = in.readString();
        shareUrl = in.readString();
        imageUrl = in.readString();
        imageCaption = in.readString();
        byline = in.readString();
        category = in.readString();
        tags = in.readString();
        credit = in.readString();
        caption = in.readString();
        altText = in.readString();
        slug = in.readString();
        publishedAt = in.readLong();
        kicker = in.readString();
        handle = in.readString();
        sponsored = in.readString();
        videoLength = in.readLong();
        hasVideo = in.readLong();
        author.name = in.readString();
        author.twitter = in.readString();
        author.facebook = in.readString();
        author.email = in.readString();
        author.website = in.readString();
        author.bio = in.readString();
        author.photo = in.readString();
        author.role = in.readString();
        author.slug = in.readString();
        mediaCredit = in.readString();
    }

    @Override
    public int describeContents()
    {
       return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i)
    {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeLong(createdAt);
        // type must be non-null here. The constructor sets Brand.NONE, but setType stores any
        // value it is given.
        dest.writeString(type.toString());
        dest.writeString(subtitle);
        dest.writeString(excerpt);
        dest.writeString(shareUrl);
        dest.writeString(imageUrl);
        dest.writeString(imageCaption);
        dest.writeString(byline);
        dest.writeString(category);
        dest.writeString(tags);
        dest.writeString(credit);
        dest.writeString(caption);
        dest.writeString(altText);
        dest.writeString(slug);
        dest.writeLong(publishedAt);
        dest.writeString(kicker);
        dest.writeString(handle);
        dest.writeString(sponsored);
        dest.writeLong(videoLength);
        dest.writeLong(hasVideo);
        dest.writeString(author.name);
        dest.writeString(author.twitter);
        dest.writeString(author.facebook);
        dest.writeString(author.email);
        dest.writeString(author.website);
        dest.writeString(author.bio);
        dest.writeString(author.photo);
        dest.writeString(author.role);
        dest.writeString(author.slug);
        dest.writeString(mediaCredit);
    }

    /**
     * Parcelable needs a static CREATOR. Both overrides pass through to the create overloads.
     */
    public static final Parcelable.Creator<Article> CREATOR = new  Parcelable.Creator<Article>()
    {
        @Override
        public Article createFromParcel(Parcel source)
        {
            return create(source);
        }

        @Override
        public Article[] newArray(int size)
        {
            return create(size);
        }

        public Article create(Parcel in)
        {
            return new Article(in);
        }

        public Article[] create(int size)
        {
            return new Article[size];
        }
    };

}
