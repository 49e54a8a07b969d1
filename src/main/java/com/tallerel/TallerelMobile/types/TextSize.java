/*
 * Three text size steps, from normal up to biggest.
 */
package com.tallerel.TallerelMobile.types;

public enum TextSize {

    NORMAL,
    BIGGER,
    BIGGEST

}
