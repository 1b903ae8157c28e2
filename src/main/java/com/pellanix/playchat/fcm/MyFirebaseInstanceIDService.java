package com.pellanix.playchat.fcm;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.C;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * 토큰이 갱신될때 호출되는 리스너 클래스. 이 경우에 새로운 토큰을 서버에 전달해야한다.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        C.log("Refreshed token: " + refreshedToken);

        // refreshedToken is passed on as returned, with no null check.
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // The flag is raised before the request starts, so it is already set while the token is
        // being sent.
        C.setPushTokenNeedUpdate(true);
        ChatManager.getInstance().requestPushToken(token);
    }
}
