package com.pellanix.playchat.chat.view;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import io.reactivex.processors.PublishProcessor;

import java.util.HashMap;
import java.util.Map;

import net.sylania.memberplay.model.ChatDive;
import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.mafia.MafiaGameInfo;

/**
 * Member seats of a chat: one row per seat up to the chat's maximum size, members first, so the
 * seats after the members are empty (ViewHolderUser offers the invite there).
 */
public class ChatViewAdapter extends RecyclerView.Adapter<ViewHolderUser> {

    public enum Event {
        PROFILE, INVITE, OUT, CHAT_DIRECT
    }

    /**
     * Emits the event of a row with the adapter position at click time.
     */
    public final PublishProcessor<Pair<Event, Integer>> event = PublishProcessor.create();

    private ChatWithUser chat;
    private Map<Long, Integer> permissionMap = new HashMap<>();
    private ChatDive chatDive;
    private MafiaGameInfo mafiaGameInfo;

    public void setChat(ChatWithUser chat) {
        this.chat = chat;
        notifyDataSetChanged();
    }

    public void setPermissionMap(Map<Long, Integer> permissionMap) {
        this.permissionMap = permissionMap;
        notifyDataSetChanged();
    }

    public void setChatDive(ChatDive chatDive) {
        this.chatDive = chatDive;
        notifyDataSetChanged();
    }

    public void setMafiaGameInfo(MafiaGameInfo mafiaGameInfo) {
        this.mafiaGameInfo = mafiaGameInfo;
        notifyDataSetChanged();
    }

    /**
     * Null for an empty seat or a position outside the list.
     */
    public ChatUser getUser(int position) {
        return chat == null ? null : chat.getUserByPosition(position);
    }

    @NonNull
    @Override
    public ViewHolderUser onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderUser(parent, event::onNext);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderUser holder, int position) {
        holder.update(chat, permissionMap, position, chatDive, mafiaGameInfo);
    }

    @Override
    public int getItemCount() {
        if (chat == null) {
            return 0;
        }
        return Math.max(chat.chat.getMaxSize(), chat.userList.size());
    }
}
