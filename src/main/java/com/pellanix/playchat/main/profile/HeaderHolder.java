/*
 * Sticky section header of the profile list, whose text says whether the section holds the user's
 * own profile or recent profiles.
 */
package com.pellanix.playchat.main.profile;

import android.support.v7.widget.RecyclerView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.databinding.FragmentProfileItemHeaderBinding;

import net.sylania.memberplay.model.Profile;

public class HeaderHolder extends RecyclerView.ViewHolder {
    private final FragmentProfileItemHeaderBinding binding;

    public HeaderHolder(FragmentProfileItemHeaderBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public void update(Profile profile) {
        // A null profile counts as the user's own; ProfileAdapter.getItem returns null for
        // positions past the list, such as the more row.
        boolean isMyProfile = profile == null || profile.accountNo == ChatManager.getInstance().getAccountNo();
        if (isMyProfile) {
            binding.textViewHeader.setText(R.string.txt_my_profile);
        } else {
            binding.textViewHeader.setText(R.string.txt_recent_profile);
        }
    }
}
