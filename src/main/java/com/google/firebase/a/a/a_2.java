/*
 * Exception type extending FirebaseException whose only content is the message given to its
 * constructor.
 */
package com.google.firebase.a.a;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.firebase.FirebaseException;

@KeepForSdk
public class a_2 extends FirebaseException {
    public a_2(String name) {
        super(name);
    }
}
