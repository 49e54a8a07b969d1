/*
 * Names three preference keys: push notifications, home feed and device id.
 */
package com.tallerel.TallerelMobile.types;

public enum PreferenceKey {

    PUSH_NOTIF,
    HOME_FEED,
    DEVICE_ID

}
