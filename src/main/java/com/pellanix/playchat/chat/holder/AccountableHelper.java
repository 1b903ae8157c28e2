/*
 * Resolves the ChatUser to display for a log entry that implements Accountable. For normal logs it
 * swaps in the profile the chat currently holds for that user. When the chat or profile cannot be
 * found, it falls back to the log's own profile with its member image cleared. Blind-chat logs
 * keep the user exactly as the log carries it.
 */
package com.pellanix.playchat.chat.holder;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.chat.model.log.Accountable;
import com.pellanix.playchat.chat.model.log.LogWrapper;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.log.BlindChat;

public class AccountableHelper {

    public interface Listener {

        void onChatUser(ChatUser chatUser);
    }

    /**
     * The listener is called only for Accountable logs. Non-accountable logs are skipped silently
     * rather than passed through as null.
     */
    public static void ifAccountableUser(LogWrapper logWrapper, Listener listener) {

        if (logWrapper instanceof Accountable) {

            listener.onChatUser(getUser(logWrapper));
        }
    }

    public static ChatUser getUser(LogWrapper logWrapper) {

        if (logWrapper instanceof Accountable) {

            // The blind flag comes from the wrapped log being a BlindChat, not from the wrapper
            // type.
            return getUser(logWrapper.getChatNo(), ((Accountable)logWrapper), logWrapper.log instanceof BlindChat);
        }

        return null;
    }

    public static ChatUser getUser(long chatNo, Accountable accountable, boolean blind) {

        ChatUser user = accountable.getUser();

        // For blind logs the log's user is returned as is, without looking up the chat's current
        // profile.
        if (blind) {

            return user;
        }

        ChatWrapper chatWrapper = ChatManager.getInstance().getChatOrNull(chatNo);
        Profile profile = null;

        if (chatWrapper != null) {

            profile = chatWrapper.getProfile(user.profileNo);
        }

        // This fallback covers both a chat that ChatManager does not know and a chat without this
        // profileNo. The copy keeps the log's profile but replaces the member image with
        // FileInfo.Image.NULL.
        if (profile == null) {

            profile = user.profile.copy(user.profile.member.copyImage(FileInfo.Image.NULL));
        }

        // The result is always a copy carrying the chosen profile; the accountable's own user
        // object is not modified here.
        return user.copy(profile);
    }
}
