/*
 * Declares one callback that receives a new integer position.
 */
package com.tallerel.TallerelMobile.adapter;

public interface PositionCallback {
    void onPositionChanged(int position);
}
