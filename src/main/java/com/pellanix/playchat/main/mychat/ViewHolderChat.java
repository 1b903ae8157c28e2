package com.pellanix.playchat.main.mychat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.chat.model.log.LogWrapper;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.main.open.ChatOpenAdapter;

import io.reactivex.processors.PublishProcessor;

import net.sylania.memberplay.model.Chat;
import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.Member;

/**
 * Row of one joined chat. It uses the same row layout as ViewHolderDirectChatWait, and update()
 * sets every indicator on each bind because holders are recycled.
 */
public class ViewHolderChat extends SuperViewHolder<ChatWrapper> {
    private final TextView titleView;
    private final TextView lastLogView;
    private final TextView unreadCountView;
    private final TextView timeView;
    private final ImageView imageView;
    private final ImageView notiOffView;
    private final TextView userCountView;
    private final View directChatView;
    private final ImageView lockView;
    private final ImageView powerView;
    private final View randomChatView;
    private final View randomChatWaitView;
    private final ImageView badgeView;

    /**
     * Both processors get the adapter position at event time, which is RecyclerView.NO_POSITION
     * (-1) while the row is being removed.
     */
    public ViewHolderChat(View itemView, final PublishProcessor<Integer> click, final PublishProcessor<Integer> longClick) {
        super(itemView);
        titleView = itemView.findViewById(R.id.textView_title);
        lastLogView = itemView.findViewById(R.id.textView_lastLog);
        unreadCountView = itemView.findViewById(R.id.textView_unreadCount);
        timeView = itemView.findViewById(R.id.textView_time);
        imageView = itemView.findViewById(R.id.imageView);
        notiOffView = itemView.findViewById(R.id.imageView_noti_off);
        userCountView = itemView.findViewById(R.id.textView_usercount);
        directChatView = itemView.findViewById(R.id.textView_direct_chat);
        lockView = itemView.findViewById(R.id.imageView_lock);
        powerView = itemView.findViewById(R.id.imageView_power);
        randomChatView = itemView.findViewById(R.id.textView_random_chat);
        randomChatWaitView = itemView.findViewById(R.id.textView_random_chat_wait);
        badgeView = itemView.findViewById(R.id.imageView_badge);

        itemView.setOnClickListener(view -> click.onNext(getAdapterPosition()));
        itemView.setOnLongClickListener(view -> {
            longClick.onNext(getAdapterPosition());
            return true;
        });
    }

    @Override
    public void update(final ChatWrapper chat) {
        final ChatWithUser chatWithUser = chat.getChat();
        final Chat.Type type = chatWithUser.chat.type;

        titleView.setText(chat.getTitle());

        notiOffView.setVisibility(chat.isPushDisabled() ? View.VISIBLE : View.GONE);

        // ChatWrapper always has a last log (an empty notice until one arrives).
        LogWrapper lastLog = chat.getLastLog();
        lastLogView.setText(lastLog.getMessage());
        // Seconds to milliseconds; setTimeString hides the label for a log without a time.
        ChatOpenAdapter.setTimeString(timeView, lastLog.getCreateSeconds() * 1000L);

        int unreadCount = chat.getUnreadCount();
        if (unreadCount == 0) {
            unreadCountView.setVisibility(View.GONE);
        } else {
            unreadCountView.setVisibility(View.VISIBLE);
            // Counts above 999 are shown as "999".
            unreadCountView.setText(unreadCount > 999 ? "999" : "" + unreadCount);
        }

        // A direct chat shows the other member. Other chats show their image, or the first joined
        // user's, as in the open-chat list.
        Member another = type.direct ? chatWithUser.getAnotherMemberByAccountNo(ChatManager.getInstance().getAccountNo()) : null;
        if (another != null) {
            C.picassoMemberImageLoad(another, imageView);
        } else {
            ChatUser firstUser = chatWithUser.getFirstJoinUser();
            long ownerProfileNo = firstUser != null ? firstUser.profileNo : chatWithUser.chat.no;
            C.picassoImageLoad(chatWithUser.getProfileForChatOpen(), ownerProfileNo, imageView);
        }

        if (type.direct) {
            userCountView.setVisibility(View.GONE);
        } else {
            userCountView.setVisibility(View.VISIBLE);
            userCountView.setText(String.valueOf(chatWithUser.chat.size));
        }

        directChatView.setVisibility(type == Chat.Type.DIRECT ? View.VISIBLE : View.GONE);
        // A random chat waits for its partner until it is full.
        randomChatView.setVisibility(type == Chat.Type.RANDOM && chatWithUser.chat.isFull() ? View.VISIBLE : View.GONE);
        randomChatWaitView.setVisibility(type == Chat.Type.RANDOM && !chatWithUser.chat.isFull() ? View.VISIBLE : View.GONE);
        lockView.setVisibility(type.secret ? View.VISIBLE : View.GONE);
        // Everyone has left a closed chat.
        powerView.setVisibility(chatWithUser.isClosed() ? View.VISIBLE : View.GONE);
        badgeView.setVisibility(View.GONE);
    }
}
