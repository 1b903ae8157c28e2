/*
 * Feeds profile images into a RecyclerView, with an extra trailing "new" cell when the adapter is
 * editable. Cell clicks arrive as adapter positions on three processors: view and del from image
 * cells, and create from the new cell. The adapter issues no notify calls itself. Callers change
 * the list through setList, add or removeByItemNo and use the returned index to notify the
 * RecyclerView.
 */
package com.pellanix.playchat.profile.view;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pellanix.playchat.R;
import com.pellanix.playchat.databinding.ActivityProfileViewItemBinding;
import com.pellanix.playchat.databinding.ActivityProfileViewItemNewBinding;

import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.List;

import net.sylania.memberplay.model.ProfileImage;

public class ProfileImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ProfileImage> list = new ArrayList<>();
    private final boolean readOnly;
    // index
    public final PublishProcessor<Integer> view = PublishProcessor.create();
    public final PublishProcessor<Integer> del = PublishProcessor.create();
    public final PublishProcessor<Integer> create = PublishProcessor.create();

    public ProfileImageAdapter(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 always means the new cell, as decided by getItemViewType.
        if (viewType == 1) {
            ActivityProfileViewItemNewBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.activity_profile_view_item_new, parent, false);
            return new ProfileImageNewViewHolder(binding, create);
        } else {
            ActivityProfileViewItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.activity_profile_view_item, parent, false);
            return new ProfileImageViewHolder(binding, view, del);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The new cell has no backing item, so only image holders are bound.
        if (holder instanceof ProfileImageViewHolder) {
            ((ProfileImageViewHolder) holder).update(list.get(position), readOnly);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 images and editing allowed, the count is 4 and position 3 is the new
        // cell.
        if (!readOnly && position == list.size()) {
            return 1; // new
        } else {
            return 0; // normal
        }
    }

    @Override
    public int getItemCount() {
        if (readOnly) {
            return list.size();
        } else {
            return list.size() + 1; // new
        }
    }

    /**
     * The given list itself is stored, so add and removeByItemNo also change the caller's list.
     */
    public void setList(List<ProfileImage> list) {
        this.list = list;
    }

    public ProfileImage getItem(Integer position) {
        return list.get(position);
    }

    /**
     * Only the first item with a matching no is removed. The result is its former index, or -1
     * when nothing matches.
     */
    public int removeByItemNo(long itemNo) {
        for (int i = 0; i < list.size(); i ++) {
            if (list.get(i).no == itemNo) {
                list.remove(i);
                return i;
            }
        }

        return -1;
    }

    /**
     * The returned index is the new item's position; in editable mode the new cell moves one place
     * after it.
     */
    public int add(ProfileImage profileImage) {
        list.add(profileImage);
        return list.size() - 1;
    }
}
