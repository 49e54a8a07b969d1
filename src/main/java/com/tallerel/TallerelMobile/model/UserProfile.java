/*
 * Builds a user profile from raw field values and exposes them through getters. Both constructors
 * go through populate; the shorter one fills meUsername and xSlug with "" and xRole with "user".
 * populate runs most fields through clean, which turns null, empty and the text "null" into "" and
 * trims the rest, while birthdate, provider and the last three fields are stored as given.
 * setNames derives fullName from the cleaned first and last names. isComplete checks four of the
 * cleaned fields, and toString prints every field except the separate first and last names in a
 * quoted key-value form.
 */
package com.tallerel.TallerelMobile.model;

/**
 * Object representation of a user profile
 */
public class UserProfile
{
    private String uid;
    /**
     * Derived only in setNames and has no setter, so it always matches the cleaned first and last
     * names.
     */
    private String fullName;
    private String firstName;
    private String lastName;
    private String signature;
    private String timestamp;
    private String city;
    private String province;
    private String birthdate;
    private String profileImg;
    private String provider;
    private String meUsername;
    private String xSlug;
    private String xRole;

    public UserProfile(String uid, String firstName, String lastName, String signature, String timestamp, String birthdate,
                       String city, String province, String profileImg, String provider)
    {
        // The defaults here are what a profile built without the extra fields reports for
        // meUsername, xSlug and xRole.
        populate(uid, firstName, lastName, signature, timestamp,
                birthdate, city, province, profileImg, provider,
                "", "", "user");
    }

    public UserProfile(String uid, String firstName, String lastName, String signature, String timestamp, String birthdate,
                       String city, String province, String profileImg, String provider,
                       String meUsername, String xSlug, String xRole)
    {
        populate(uid, firstName, lastName, signature, timestamp,
                birthdate, city, province, profileImg, provider,
                meUsername, xSlug, xRole);
    }

    private void setNames(String first, String last)
    {
        firstName = clean(first);
        lastName = clean(last);
        // Trimming drops the joining space when one part is empty, so first "Ana" with last null
        // gives "Ana", and two empty names give "".
        fullName = (firstName + " " + lastName).trim();
    }

    private void populate(String uid, String firstName, String lastName, String signature, String timestamp, String birthdate,
                          String city, String province, String profileImg, String provider,
                          String meUsername, String xSlug, String xRole)
    {
        // uid, the names, signature, timestamp, city, province and profileImg are cleaned, so none
        // of them is null after construction.
        this.uid = clean(uid);
        setNames(firstName, lastName);
        this.signature = clean(signature);
        this.timestamp = clean(timestamp);
        // birthdate, provider, meUsername, xSlug and xRole skip clean, so null or "null" is kept
        // as it was passed.
        this.birthdate = birthdate;
        this.city = clean(city);
        this.province = clean(province);
        this.profileImg = clean(profileImg);
        this.provider = provider;
        this.meUsername = meUsername;
        this.xSlug = xSlug;
        this.xRole = xRole;
    }

    private String clean(String item)
    {
        // "null" in any letter case becomes "", and "  Cebu " becomes "Cebu"; "   " passes the
        // length check but trims to "".
        return item == null || item.equalsIgnoreCase("null") || item.length() <= 0 ? "" : item.trim();
    }

    public String getUid()
    {
        return uid;
    }

    public void setProfileImg(String img)
    {
        // Unlike the constructor path, the setters store their argument without clean, so null is
        // stored as null.
        profileImg = img;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setMeUsername(String username)
    {
        meUsername = username;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setXSlug(String slug)
    {
        xSlug = slug;
    }

    public String getSignature()
    {
        return signature;
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    public String getCity()
    {
        return city;
    }

    public String getProvince()
    {
        return province;
    }

    public String getBirthdate()
    {
        return birthdate;
    }

    public String getProfileImg()
    {
        return profileImg;
    }

    public String getProvider()
    {
        return provider;
    }

    public String getMeUsername()
    {
        return meUsername;
    }

    public String getXSlug()
    {
        return xSlug;
    }

    public String getXRole()
    {
        return xRole;
    }

    public boolean isComplete()
    {
        // None of these four fields has a setter and clean never returns null, so the length calls
        // see non-null strings; a profile with a uid and a name but an empty signature returns
        // false.
        return uid.length() > 0 && fullName.length() > 0 && signature.length() > 0 && timestamp.length() > 0;
    }

    public String toString()
    {
        // Values are wrapped in quotes as they are, so a raw field that is null prints as null
        // inside the quotes.
        String ret = "{ uid: \"" + uid + "\"";
        ret += ", name: \"" + fullName + "\"";
        ret += ", signature: \"" + signature + "\"";
        ret += ", timestamp: \"" + timestamp + "\"";
        ret += ", profileimg: \"" + profileImg + "\"";
        ret += ", provider: \"" + provider + "\"";
        ret += ", city: \"" + city + "\"";
        ret += ", province: \"" + province + "\"";
        ret += ", birthdate: \"" + birthdate + "\"";
        ret += ", me_username: \"" + meUsername + "\"";
        ret += ", x_slug: \"" + xSlug + "\"";
        ret += ", x_role: \"" + xRole + "\" }";

        return ret;
    }
}
