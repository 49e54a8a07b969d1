/*
 * Distinguishes a regular story item from a wrap item.
 */
package com.tallerel.TallerelMobile.types;

public enum ItemType {

    STORY,
    THE_WRAP
}
