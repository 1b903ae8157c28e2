/*
 * Handles incoming push messages. When a message carries a data payload, any encoded log under the
 * "log" key is parsed and passed to the chat manager, which may show a notification, and then a
 * ping is sent over the connection. A notification body is only written to the log.
 */
package com.pellanix.playchat.fcm;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.sylania.memberplay.model.log.Log;
import net.sylania.streamprotocol.StringStreamHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        C.log("From: " + remoteMessage.getFrom() + ", data:" + remoteMessage.getData());

        if (remoteMessage.getData().size() > 0) {
            C.log("Message data payload: " + remoteMessage.getData());

            String logString = remoteMessage.getData().get("log");
            // Stays null when the payload has no "log" key, so no notification is shown but the
            // ping below still goes out.
            Log log = null;
            if (logString != null) {
                // 로그가 있는 메시지의 경우에 노티를 보여준다.
                log = StringStreamHelper.read(logString, Log::parse, null);
            }

            if (log != null) {
                ChatManager.getInstance().showNotificationIfNeeded(log);
            }
            // Runs for every data message, with or without a log.
            pingNow();
        }

        if (remoteMessage.getNotification() != null) {
            C.log("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void pingNow() {
        // Both the result and any error are dropped, so nothing waits on or reacts to the ping.
        O.createSingle(C.conn().requestPing())
                .subscribe(O::ignore, O::ignore);
    }
}
