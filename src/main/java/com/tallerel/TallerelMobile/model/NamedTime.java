package com.tallerel.TallerelMobile.model;

/**
 * Pairs a name with a time value. Both are set only in the constructor.
 */
public class NamedTime
{
    private String name;
    private long time;

    public NamedTime(String name, long time)
    {
        this.name = name;
        this.time = time;
    }

    public String getName()
    {
        return name;
    }

    public long getTime()
    {
        return time;
    }
}
