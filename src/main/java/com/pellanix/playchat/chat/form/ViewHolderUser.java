/*
 * Builds one row of a member list: it inflates the item layout, wires taps on the avatar and the
 * delete icon to the two caller-supplied consumers, and fills the row from a Member in update. The
 * consumers get the holder's adapter position at click time rather than at construction, so they
 * identify whatever item the row shows when it is tapped. Exceptions thrown by a consumer are
 * caught and printed, so a failing action does not reach the click dispatch.
 */
package com.pellanix.playchat.chat.form;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.common.C;

import io.reactivex.functions.Consumer;

import net.sylania.memberplay.model.Member;

public class ViewHolderUser extends RecyclerView.ViewHolder {

    private final TextView nameView;
    private final ImageView imageView;
    private final View deleteView;
    private final View meView;
    private final View memberView;


    /**
     * deleteAction and imageAction are kept only by the click lambdas. getAdapterPosition is read
     * when the tap happens, so it can be RecyclerView.NO_POSITION (-1) if the row is no longer
     * bound.
     */
    public ViewHolderUser(ViewGroup parent, Consumer<Integer> deleteAction, final Consumer<Integer> imageAction) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_member_play_user_item, parent, false));

        nameView = itemView.findViewById(R.id.textView_name);
        imageView = itemView.findViewById(R.id.imageView);
        imageView.setOnClickListener(view -> {

            try {
                imageAction.accept(getAdapterPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        deleteView = itemView.findViewById(R.id.imageView_delete);
        deleteView.setOnClickListener(view -> {

            try {
                deleteAction.accept(getAdapterPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        meView = itemView.findViewById(R.id.imageView_me);
        memberView = itemView.findViewById(R.id.imageView_member);
    }

    /**
     * isMe makes the "me" badge and the delete icon mutually exclusive, so the current user never
     * gets a delete control on their own row. Both views are set in every branch, so a reused row
     * does not keep an earlier state.
     */
    public void update(ChatWrapper chat, Member profileMember, boolean isMember, boolean isMe) {

        C.picassoMemberImageLoad(profileMember, imageView);
        nameView.setText(profileMember.nick);
        if (isMe) {
            meView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.GONE);
        } else {
            meView.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
        }
        // The member badge depends only on isMember and is independent of isMe, so both badges can
        // show at once.
        memberView.setVisibility(isMember ? View.VISIBLE : View.GONE);
    }
}
