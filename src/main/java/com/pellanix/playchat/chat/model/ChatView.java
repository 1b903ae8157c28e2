/*
 * Callbacks for a chat screen: it receives single or batched logs, removes or replaces a log,
 * reports its chat number and visibility, reacts to several kinds of update, and closes.
 */
package com.pellanix.playchat.chat.model;

import com.pellanix.playchat.chat.model.log.LogWrapper;

import java.util.List;

public interface ChatView {
    public void onLog(LogWrapper wrapper);

    public void onLogs(List<LogWrapper> logs, boolean refresh);

    public void remove(LogWrapper log);

    public void replace(LogWrapper oldLog, LogWrapper newLog);

    public long getChatNo();

    public void onBubbleInfoUpdated();

    public void onChatUpdated();

    public void onFontColorUpdated();

    public void finish();

    public boolean isVisible();

    public void onMafiaGameUpdated();

    public void onLoginComplete();
}
