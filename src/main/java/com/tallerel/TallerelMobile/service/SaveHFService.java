/*
 * Saves category data passed in the HF_ extras through UserService.updateMyAppCategories, then
 * calls clearNewsUpdate for IdConstants.ID_SPONSOR.
 */
package com.tallerel.TallerelMobile.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.api.UserService;
import com.tallerel.TallerelMobile.database.IdConstants;

public class SaveHFService extends IntentService {

    @SuppressWarnings("unused")
    private static final String TAG = SaveHFService.class.getSimpleName();

    public SaveHFService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String data = extras.getString("HF_DATA","");
        if(data.length() == 0)
            return;

        String uid = extras.getString("HF_UID","");
        if(uid.length() == 0)
            return;

        String sig = extras.getString("HF_SIG","");
        if(sig.length() == 0)
            return;

        String ts = extras.getString("HF_TS","");
        if(ts.length() == 0)
            return;

        // This line is reached only when all four extras are non-empty. The sponsor entry is
        // cleared only after the update call returns, so an empty extra leaves it untouched.
        UserService.updateMyAppCategories(uid, sig, ts, data);
        Tallerel.getAppPrefs().clearNewsUpdate(IdConstants.ID_SPONSOR);
    }
}
