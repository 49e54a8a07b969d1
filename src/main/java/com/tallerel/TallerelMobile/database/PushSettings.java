/*
 * Holds an on/off push-notification switch for each FeedSection and syncs the switched-off
 * sections with the server. Every section starts enabled, and loadPreferences overrides the
 * switches from default shared preferences keyed by section name. sendPnData hands the disabled
 * sections to SaveInactivePNService as a bracketed, comma-separated list. requestPnData fetches
 * the same format in the background through InactivePnTask and switches the listed sections off.
 */
package com.tallerel.TallerelMobile.database;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.api.UserService;
import com.tallerel.TallerelMobile.model.UserProfile;
import com.tallerel.TallerelMobile.service.SaveInactivePNService;
import com.tallerel.TallerelMobile.types.FeedSection;

import java.util.HashMap;

public final class PushSettings {
    private static PushSettings instance;
    private HashMap<FeedSection, Boolean> switches;
    private Context context;

    /**
     * Callbacks for requestPnData: onStart runs before the request, and onComplete runs with
     * whether a non-empty response arrived.
     */
    public static interface SyncListener {
        public void onStart();

        public void onComplete(boolean result);
    }

    private PushSettings(Context contextP) {
        this.context = (contextP == null) ? Tallerel.getContext() : contextP;
        this.switches = new HashMap<FeedSection, Boolean>();
        // Filling every section here means isEnabled always finds a Boolean for any FeedSection
        // value.
        for (FeedSection feedSection : FeedSection.values()) {
            this.switches.put(feedSection, true);
        }
    }

    public static PushSettings getInstance(Context contextP) {
        if (instance == null) {
            instance = new PushSettings(contextP);
        }
        return instance;
    }

    public void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (FeedSection feedSection : FeedSection.values()) {
            try {
                // A missing key defaults to enabled. A stored value of another type throws and is
                // skipped, which keeps the current switch.
                this.switches.put(feedSection, prefs.getBoolean("" + feedSection, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setEnabled(FeedSection feedSectionP, boolean enabledP) {
        switches.put(feedSectionP, enabledP);
    }

    public void sendPnData(UserProfile userProfileP, Activity parent) {
        if (parent != null && userProfileP != null) {
            String pnData = "";
            int ctr = 0;
            for (FeedSection feedSection : FeedSection.values()) {
                // The list carries the sections that are switched off, and enabled ones are
                // skipped. Example: with sections A and B disabled the extra is "[A, B]"; with
                // none disabled it is "[]".
                if (isEnabled(feedSection)) {
                    continue;
                }
                if (ctr > 0) {
                    pnData += ", ";
                }
                pnData += feedSection;
                ctr++;
            }
            Log.e("TEST","PNdata = " + pnData);
            Intent i = new Intent(parent, SaveInactivePNService.class);
            i.putExtra("PN_DATA", "["+pnData+"]");
            i.putExtra("PN_UID", userProfileP.getUid());
            i.putExtra("PN_SIG", userProfileP.getSignature());
            i.putExtra("PN_TS", userProfileP.getTimestamp());
            parent.startService(i);
        }
    }

    public void requestPnData(UserProfile userProfile, SyncListener listener) {
        // Runs asynchronously, so the switches change only after the fetch finishes, which the
        // listener reports.
        new InactivePnTask(listener, userProfile).execute();
    }

    public void setAllEnabled(boolean enabledP) {
        for (FeedSection feedSection : FeedSection.values()) {
            setEnabled(feedSection, enabledP);
        }
    }

    public boolean isEnabled(FeedSection feedSectionP) {
        return switches.get(feedSectionP);
    }

    private class InactivePnTask extends AsyncTask<Void, Void, Boolean> {
        SyncListener listener;
        UserProfile payload;

        public InactivePnTask(SyncListener listenerP, UserProfile userProfileP) {
            this.listener = listenerP;
            this.payload = userProfileP;
        }

        protected Boolean fetchInactivePns(Void... data) {
            boolean result = false;
            String inactivePn = UserService.fetchInactivePn(payload.getUid(), payload.getSignature(), payload.getTimestamp());

            // An empty response leaves all switches unchanged and reports false.
            if (inactivePn.length() > 0) {
                result = true;
                // Re-enabling everything first makes the response the complete list of disabled
                // sections, rather than a change on top of the current state.
                setAllEnabled(true);
                // Strips the surrounding brackets of the format sendPnData produces: "[A, B]"
                // becomes "A, B", which is then split into A and B.
                inactivePn = inactivePn.substring(1, inactivePn.length() - 1);
                try {
                    if (inactivePn.length() > 0) {
                        String pnData[] = inactivePn.split(", ");
                        for (String tag : pnData) {
                            try {
                                // Names that are not FeedSection constants are ignored, so those
                                // sections stay enabled.
                                FeedSection feedSection = FeedSection.valueOf(tag);
                                setEnabled(feedSection, false);
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        protected void deliverResult(Boolean resultP) {
            this.listener.onComplete(resultP);
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            return fetchInactivePns(params);
        }

        /**
         * AsyncTask runs this and onPreExecute on the main thread, so listener callbacks may touch
         * the UI.
         */
        protected void onPostExecute(Boolean result) {
            deliverResult(result);
        }

        @Override
        protected void onPreExecute() {
            this.listener.onStart();
        }
    }
}
