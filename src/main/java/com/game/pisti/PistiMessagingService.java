package com.game.pisti;

import android.content.Intent;

import com.game.pisti.utils.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Turns a push message into a notification. Tapping it opens the main menu with the action
 * NOTIFICATION_ACTION and the message's title, body, type, actionLink and positiveButtonText, which
 * the menu shows as a popup.
 */
public class PistiMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        Intent intent = new Intent(this, GameMenuActivity.class);
        intent.setAction("NOTIFICATION_ACTION");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (String key : new String[]{"title", "body", "type", "actionLink", "positiveButtonText"}) {
            intent.putExtra(key, data.get(key));
        }

        new NotificationUtils(this).showNotificationMessage(data.get("title"), data.get("body"), intent);
    }
}
