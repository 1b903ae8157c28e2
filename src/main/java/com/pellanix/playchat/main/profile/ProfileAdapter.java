/*
 * Feeds the profile list with profile rows, an optional trailing more row, and sticky headers that
 * group rows into own and recent profiles. Taps on profile rows and on the more row are forwarded
 * as positions on two public processors that ProfileFragment subscribes to. The list, loading flag
 * and more flag are set from outside and take effect only after the caller notifies the adapter.
 */
package com.pellanix.playchat.main.profile;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.databinding.FragmentProfileItemBinding;
import com.pellanix.playchat.databinding.FragmentProfileItemHeaderBinding;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.List;

import net.sylania.memberplay.model.Profile;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements StickyRecyclerHeadersAdapter<HeaderHolder> {
    /**
     * setList stores the caller's list itself, so later changes to that list show up here.
     */
    private List<Profile> list = new ArrayList<>();
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_MORE = 1;

    /**
     * Both processors emit adapter positions, pushed by ProfileViewHolder and ViewHolderMore
     * respectively.
     */
    public final PublishProcessor<Integer> clickSubject = PublishProcessor.create();
    public final PublishProcessor<Integer> moreSubject = PublishProcessor.create();
    private boolean isLoading = false;
    /**
     * When true, getItemCount adds one row after the list for the more button.
     */
    private boolean showMoreItem = false;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            FragmentProfileItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.fragment_profile_item,
                    parent, false);
            return new ProfileViewHolder(binding, clickSubject);
        } else {
            return new ViewHolderMore(parent, moreSubject);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class: any holder that is not a ProfileViewHolder is treated as
        // the more row.
        if (holder instanceof ProfileViewHolder) {
            ((ProfileViewHolder)holder).update(list.get(position));
        } else {
            ((ViewHolderMore)holder).update(isLoading);
        }
    }

    /**
     * Nothing is redrawn here; the caller has to notify the adapter, as ProfileFragment does.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setMoreable(boolean  showMoreItem) {
        this.showMoreItem = showMoreItem;
    }
    @Override
    public long getHeaderId(int position) {
        // Header id 0 groups rows whose profile belongs to the current account or is null; id 1
        // covers other accounts and the more row at list.size(). The sticky header library gives
        // each run of equal ids one header.
        if (position == list.size()) {
            return 1; //more
        } else {
            Profile profile = getItem(position);
            if (profile != null && profile.accountNo != ChatManager.getInstance().getAccountNo())
                return 1; //recent
            else
                return 0; //my
        }
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        FragmentProfileItemHeaderBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.fragment_profile_item_header,
                parent, false);
        return new HeaderHolder(binding);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        // getItem can return null here, which HeaderHolder treats as the own-profile header.
        holder.update(getItem(position));
    }

    @Override
    public int getItemCount() {
        if (showMoreItem) {
            return list.size() + 1;
        } else {
            return list.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the list end is the more row; with 5 profiles and the more row
        // shown, position 5 gives TYPE_MORE.
        if (list.size() <= position) {
            return TYPE_MORE;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Any exception, such as an out-of-range index or unboxing a null pos, is caught and turned
     * into a null result.
     */
    public Profile getItem(Integer pos) {
        try {
            return list.get(pos);
        } catch(Exception ex) {
            return null;
        }
    }

    public void setList(List<Profile> list) {
        this.list = list;
    }
}
