package com.tallerel.TallerelMobile.model;

/**
 * Sponsor record of an article. Every value defaults to "" so callers can read it without checks.
 */
public class Author
{
    public String companyName = "";
    public String companyImageUrl = "";
    public String companyDescription = "";
    public String campaignAlias = "";
    public String campaignCallout = "";
    public String campaignUrlLinkname = "";
    public String campaignUrl = "";
    public String campaignImageUrl = "";
    public String sponsorshipText = "";
}
