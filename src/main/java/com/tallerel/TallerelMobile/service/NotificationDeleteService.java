package com.tallerel.TallerelMobile.service;

import android.app.IntentService;
import android.content.Intent;

import com.tallerel.TallerelMobile.activity.Tallerel;

/**
 * Runs when a story notification is dismissed: the story no longer counts on the launcher badge.
 */
public class NotificationDeleteService extends IntentService {

    public NotificationDeleteService() {
        super(NotificationDeleteService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String id = intent == null ? null : intent.getStringExtra("id");
        if (id != null && id.length() > 0) {
            Tallerel.getNotificationStore().markUnread(id);
        }
    }
}
