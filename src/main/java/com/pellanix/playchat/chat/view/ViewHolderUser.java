/*
 * Fills one row of a chat's member list with a user's name, picture, permission tags and action
 * icons, or an empty slot when no user sits at the position. The constructor wires four clickable
 * views so each pushes an event type and the holder's adapter position into a consumer, leaving
 * the consumer to map the position back to a user. update reads the user by position, the
 * permission map and the current account from ChatManager, then sets each view's visibility.
 * Because holders are reused, every branch sets every view's visibility and the tag layout is
 * cleared first.
 */
package com.pellanix.playchat.chat.view;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.C;

import io.reactivex.functions.Consumer;

import java.util.Map;

import net.sylania.memberplay.model.ChatDive;
import net.sylania.memberplay.model.ChatDiveHelper;
import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.Member;
import net.sylania.memberplay.model.PermissionHelper;
import net.sylania.memberplay.model.mafia.MafiaGameInfo;

public class ViewHolderUser extends RecyclerView.ViewHolder {

  private final ViewGroup layoutTag;
  private final TextView nameView;
  private final ImageView imageView;
  private final View inviteView;
  private final View memberView;
  private final View meView;
  private final View masterView;
  private final View outView;
  private final View chatDirectView;

  public ViewHolderUser(ViewGroup parent,
              final Consumer<Pair<ChatViewAdapter.Event, Integer>> eventConsumer) {
    super(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.activity_member_play_view_user_item, parent, false));

    layoutTag = itemView.findViewById(R.id.layout_tag);
    nameView = itemView.findViewById(R.id.textView_name);
    imageView = itemView.findViewById(R.id.imageView);

    imageView.setOnClickListener(view -> {
      try {
        // The position can be NO_POSITION while the row is being removed or laid out again; any
        // exception from the consumer is printed and swallowed so a click cannot crash the list.
        eventConsumer.accept(new Pair<>(ChatViewAdapter.Event.PROFILE, getAdapterPosition()));
      } catch (Exception e) {
        e.printStackTrace();
      }
    });

    meView = itemView.findViewById(R.id.textView_me);

    inviteView = itemView.findViewById(R.id.imageView_invite);
    inviteView.setOnClickListener(view -> {
      try {
        eventConsumer.accept(new Pair<>(ChatViewAdapter.Event.INVITE, getAdapterPosition()));
      } catch (Exception e) {
        e.printStackTrace();
      }
    });

    memberView = itemView.findViewById(R.id.imageView_member);

    masterView = itemView.findViewById(R.id.textView_master);

    outView = itemView.findViewById(R.id.imageView_out);
    outView.setOnClickListener(view -> {
      try {
        eventConsumer.accept(new Pair<>(ChatViewAdapter.Event.OUT, getAdapterPosition()));
      } catch (Exception e) {
        e.printStackTrace();
      }
    });

    chatDirectView = itemView.findViewById(R.id.imageView_chat_direct);
    chatDirectView.setOnClickListener(view -> {
      try {
        eventConsumer.accept(new Pair<>(ChatViewAdapter.Event.CHAT_DIRECT, getAdapterPosition()));
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
  }

  public void update(final ChatWithUser chat,
            final Map<Long, Integer> accountPermMap,
            final int position,
            final ChatDive chatDive,
            final MafiaGameInfo mafiaGameInfo) {

    // A null user marks an empty slot at this position.
    ChatUser user = chat.getUserByPosition(position);

    Member member = user != null ? user.profile.member : null;
    // perm stays 0 for an empty slot, and the assignment inside the condition falls back to 0 when
    // the account has no map entry, so no tags and no master badge appear.
    Integer perm = 0;
    if (user != null && (perm = accountPermMap.get(user.accountNo)) == null) {
      perm = 0;
    }
    boolean isMaster = (user != null) ? PermissionHelper.isOn(perm, PermissionHelper.Perm.MASTER) : false;

    // A reused holder would otherwise keep the tags of the row it showed before.
    layoutTag.removeAllViews();

    for (PermissionHelper.Perm permItem : PermissionHelper.getOnPerms(perm)) {
      // Master is shown by masterView, not as a tag.
      if (permItem == PermissionHelper.Perm.MASTER) continue;

      TextView tagView = (TextView) LayoutInflater
        .from(itemView.getContext())
        .inflate(R.layout.textview_perm_tag, layoutTag, false);
      tagView.setText(permItem.name);
      layoutTag.addView(tagView);
    }

    // The dive tag and then the mafia tag are appended after the permission tags, in that order.
    if (user != null && ChatDiveHelper.isDive(chatDive, user.accountNo)) {
      TextView tagView = (TextView) LayoutInflater
        .from(itemView.getContext())
        .inflate(R.layout.textview_dive_tag, layoutTag, false);
      tagView.setText(R.string.txt_dive);
      layoutTag.addView(tagView);
    }

    if (user != null && mafiaGameInfo != null && mafiaGameInfo.accountStateMap.containsKey(user.accountNo)) {
      TextView tagView = (TextView) LayoutInflater
        .from(itemView.getContext())
        .inflate(R.layout.textview_mafia_tag, layoutTag, false);
      tagView.setText(R.string.txt_doing_mafia);
      layoutTag.addView(tagView);
    }

    if (member != null) {
      nameView.setText(member.nick);
      C.picassoMemberImageLoad(member, imageView);
    } else {
      nameView.setText(null);
      C.picassoImageLoadDrawable(null, R.drawable.manicon_black, imageView);
    }
    // Empty slot: the invite icon shows only when the current account is in the chat, and never
    // for a direct chat.
    if (user == null) {
      memberView.setVisibility(View.GONE);
      meView.setVisibility(View.GONE);
      masterView.setVisibility(View.GONE);
      outView.setVisibility(View.GONE);

      if (!chat.hasAccount(ChatManager.getInstance().getAccountNo())) {
        inviteView.setVisibility(View.GONE);
      } else {
        inviteView.setVisibility(View.VISIBLE);
      }
      chatDirectView.setVisibility(View.GONE);

      if (chat.chat.type.direct) {
        inviteView.setVisibility(View.GONE);
      }
    } else {
      inviteView.setVisibility(View.GONE);
      outView.setVisibility(View.GONE);

      long myAccountNo = ChatManager.getInstance().getAccountNo();
      // The viewer's own row shows the "me" badge and no action icons.
      if (user.accountNo == myAccountNo) {
        memberView.setVisibility(View.GONE);
        meView.setVisibility(View.VISIBLE);
        chatDirectView.setVisibility(View.GONE);
      } else {
        Integer myPerm = accountPermMap.get(ChatManager.getInstance().getAccountNo());
        if (myPerm == null) myPerm = 0;

        meView.setVisibility(View.GONE);
        // The out icon needs the viewer to hold OUT or MASTER and is never shown on a direct chat.
        if (PermissionHelper.isOnOr(myPerm, PermissionHelper.Perm.OUT, PermissionHelper.Perm.MASTER)
            && !chat.chat.type.direct) {
          outView.setVisibility(View.VISIBLE);
        }

        // A viewer who belongs to a non-direct chat gets the direct-chat icon; a viewer outside
        // the chat, or any viewer in a direct chat, gets the member icon instead.
        if (chat.hasAccount(myAccountNo) && !chat.chat.type.direct) {
          memberView.setVisibility(View.GONE);
          chatDirectView.setVisibility(View.VISIBLE);
        } else {
          memberView.setVisibility(View.VISIBLE);
          chatDirectView.setVisibility(View.GONE);
        }
      }

      // The master badge comes from the listed user's permission, not the viewer's, and is hidden
      // for direct chats.
      if (isMaster && !chat.chat.type.direct) {
        masterView.setVisibility(View.VISIBLE);
      } else {
        masterView.setVisibility(View.GONE);
      }
    }
  }
}
