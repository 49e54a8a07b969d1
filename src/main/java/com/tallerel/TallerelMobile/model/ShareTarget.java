package com.tallerel.TallerelMobile.model;

import android.graphics.drawable.Drawable;

/**
 * One app offered in the share dialog. toString gives the label the dialog list shows.
 */
public class ShareTarget
{
    public String message;
    public Drawable icon;
    public String packageName;
    public String packageLabel;

    public ShareTarget(String message, Drawable icon, String packageName, String packageLabel)
    {
        this.message = message;
        this.icon = icon;
        this.packageName = packageName;
        this.packageLabel = packageLabel;
    }

    @Override
    public String toString()
    {
        return packageLabel;
    }
}
