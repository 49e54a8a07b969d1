/*
 * Stores each refreshed Firebase token in AppPrefs and registers it with the server, marking it
 * registered only when that succeeds.
 */
package com.tallerel.TallerelMobile.service;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.api.TallerelApi;
import com.tallerel.TallerelMobile.database.AppPrefs;
import com.tallerel.TallerelMobile.database.AppUtils;

public class TallerelFirebaseIIDService extends FirebaseInstanceIdService {

    private boolean needsUpload(String registrationId){
        Context context = Tallerel.getContext();
        String version_code = AppUtils.getVersionName(context);
        // The check short-circuits, so no registration call is made while offline; true means the
        // server registration itself returned true.
        return (AppUtils.isNetworkAvailable(context) && TallerelApi.registerMobileDevice(registrationId, version_code));
    }


    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AppPrefs settings = Tallerel.getAppPrefs();
        settings.setGcmRegistrationId(refreshedToken);
        if(needsUpload(refreshedToken)){
            settings.setGcmRegistered();
        }
    }
}
