/*
 * Holds the trailing "add image" cell and emits its current adapter position on the create
 * processor when clicked.
 */
package com.pellanix.playchat.profile.view;

import android.support.v7.widget.RecyclerView;

import com.pellanix.playchat.databinding.ActivityProfileViewItemNewBinding;

import io.reactivex.processors.PublishProcessor;

public class ProfileImageNewViewHolder extends RecyclerView.ViewHolder {
    public ProfileImageNewViewHolder(ActivityProfileViewItemNewBinding binding, PublishProcessor<Integer> create) {
        super(binding.getRoot());
        // The position is read at click time, so it follows any moves made since binding.
        binding.layout.setOnClickListener(v -> create.onNext(getAdapterPosition()));
    }
}
