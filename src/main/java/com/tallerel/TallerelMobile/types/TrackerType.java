/*
 * Three tracker kinds: app, global and ecommerce.
 */
package com.tallerel.TallerelMobile.types;

public enum TrackerType {

    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER
}
