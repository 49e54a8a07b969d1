/*
 * Identifies one of two tabs: badges or challenges.
 */
package com.tallerel.TallerelMobile.types;

public enum GmTab {

    BADGES,
    CHALLENGES
}
