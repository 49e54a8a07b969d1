/*
 * Lists kinds of user engagement, each paired with a lowercase string value.
 */
package com.tallerel.TallerelMobile.types;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum EngagementType {

    COMMENT ( "comment" ),
    MOOD_VOTE ( "mood_vote" ),
    READ( "read" ),
    SHARE( "share" ),
    WATCH( "watch" );

    private String value;

    EngagementType( String value ) {

        this.value = value;
    }

    public String getValue() { return value; }

    /**
     * Maps each string value back to its constant; the static block fills it once after all
     * constants exist, and the values are distinct, so no key is overwritten.
     */
    private static final Map<String, EngagementType> lookup = new HashMap<>();

    static {
        for ( EngagementType item : EnumSet.allOf( EngagementType.class ) ) {
            lookup.put( item.getValue(), item );
        }
    }

}
