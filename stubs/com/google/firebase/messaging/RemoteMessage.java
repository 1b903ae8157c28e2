// Stand-in for Firebase Cloud Messaging's message: a data message made from its data map. It has no
// sender and no notification part.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public String getFrom() {
        return null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return null;
    }

    public static class Notification {

        public String getBody() {
            return null;
        }
    }
}
