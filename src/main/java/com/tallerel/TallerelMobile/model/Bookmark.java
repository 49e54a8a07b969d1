package com.tallerel.TallerelMobile.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bookmark that can travel between Android components as a Parcelable.
 */
public class Bookmark implements Parcelable
{
    public long getAutoId() {
        return autoId;
    }

    public void setAutoId(long autoId) {
        this.autoId = autoId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSection(long section) {
        this.section = section;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAdUnit() {
        return this.adUnit;
    }

    public int describeContents() {
        return 0;
    }

    public long getSection() {
        return this.section;
    }

    public String getUrl() {
        return this.url;
    }

    private long autoId;
    private long categoryId;
    private String title;
    private String adUnit;
    private long section;
    private String url;

    /**
     * Only this constructor sets url to "". The other constructors store whatever url they are
     * given, null included.
     */
    public Bookmark() {
        this.url = "";
    }

    public Bookmark(long autoId, long categoryId, String title, String adUnit, long section, String url) {
        setAutoId(autoId);
        setCategoryId(categoryId);
        setTitle(title);
        setAdUnit(adUnit);
        setSection(section);
        setUrl(url);
    }

    /**
     * autoId is not set here and stays 0.
     */
    public Bookmark(long categoryId, String title, String adUnit, long section, String url) {
        setCategoryId(categoryId);
        setTitle(title);
        setAdUnit(adUnit);
        setSection(section);
        setUrl(url);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: autoId, categoryId, title,
     * adUnit, section, url. If one side is reordered without the other, every later field
     * gets the wrong value.
     */
    public Bookmark(Parcel in) {
        this.autoId = in.readLong();
        this.categoryId = in.readLong();
        this.title = in.readString();
        this.adUnit = in.readString();
        this.section = in.readLong();
        this.url = in.readString();
    }

    /**
     * Neither id is set here, so autoId and categoryId both stay 0.
     */
    public Bookmark(String title, String adUnit, long section, String url) {
        setTitle(title);
        setAdUnit(adUnit);
        setSection(section);
        setUrl(url);
    }

    /**
     * The write order must stay in step with Bookmark(Parcel).
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.autoId);
        dest.writeLong(this.categoryId);
        dest.writeString(this.title);
        dest.writeString(this.adUnit);
        dest.writeLong(this.section);
        dest.writeString(this.url);
    }

    /**
     * Parcelable needs a static CREATOR. createFromParcel and newArray just pass through to the
     * create overloads.
     */
    public static final Creator<Bookmark> CREATOR = new Creator<Bookmark>() {
        public Bookmark create(Parcel in) {
            return new Bookmark(in);
        }

        public Bookmark[] create(int size) {
            return new Bookmark[size];
        }

        @Override
        public Bookmark createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public Bookmark[] newArray(int size) {
            return create(size);
        }
    };
}
