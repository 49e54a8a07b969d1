/*
 * Declares three no-argument callbacks for an implementing class to handle.
 */
package com.tallerel.TallerelMobile.adapter;

public interface PageActions {
    void onRefresh();
    void onClear();
    void onLoadComplete();
}
