/*
 * Binds one profile row: image, short name with a smaller trailing part, name colour, status
 * message and last login time. A row tap emits the adapter position on the click processor.
 */
package com.pellanix.playchat.main.profile;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.databinding.FragmentProfileItemBinding;
import com.pellanix.playchat.main.open.ChatOpenAdapter;
import com.pellanix.playchat.profile.view.ProfileHelper;

import io.reactivex.processors.PublishProcessor;

import net.sylania.memberplay.model.Profile;

public class ProfileViewHolder extends RecyclerView.ViewHolder {
        private final FragmentProfileItemBinding binding;

        public ProfileViewHolder(FragmentProfileItemBinding binding, PublishProcessor<Integer> clickSubject) {
            super(binding.getRoot());
            this.binding = binding;
            itemView.setOnClickListener(view -> clickSubject.onNext(getAdapterPosition()));
        }

        public void update(Profile profile) {
            C.picassoMemberImageLoad(profile.member, binding.imageViewProfile);

            // The span runs from the nick's length to the end, so the short name must begin with
            // member.nick. For nick "Ann" and short name "Ann (2)", the text " (2)" at indices 3
            // to 7 is drawn at nick_sub_size. A short name shorter than the nick makes setSpan
            // throw.
            String profileShortName = ProfileHelper.getProfileNameShort(binding.textViewNick.getContext(), profile);
            SpannableStringBuilder ssb = new SpannableStringBuilder(profileShortName);
            ssb.setSpan(new AbsoluteSizeSpan(binding.textViewNick.getResources().getDimensionPixelSize(R.dimen.nick_sub_size)), profile.member.nick.length(), profileShortName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            binding.textViewNick.setText(ssb);
            // Negative member numbers draw in silver and the rest in black; both branches set the
            // colour because holders are recycled.
            if (profile.member.no < 0) {
                binding.textViewNick.setTextColor(binding.textViewNick.getContext().getResources().getColor(R.color.silver));
            } else {
                binding.textViewNick.setTextColor(binding.textViewNick.getContext().getResources().getColor(R.color.black));
            }

            binding.textViewStatusMsg.setText(profile.statusMsg);
            // lastLoginMillis is passed to setTimeString as is, already in milliseconds; zero or a
            // negative value hides the label.
            if (profile.lastLoginMillis > 0) {
                binding.textViewLastUpdate.setVisibility(View.VISIBLE);
                ChatOpenAdapter.setTimeString(binding.textViewLastUpdate, profile.lastLoginMillis);
            } else {
                binding.textViewLastUpdate.setVisibility(View.GONE);
            }

        }
}
