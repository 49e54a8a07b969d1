package com.tallerel.TallerelMobile.model;

/**
 * Sponsor record of an article. Every value defaults to "" so callers can read it without checks.
 */
public class Author
{
    public String name = "";
    public String twitter = "";
    public String facebook = "";
    public String email = "";
    public String website = "";
    public String bio = "";
    public String photo = "";
    public String role = "";
    public String slug = "";
}
