package com.tallerel.TallerelMobile.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bookmark that can travel between Android components as a Parcelable.
 */
public class Bookmark implements Parcelable
{
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDescription() {
        return this.description;
    }

    public int describeContents() {
        return 0;
    }

    public long getSortOrder() {
        return this.sortOrder;
    }

    public String getTag() {
        return this.tag;
    }

    private long startTime;
    private long endTime;
    private String title;
    private String description;
    private long sortOrder;
    private String tag;

    /**
     * Only this constructor sets tag to "". The other constructors store whatever tag they are
     * given, null included.
     */
    public Bookmark() {
        this.tag = "";
    }

    public Bookmark(long startTime, long endTime, String title, String description, long sortOrder, String tag) {
        setStartTime(startTime);
        setEndTime(endTime);
        setTitle(title);
        setDescription(description);
        setSortOrder(sortOrder);
        setTag(tag);
    }

    /**
     * startTime is not set here and stays 0.
     */
    public Bookmark(long endTime, String title, String description, long sortOrder, String tag) {
        setEndTime(endTime);
        setTitle(title);
        setDescription(description);
        setSortOrder(sortOrder);
        setTag(tag);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: startTime, endTime, title,
     * description, sortOrder, tag. If one side is reordered without the other, every later field
     * gets the wrong value.
     */
    public Bookmark(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.title = in.readString();
        this.description = in.readString();
        this.sortOrder = in.readLong();
        this.tag = in.readString();
    }

    /**
     * Neither time is set here, so startTime and endTime both stay 0.
     */
    public Bookmark(String title, String description, long sortOrder, String tag) {
        setTitle(title);
        setDescription(description);
        setSortOrder(sortOrder);
        setTag(tag);
    }

    /**
     * The write order must stay in step with Bookmark(Parcel).
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeLong(this.sortOrder);
        dest.writeString(this.tag);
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
