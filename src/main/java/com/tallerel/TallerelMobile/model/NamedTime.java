package com.tallerel.TallerelMobile.model;

/**
 * Pairs a name with an id. Both are set only in the constructor.
 */
public class NamedTime
{
    private String name;
    private long id;

    public NamedTime(String name, long id)
    {
        this.name = name;
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public long getId()
    {
        return id;
    }
}
