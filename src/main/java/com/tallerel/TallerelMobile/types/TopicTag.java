/*
 * Lists topic tags, each paired with a lowercase, underscore-separated string value.
 */
package com.tallerel.TallerelMobile.types;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TopicTag {

    CORRUPTION ( "corruption" ),
    ENVIRONMENT_LOVERS( "environment_lovers" ),
    CAMPUS( "campus" ),
    GENDER( "gender" ),
    TRAVELERS( "travelers" );

    private String value;

    TopicTag( String value ) {

        this.value = value;
    }

    public String getValue() { return value; }

    /**
     * Maps each string value back to its tag; the static block fills it once when the class loads,
     * and the distinct values keep every tag reachable.
     */
    private static final Map<String, TopicTag> lookup = new HashMap<String, TopicTag>();

    static {
        for ( TopicTag item : EnumSet.allOf( TopicTag.class ) ) {
            lookup.put( item.getValue(), item );
        }
    }

}
