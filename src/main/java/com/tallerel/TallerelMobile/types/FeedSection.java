/*
 * Lists special feed sections, each with a fixed negative integer id from -1 to -4.
 */
package com.tallerel.TallerelMobile.types;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum FeedSection {

    BREAKING_NEWS ( -1 ),
    TOP_STORIES ( -2 ),
    THE_WRAP ( -3 ),
    MOOD ( -4 );

    private int value;

    FeedSection( int value ) {

        this.value = value;
    }

    public int getValue() { return value; }

    /**
     * Reverse map from integer id to section, built once when the class loads.
     */
    private static final Map<Integer, FeedSection> lookup = new HashMap<>();

    static {
        for ( FeedSection item : EnumSet.allOf( FeedSection.class ) ) {
            lookup.put( item.getValue(), item );
        }
    }
}
