/*
 * Starts the app with Robolectric's log printed to the console, then checks that the chat manager
 * holds an account with a non-negative number.
 */
package com.pellanix.playchat;

import static org.junit.Assert.assertTrue;

import com.pellanix.playchat.chat.ChatManager;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void appStartsAndLogsIn() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        startApp();
        assertTrue(ChatManager.getInstance().getAccount().no >= 0);
    }
}
