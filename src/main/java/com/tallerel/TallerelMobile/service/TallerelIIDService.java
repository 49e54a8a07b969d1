/*
 * Makes sure the device's push token is stored and registered with the server. It reuses the token
 * saved in AppPrefs or fetches one from Firebase, then registers it and records success.
 */
package com.tallerel.TallerelMobile.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.api.TallerelApi;
import com.tallerel.TallerelMobile.database.AppPrefs;
import com.tallerel.TallerelMobile.database.AppUtils;

public class TallerelIIDService extends IntentService {

    @SuppressWarnings("unused")
    private static final String TAG = TallerelIIDService.class.getSimpleName();

    public TallerelIIDService() {
        super(TAG);
    }

    private boolean needsUpload(String registrationId){
        Context context = Tallerel.getContext();
        String version_code = AppUtils.getVersionName(context);
        return (AppUtils.isNetworkAvailable(context) && TallerelApi.registerMobileDevice(registrationId, version_code));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppPrefs settings = Tallerel.getAppPrefs();

        String gcmRegistrationId = settings.getGcmRegistrationId();
        // if not yet generated, do it now
        if(gcmRegistrationId.length() == 0){
            gcmRegistrationId = FirebaseInstanceId.getInstance().getToken();
            // A null token means Firebase has none yet; returning before saving keeps the stored
            // id empty, so the next run tries again.
            if(gcmRegistrationId == null)
                return;
            settings.setGcmRegistrationId(gcmRegistrationId);
        }

        boolean uploaded = needsUpload(gcmRegistrationId);
        // The registration call runs on every handled intent, even when the token was registered
        // before; on success a toast shows "true" and the registered flag is set.
        if(uploaded){
            Toast.makeText(this,uploaded +"",Toast.LENGTH_LONG).show();
            settings.setGcmRegistered();
        }

    }
}
