/*
 * Enumerates brand values, with NONE meaning no brand.
 */
package com.tallerel.TallerelMobile.types;

public enum Brand {

    TALLEREL,
    X,
    NONE
}
