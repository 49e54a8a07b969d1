/*
 * Holds an article's text, category, mood, expiry, redirect and sponsor data, with plain setters
 * and getters, and flattens it into an Android Parcel so it can move between components. The
 * no-argument constructor gives every String field a non-null default (empty for all but
 * twitterId) and creates a blank Author. The Parcel constructor calls that constructor first and
 * then overwrites every field in the exact order writeToParcel writes them. Sponsor state lives in
 * two fields that applySponsor sets together: the sponsored flag and the sponsor Author, whose
 * fields the company and campaign getters read directly.
 */
package com.tallerel.TallerelMobile.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.tallerel.TallerelMobile.types.Brand;

/**
 * Article data that can be passed between Android components as a Parcelable, sponsor details
 * included.
 */
public class Article implements Parcelable
{
    private String storyId;
    /**
     * Crosses a Parcel as type.toString() and comes back through Brand.valueOf, so the written
     * name must be one valueOf accepts.
     */
    private Brand type;
    private String title;
    private String categoryList;
    private String excerpt;
    private String fullText;
    private String imageUrl;
    private String byline;
    private String authorPic;
    private String datePublished;
    private String moods;
    private String articleUrl;
    private String dominantMood;
    private String featuredMarkup;
    /**
     * Never negative when set through setExpiryDate, which turns any value at or below 0 into 0.
     */
    private long expiryDate;
    private String country;
    private String twitterId;
    private long categoryId;
    private long brandRap;
    private String hashtags;
    /**
     * applySponsor stores only 1 or 0 here, but the Parcel constructor copies whatever long was
     * written.
     */
    private long sponsored;
    /**
     * Holds the caller's Author reference, not a copy, when applySponsor accepts it.
     */
    private Author sponsor;
    private String redirectUrl;
    /**
     * Not set by either constructor path except the Parcel one, so a new Article has id 0; it is
     * the first value in the Parcel.
     */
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
     * A sponsorFlag above 0 keeps the given sponsor. 0 or below replaces it with a blank Author.
     */
    public void setSponsor(long sponsorFlag, Author a)
    {
        // For example, setSponsor(2, a) keeps a with sponsored 1, while setSponsor(0, a) drops a
        // and stores a blank Author.
        applySponsor(sponsorFlag > 0, a);
    }

    public void setType(Brand t)
    {
        type = t;
    }

    public void setStoryId(String t)
    {
        storyId = t;
    }

    /**
     * This is the only place sponsored is set outside the parcel constructor, and isSponsored reads
     * it. Either way sponsor ends up non-null.
     */
    public void applySponsor(boolean isSponsored, Author a)
    {
        // A null Author falls to the else branch even when isSponsored is true, so sponsored ends
        // up 0 rather than pointing at nothing.
        if (isSponsored && a != null)
        {
            sponsored = 1;
            sponsor = a;
        }
        else
        {
            sponsored = 0;
            sponsor = new Author();
        }
    }

    public String getStoryId()
    {
        return storyId;
    }

    public void setTitle(String s)
    {
        title = s;
    }

    public void setCategoryId(long s)
    {
        categoryId = s;
    }

    public long getCategoryId()
    {
        return categoryId;
    }


    public void setCategoryList(String s)
    {
        categoryList = s;
    }

    public void setExpiryDate(long s)
    {
        // For example, -5 and 0 both store 0, while 1200 is kept as 1200.
        expiryDate = s <= 0 ? 0 : s;
    }

    public Brand getType()
    {
        return type;
    }

    public void setExcerpt(String s)
    {
        excerpt = s;
    }

    public void setBrandRap(long v)
    {
        brandRap = v;
    }

    public String getTitle()
    {
        return title;
    }

    public void setFullText(String s)
    {
        fullText = s;
    }

    public String getCategoryList()
    {
        return categoryList;
    }

    public void setImageUrl(String s)
    {
        imageUrl = s;
    }

    public String getExcerpt()
    {
        return excerpt;
    }

    public void setByline(String b)
    {
        byline = b;
    }

    public String getFullText()
    {
        return fullText;
    }

    public void setDatePublished(String c)
    {
        datePublished = c;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setMoods(String t)
    {
        moods = t;
    }

    public String getByline()
    {
        return byline;
    }

    public void setArticleUrl(String s)
    {
        articleUrl = s;
    }

    public String getDatePublished()
    {
        return datePublished;
    }

    public void setDominantMood(String s)
    {
        dominantMood = s;
    }

    public String getMoods()
    {
        return moods;
    }

    public void setFeaturedMarkup(String s)
    {
        featuredMarkup = s;
    }

    public String getArticleUrl()
    {
        return articleUrl;
    }

    public void setAuthorPic(String s)
    {
        authorPic = s;
    }

    public String getDominantMood()
    {
        return dominantMood;
    }

    public void setCountry(String s)
    {
        country = s;
    }

    public String getFeaturedMarkup()
    {
        return featuredMarkup;
    }

    public void setTwitterId(String s)
    {
        twitterId = s;
    }

    public String getAuthorPic()
    {
        return authorPic;
    }

    public void setHashtags(String s)
    {
        hashtags = s;
    }

    public long getExpiryDate()
    {
        return expiryDate;
    }

    public void setRedirectUrl(String c)
    {
        // Null, empty or whitespace-only input becomes "". Other text is kept untrimmed, so " AP "
        // stays " AP ". hasRedirectUrl depends on this field never being null.
        redirectUrl = (c == null || c.trim().length() == 0) ? "" : c;
    }

    public String getCountry()
    {
        return country;
    }

    public String getTwitterId()
    {
        return twitterId;
    }

    public String getHashtags()
    {
        return hashtags;
    }

    /**
     * Reads the sponsored field that applySponsor sets to 1 or 0.
     */
    public boolean isSponsored()
    {
        // Any positive value counts, so a Parcel carrying 5 also reads as sponsored.
        return (sponsored > 0);
    }

    /**
     * Looks at brandRap only, not the sponsored field.
     */
    public boolean isBrandRap()
    {
        return (brandRap > 0);
    }

    /**
     * sponsor is created in the constructor and only replaced by applySponsor, which never stores
     * null.
     */
    public String getCompanyName()
    {
        return sponsor.companyName;
    }

    public String getCampaignCallout()
    {
        // Because sponsor may be the caller's own Author object, changes made to it after
        // applySponsor show up in these getters.
        return sponsor.campaignCallout;
    }

    public String getCampaignUrlLinkname()
    {
        return sponsor.campaignUrlLinkname;
    }

    public String getCampaignUrl()
    {
        return sponsor.campaignUrl;
    }

    public String getCampaignImageUrl()
    {
        return sponsor.campaignImageUrl;
    }

    public String getSponsorshipText()
    {
        return sponsor.sponsorshipText;
    }

    public String getCompanyImageUrl()
    {
        return sponsor.companyImageUrl ;
    }

    public String getCompanyDescription()
    {
        return sponsor.companyDescription;
    }

    public String getCampaignAlias()
    {
        return sponsor.campaignAlias;
    }

    public boolean hasRedirectUrl()
    {
        // The setter maps null and whitespace-only input to "", so setRedirectUrl("  ") makes this
        // return false.
        return redirectUrl.length() > 0;
    }

    public String getRedirectUrl()
    {
        return redirectUrl;
    }


    public Article()
    {
        // Every String gets a non-null default here, so getters on a fresh Article return ""
        // rather than null.
        storyId = "";
        type = Brand.NONE;
        title = "";
        categoryList = "";
        excerpt = "";
        fullText = "";
        imageUrl = "";
        byline = "";
        authorPic = "";
        datePublished = "";
        moods = "";
        articleUrl = "";
        dominantMood = "";
        featuredMarkup = "";
        fullText = "";
        imageUrl = "";
        expiryDate = 0;
        country = "";
        twitterId = "@rapplerdotcom";
        brandRap = 0;
        hashtags = "";
        sponsored = 0;
        // Creating sponsor here lets the sponsor getters and the Parcel constructor use it without
        // a null check.
        sponsor = new Author();
        redirectUrl = "";
    }


    protected Article(Parcel in)
    {
        // this() must run first so sponsor exists before its fields are filled from the parcel.
        this();//local fields
        // Reads the 32 values in writeToParcel's order; authorPic comes after featuredMarkup
        // there, not in field declaration order, and any mismatch shifts every later field.
        id = in.readLong();
        storyId = in.readString();
        categoryId = in.readLong();
        // The string read here is the Brand name written by type.toString().
        type =  Brand.valueOf(in.readString());
        title = in.readString();
        categoryList = in.readString();
        excerpt = in.readString();
        fullText = in.readString();
        imageUrl = in.readString();
        byline = in.readString();
        datePublished = in.readString();
        moods = in.readString();
        articleUrl = in.readString();
        dominantMood = in.readString();
        featuredMarkup = in.readString();
        authorPic = in.readString();
        expiryDate = in.readLong();
        country = in.readString();
        twitterId = in.readString();
        hashtags = in.readString();
        brandRap = in.readLong();
        // sponsored is taken straight from the Parcel, bypassing applySponsor, so it keeps
        // whatever value was written.
        sponsored = in.readLong();
        // Fills the blank Author made by this(), so the sponsor fields are restored even when
        // sponsored is 0.
        sponsor.companyName = in.readString();
        sponsor.companyImageUrl = in.readString();
        sponsor.companyDescription = in.readString();
        sponsor.campaignAlias = in.readString();
        sponsor.campaignCallout = in.readString();
        sponsor.campaignUrlLinkname = in.readString();
        sponsor.campaignUrl = in.readString();
        sponsor.campaignImageUrl = in.readString();
        sponsor.sponsorshipText = in.readString();
        redirectUrl = in.readString();
    }

    @Override
    public int describeContents()
    {
       // Returning 0 tells Android the Parcel holds no file descriptors.
       return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i)
    {
        // Writes 32 values; the Parcel constructor must read them back in this same order and with
        // the same long or String type.
        dest.writeLong(id);
        dest.writeString(storyId);
        dest.writeLong(categoryId);
        dest.writeString(type.toString());
        dest.writeString(title);
        dest.writeString(categoryList);
        dest.writeString(excerpt);
        dest.writeString(fullText);
        dest.writeString(imageUrl);
        dest.writeString(byline);
        dest.writeString(datePublished);
        dest.writeString(moods);
        dest.writeString(articleUrl);
        dest.writeString(dominantMood);
        dest.writeString(featuredMarkup);
        dest.writeString(authorPic);
        dest.writeLong(expiryDate);
        dest.writeString(country);
        dest.writeString(twitterId);
        dest.writeString(hashtags);
        dest.writeLong(brandRap);
        // All nine sponsor fields are written even for an unsponsored article, carrying the blank
        // Author's values.
        dest.writeLong(sponsored);
        dest.writeString(sponsor.companyName);
        dest.writeString(sponsor.companyImageUrl);
        dest.writeString(sponsor.companyDescription);
        dest.writeString(sponsor.campaignAlias);
        dest.writeString(sponsor.campaignCallout);
        dest.writeString(sponsor.campaignUrlLinkname);
        dest.writeString(sponsor.campaignUrl);
        dest.writeString(sponsor.campaignImageUrl);
        dest.writeString(sponsor.sponsorshipText);
        dest.writeString(redirectUrl);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild Article objects
     * from a Parcel.
     */
    public static final Parcelable.Creator<Article> CREATOR = new  Parcelable.Creator<Article>()
    {
        @Override
        public Article createFromParcel(Parcel source)
        {
            // Delegates to create(Parcel), which calls the protected Parcel constructor.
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
