package com.pellanix.playchat.main.mychat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.chat.ChatActivity;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.common.BaseFragment;
import com.pellanix.playchat.directchat.DirectChatListActivity;
import com.pellanix.playchat.main.profile.DividerDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab of the joined chats, in ChatManager's order (favorites first, then newest log). Direct chats
 * that are not accepted yet are folded into one row at the top, which opens DirectChatListActivity.
 */
public class MyChatFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private MyChatAdapter adapter;

    @Override
    public void onTabReselected() {
        // The view does not exist before onCreateView.
        if (recyclerView == null) return;
        recyclerView.smoothScrollToPosition(0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_chat, container, false);

        adapter = new MyChatAdapter();
        // Positions are resolved against the list the adapter holds when the event is handled.
        adapter.click.observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(this::disposable).subscribe(position -> {
            ChatWrapper chat = adapter.getItem(position);
            if (chat == null) {
                return;
            }
            startActivity(ChatActivity.newIntent(getBaseActivity(), chat.getNo()));
        });
        adapter.longClick.observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(this::disposable).subscribe(position -> {
            ChatWrapper chat = adapter.getItem(position);
            if (chat == null) {
                return;
            }
            onChatLongClick(getBaseActivity(), chat);
        });
        adapter.waitClick.observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(this::disposable).subscribe(position -> {
            startActivity(DirectChatListActivity.newIntent(getBaseActivity()));
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        recyclerView.setAdapter(adapter);

        // The processor replays the latest list, so the tab fills as soon as it subscribes.
        ChatManager.getInstance().chats.onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe(adapter::setChatList);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding recomputes the time labels, which depend on the current time.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Long-press menu of a chat row: push on/off, favorites on/off and leaving the chat. The on/off
     * labels describe the action, as in ChatActivity's menu.
     */
    public static void onChatLongClick(BaseActivity activity, ChatWrapper chat) {
        String[] items = new String[]{
                activity.getString(chat.isPushDisabled() ? R.string.txt_push_on : R.string.txt_push_off),
                activity.getString(chat.isFavorites() ? R.string.txt_favorites_off : R.string.txt_favorites_on),
                activity.getString(R.string.txt_chat_leave)
        };
        new AlertDialog.Builder(activity)
                .setTitle(chat.getTitle())
                .setItems(items, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            chat.pushOnOff().subscribe();
                            break;
                        case 1:
                            chat.favoritesOnOff().subscribe();
                            break;
                        case 2:
                            ChatActivity.showDialogLeft(activity, chat);
                            break;
                    }
                })
                .show();
    }

    /**
     * The waiting row comes first and only while there are waiting direct chats; the chat rows
     * follow it.
     */
    private static class MyChatAdapter extends RecyclerView.Adapter<SuperViewHolder> {
        private static final int TYPE_WAIT = 0;
        private static final int TYPE_CHAT = 1;

        final PublishProcessor<Integer> click = PublishProcessor.create();
        final PublishProcessor<Integer> longClick = PublishProcessor.create();
        final PublishProcessor<Integer> waitClick = PublishProcessor.create();

        private List<ChatWrapper> chatList = new ArrayList<>();
        private DirectChatWaitModel waitModel = null;

        /**
         * Chats that are not enabled are the direct chats waiting for acceptance, the same split
         * DirectChatListManager makes.
         */
        void setChatList(List<ChatWrapper> list) {
            List<ChatWrapper> chatList = new ArrayList<>();
            List<ChatWrapper> waitList = new ArrayList<>();
            for (ChatWrapper chat : list) {
                if (chat.getChat().chat.enabled) {
                    chatList.add(chat);
                } else {
                    waitList.add(chat);
                }
            }
            this.chatList = chatList;
            this.waitModel = waitList.isEmpty() ? null : new DirectChatWaitModel(waitList);
            notifyDataSetChanged();
        }

        private int getWaitCount() {
            return waitModel == null ? 0 : 1;
        }

        /**
         * Null for the waiting row and for positions outside the list, such as NO_POSITION.
         */
        ChatWrapper getItem(int position) {
            int index = position - getWaitCount();
            if (index < 0 || index >= chatList.size()) {
                return null;
            }
            return chatList.get(index);
        }

        @Override
        public int getItemViewType(int position) {
            return position < getWaitCount() ? TYPE_WAIT : TYPE_CHAT;
        }

        @NonNull
        @Override
        public SuperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_item_chat, parent, false);
            if (viewType == TYPE_WAIT) {
                return new ViewHolderDirectChatWait(view, waitClick);
            }
            return new ViewHolderChat(view, click, longClick);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull SuperViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_WAIT) {
                holder.update(waitModel);
            } else {
                holder.update(getItem(position));
            }
        }

        @Override
        public int getItemCount() {
            return getWaitCount() + chatList.size();
        }
    }
}
