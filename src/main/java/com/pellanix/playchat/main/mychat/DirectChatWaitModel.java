package com.pellanix.playchat.main.mychat;

import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.chat.model.log.LogWrapper;

import java.util.List;

import net.sylania.memberplay.model.log.Log;

/**
 * The direct chats that wait for acceptance, shown together as one row of the my-chat list.
 */
public class DirectChatWaitModel {
    private final int size;
    private final LogWrapper<Log> lastLog;
    private final int unreadCount;

    public DirectChatWaitModel(List<ChatWrapper> chatList) {
        LogWrapper<Log> lastLog = null;
        int unreadCount = 0;
        for (ChatWrapper chat : chatList) {
            LogWrapper log = chat.getLastLog();
            // The newest last log of all waiting chats stands for the row.
            if (log != null && (lastLog == null || lastLog.getCreateSeconds() < log.getCreateSeconds())) {
                lastLog = log;
            }
            unreadCount += chat.getUnreadCount();
        }
        this.size = chatList.size();
        this.lastLog = lastLog;
        this.unreadCount = unreadCount;
    }

    public int getSize() {
        return size;
    }

    public LogWrapper<Log> getLastLog() {
        return lastLog;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
