/*
 * Reports a user's engagement with a story to the Gigya gamification API, once for each topic tag
 * that the story's categories fall into. onHandleIntent checks the intent extras and turns the
 * action string into an EngagementType. dispatchCategories parses the comma-separated category ids
 * and checks them against the fixed id lists. sendAction then posts a gm.notifyAction request for
 * every matching tag, and nothing is sent unless the user has a valid session.
 */
package com.tallerel.TallerelMobile.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.database.AuthManager;
import com.tallerel.TallerelMobile.types.EngagementType;
import com.tallerel.TallerelMobile.types.TopicTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GMRecordService extends IntentService {

    public static final String TAG = GMRecordService.class.getSimpleName();

    // Category ids that map to each topic tag
    private static List<Integer> corruptionIds = new ArrayList<>(Arrays.asList(258, 269, 270, 271, 272, 619, 265, 266, 267, 268, 270, 271, 272));
    private static List<Integer> environmentIds = new ArrayList<>(Arrays.asList(223, 252, 105, 680, 705, 675, 676, 677, 678, 679, 681, 684, 634, 647, 648, 651, 652, 653, 656, 657));
    private static List<Integer> campusIds = new ArrayList<>(Arrays.asList(257, 857));
    private static List<Integer> genderIds = new ArrayList<>(Arrays.asList(254));
    private static List<Integer> travelIds = new ArrayList<>(Arrays.asList(835, 59, 106, 838, 844, 848, 605));

    public GMRecordService() {
        super(TAG);
    }

    private void dispatchCategories(EngagementType engagementType, String id, String categories, String url) {
        // Tokens go through Integer.parseInt and any token that fails is dropped, so "258,105,x"
        // yields [258, 105]; a token with a leading space such as " 105" is dropped as well.
        String catsArray[] = categories.split(",");
        if(catsArray.length > 0){
            List<Integer> cats = new ArrayList<>();
            for(String c : catsArray){
                try{
                    cats.add(Integer.parseInt(c));
                }
                catch (Exception e){}
            }
            
            Log.e("TEST","ID: " + id + " CATS: " + categories);

            // Each tag is tested on its own, so one story can trigger several actions. With cats
            // [258, 105], 258 is in the corruption list and 105 is in the environment list, which
            // gives two requests: CORRUPTION and ENVIRONMENT_LOVERS. A tag fires at most once per
            // intent, however many of its ids match.
            if(cats.size() > 0){
                if(!Collections.disjoint(corruptionIds,cats)){
                    Log.e("TEST","ID: " + id + " is corruption");
                    sendAction(TopicTag.CORRUPTION, engagementType, id, url);
                }
                else
                    Log.e("TEST","ID: " + id + " is not corruption");
    
                if(!Collections.disjoint(environmentIds,cats)){
                    Log.e("TEST","ID: " + id + " is environment");
                    sendAction(TopicTag.ENVIRONMENT_LOVERS, engagementType, id, url);
                }
                else
                    Log.e("TEST","ID: " + id + " is not environment");
    
                if(!Collections.disjoint(campusIds,cats)){
                    Log.e("TEST","ID: " + id + " is campus");
                    sendAction(TopicTag.CAMPUS, engagementType, id, url);
                }
                else
                    Log.e("TEST","ID: " + id + " is not campus");
    
                if(!Collections.disjoint(genderIds,cats)){
                    Log.e("TEST","ID: " + id + " is gender");
                    sendAction(TopicTag.GENDER, engagementType, id, url);
                }
                else
                    Log.e("TEST","ID: " + id + " is not gender");
    
                if(!Collections.disjoint(travelIds,cats)){
                    Log.e("TEST","ID: " + id + " is travel");
                    sendAction(TopicTag.TRAVELERS, engagementType, id, url);
                }
                else
                    Log.e("TEST","ID: " + id + " is not travel");
            }
        }
    }


    private void sendAction(final TopicTag tag, final EngagementType engagementType, final String id, String url) {
        AuthManager authManager = Tallerel.getAuthManager();
        // Without a valid session there is no UID to attach, so the action is dropped and not kept
        // for later.
        if(authManager.isSessionValid()){
            GSObject gigyaObject = new GSObject();
            gigyaObject.put("UID",authManager.getUser().getUid());
            // The action name joins the tag value and the engagement value with an underscore; the
            // response is only logged, so a failed request is not retried.
            String action = tag.getValue() + "_" + engagementType.getValue();
            gigyaObject.put("action",action);
            Log.e("TEST","method[gm.notifyAction] ID: " + id +  " PARAMS: " + gigyaObject.toJsonString());
            authManager.getGigya().sendRequest("gm.notifyAction", gigyaObject, false, new GSResponseListener() {
                @Override
                public void onGSResponse(String method, GSResponse response, Object context) {
                    Log.e("TEST", "method[" + method + "]: " + response.toString());
                }
            }, null);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if(bundle == null)
            return;

        // Each required extra defaults to an empty string, and a missing or empty id, categories
        // or action ends the work with nothing sent.
        String id = bundle.getString("id","");
        if(id.length() < 1)
            return;

        String categories = bundle.getString("categories","");
        if(categories.length() == 0)
            return;

        String action = bundle.getString("action","");
        if(action.length() == 0)
            return;

        EngagementType engagementType = null;
        try{
            // valueOf matches the enum constant name exactly and throws for anything else; the
            // exception is swallowed, and the null check below then stops the intent.
            engagementType = EngagementType.valueOf(action);
        }
        catch (Exception e){}

        if(engagementType == null)
            return;

        dispatchCategories(engagementType, id, categories, bundle.getString("url",""));
    }
}
