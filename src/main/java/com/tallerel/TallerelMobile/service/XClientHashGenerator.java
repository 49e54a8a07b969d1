/*
 * Asks the API for a new client through TallerelApi.generateNewClient when AppPrefs holds no
 * client hash yet; when a hash is already stored, the intent does nothing.
 */
package com.tallerel.TallerelMobile.service;

import android.app.IntentService;
import android.content.Intent;

import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.api.TallerelApi;
import com.tallerel.TallerelMobile.database.AppPrefs;

public class XClientHashGenerator extends IntentService {

    private static final String TAG = XClientHashGenerator.class.getSimpleName();

    public XClientHashGenerator() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppPrefs settings = Tallerel.getAppPrefs();
        String xClientHashKey = settings.getXmmClientHash();
        if(xClientHashKey.length() == 0){
            TallerelApi.generateNewClient();
        }
    }
}
