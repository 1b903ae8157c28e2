/*
 * Backs the chat form's member list. It holds an editable list of Member, binds each one to a
 * ViewHolderUser with flags worked out against the chat being edited, and passes delete and
 * profile clicks by position to callbacks from the activity. The form uses isPossableName to
 * refuse saving while a member has no nick.
 */
package com.pellanix.playchat.chat.form;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.model.ChatWrapper;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.Member;

public class ChatFormAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced as a whole by setList. removeMember changes it in place.
     */
    private List<Member> list = new ArrayList<>();
    /**
     * Null in create mode, which changes how onBindViewHolder sets the member flags.
     */
    private final ChatWrapper chat;
    private final Consumer<Integer> deleteAction;
    private final Consumer<Integer> profileAction;

    public ChatFormAdapter(Context context, ChatWrapper chat, Consumer<Integer> deleteAction, Consumer<Integer> profileAction) {
        this.chat = chat;
        this.deleteAction = deleteAction;
        this.profileAction = profileAction;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderUser(parent, deleteAction, profileAction);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // In edit mode a member counts as joined when the chat has a user with its member number,
        // and the modify flag is set only when that user's account is the current account. In
        // create mode no one is joined and only position 0 gets the flag.
        Member member = getMember(position);
        boolean isJoined;
        boolean isSuperPossableModify;

        if (chat != null) {
            ChatUser user = chat.getChat().getUserByMemberNo(member.no);
            if (user != null) {
                long accountNo = ChatManager.getInstance().getAccountNo();
                isSuperPossableModify = (user.accountNo == accountNo);
                isJoined = true;
            } else {
                isJoined = isSuperPossableModify = false;
            }
        } else {
            isJoined = false;
            isSuperPossableModify = (position == 0);
        }

        ((ViewHolderUser) holder).update(chat, member, isJoined, isSuperPossableModify);
    }

    public void setList(List<Member> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public Member getMember(Integer position) {
        return list.get(position);
    }

    public void setMember(int position, Member member) {
        // Unlike setList and removeMember, this does not notify the RecyclerView, so callers must
        // refresh the list themselves.
        list.set(position, member);
    }

    public boolean isPossableName() {
        // A null or empty nick rejects the list, while an empty list passes.
        for (Member member : list)
            if (TextUtils.isEmpty(member.nick))
                return false;
        return true;
    }

    public void removeMember(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    public int getSize() {
        return list.size();
    }
}
