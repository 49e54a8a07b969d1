/*
 * Turns incoming Firebase data messages into story notifications. onMessageReceived pulls the id
 * and body fields from the data payload, and messages missing either field are ignored.
 * notifyStory checks the breaking-news preference, marks the story read in the notification store
 * and builds an open intent and a delete intent. showNotification then posts the notification with
 * the app name as its title.
 */
package com.tallerel.TallerelMobile.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.activity.StoryViewActivity;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.types.FeedSection;

import java.util.Map;

public class NotificationListenerService extends FirebaseMessagingService {

    @SuppressWarnings("unused")
    public static final String TAG = NotificationListenerService.class.getSimpleName();

    private void showNotification(int mId, String message, PendingIntent pendingIntent, PendingIntent pendingDeleteIntent){
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Auto-cancel removes the notification when it is tapped; the delete intent fires when the
        // user dismisses it instead.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(this,R.color.tallerelPrimary))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setTicker(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(pendingDeleteIntent);

        Notification notification = notificationBuilder.build();
        NotificationManager mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under a new id adds a notification rather than replacing an earlier one.
        mNotificationManager.notify(mId , notification);
    }

    private void notifyStory(String id,String message){
        if(id.length() == 0 || message.length() == 0)
            return;

        // Skip when the breaking news preference is turned off
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Tallerel.getContext());
        boolean allowBreakingNews = true;
        // The preference is read only for signed-in users; without a valid session, breaking news
        // is always shown. Its key is the string form of FeedSection.BREAKING_NEWS, and it
        // defaults to true.
        if(Tallerel.getAuthManager().isSessionValid())
            allowBreakingNews = sharedPref.getBoolean(FeedSection.BREAKING_NEWS + "",true);

        if(!allowBreakingNews)
            return;

        // The millisecond clock, truncated to int, serves as the notification id and as the
        // request code of both pending intents, so successive notifications get separate entries.
        int notificationId = (int) System.currentTimeMillis();
        Intent notificationIntent = new Intent(this, StoryViewActivity.class);
        notificationIntent.putExtra("id",id + "");
        notificationIntent.putExtra("catId",IdConstants.ID_HOT);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A per-story action makes each open intent distinct under intent matching, so
        // FLAG_UPDATE_CURRENT does not rewrite the extras of another story's pending intent.
        notificationIntent.setAction(getPackageName() + id);
        // Adds the back stack for the Intent (but not the Intent itself)
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addParentStack(StoryViewActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // The stack places the declared parent of StoryViewActivity beneath it, so Back from the
        // story goes to that parent instead of leaving the app.
        PendingIntent viewPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent notificationDeleteIntent = new Intent(this, NotificationDeleteService.class);
        notificationDeleteIntent.putExtra("id",id);
        PendingIntent deletePendingIntent = PendingIntent.getService(this,notificationId,notificationDeleteIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        Tallerel.getNotificationStore().markRead(id);
        showNotification(notificationId, message,viewPendingIntent,deletePendingIntent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map data = remoteMessage.getData();

        String id = "";
        try{
            // The cast sits inside the try, so a non-string value leaves the field empty and the
            // message is skipped.
            id = (String)data.get("id");
            if(id == null)
                id = "";
        }
        catch(Exception e){}

        String message = "";
        try{
            message = (String)data.get("body");
            if(message == null)
                message = "";
        }
        catch (Exception e){}

        try {
            if(id.length() > 0 && message.length() > 0)
                notifyStory(id,message);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


}
