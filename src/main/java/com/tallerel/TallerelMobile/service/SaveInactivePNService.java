/*
 * Forwards the PN_DATA, PN_UID, PN_SIG and PN_TS extras to UserService.updateInactivePn when every
 * one of them is non-empty.
 */
package com.tallerel.TallerelMobile.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.tallerel.TallerelMobile.api.UserService;

public class SaveInactivePNService extends IntentService {
    public static final String TAG = SaveInactivePNService.class.getSimpleName();

    public SaveInactivePNService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String data = extras.getString("PN_DATA","");
        if(data.length() == 0)
            return;

        String uid = extras.getString("PN_UID","");
        if(uid.length() == 0)
            return;

        String sig = extras.getString("PN_SIG","");
        if(sig.length() == 0)
            return;

        String ts = extras.getString("PN_TS","");
        if(ts.length() == 0)
            return;

        // Any missing or empty extra ends the intent earlier with no call made; the result of the
        // update is not checked here.
        UserService.updateInactivePn(uid, sig, ts, data);

    }
}
