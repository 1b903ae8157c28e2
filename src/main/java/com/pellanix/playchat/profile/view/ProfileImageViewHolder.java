/*
 * Binds one profile image cell. It loads the image, shows or hides the delete button, and reports
 * clicks on the image or the delete button as adapter positions on the processors the adapter
 * passes in.
 */
package com.pellanix.playchat.profile.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pellanix.playchat.common.C;
import com.pellanix.playchat.databinding.ActivityProfileViewItemBinding;

import io.reactivex.processors.PublishProcessor;

import net.sylania.memberplay.model.ProfileImage;

public class ProfileImageViewHolder extends RecyclerView.ViewHolder {
    private final ActivityProfileViewItemBinding binding;

    public ProfileImageViewHolder(ActivityProfileViewItemBinding binding, PublishProcessor<Integer> view, PublishProcessor<Integer> del) {
        super(binding.getRoot());
        this.binding = binding;
        // Positions are read at click time. getAdapterPosition can return RecyclerView.NO_POSITION
        // (-1) while a removal is pending layout.
        this.binding.imageView.setOnClickListener(v -> view.onNext(getAdapterPosition()));
        this.binding.imageViewDel.setOnClickListener(v -> del.onNext(getAdapterPosition()));
    }

    public void update(ProfileImage item, boolean readOnly) {
        C.picassoImageLoad(item.image, item.no, binding.imageView);
        // The delete button is hidden in read-only mode, so del only receives clicks from editable
        // lists.
        binding.imageViewDel.setVisibility(readOnly ? View.GONE : View.VISIBLE);
    }
}
