/*
 * Binds the fragment_profile_item layout and exposes its four child views: the profile image and
 * the nick, status message and last-update texts. The LinearLayout root is kept private. The
 * layout has no variables or observables, so nothing in this class writes into those views; the
 * public fields are how other code reaches them. executeBindings only clears the dirty state set
 * by invalidateAll. All static inflate and bind methods end in the constructor.
 */
package com.pellanix.playchat.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.nrounded.RoundedImageView;

/**
 * Binds fragment_profile_item, one row of the profile list.
 */
public class FragmentProfileItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // Each id names the bindings slot its view lands in. Slot 0 is the root, which is not
        // listed because it is mapped separately.
        viewsWithIds.put(R.id.imageView_profile, 1);
        viewsWithIds.put(R.id.textView_nick, 2);
        viewsWithIds.put(R.id.textView_status_msg, 3);
        viewsWithIds.put(R.id.textView_last_update, 4);
    }
    @NonNull
    public final RoundedImageView imageViewProfile;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextView textViewLastUpdate;
    @NonNull
    public final TextView textViewNick;
    @NonNull
    public final TextView textViewStatusMsg;
    private long dirtyFlags = -1L;

    public FragmentProfileItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Five slots: the root at 0, plus the four id-mapped children at 1 to 4, which the casts
        // below read.
        Object[] bindings = mapBindings(bindingComponent, root, 5, includes, viewsWithIds);
        this.imageViewProfile = (RoundedImageView) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        // Only the root's tag is cleared. The four children are located by id through
        // viewsWithIds.
        this.rootLayout.setTag(null);
        this.textViewLastUpdate = (TextView) bindings[4];
        this.textViewNick = (TextView) bindings[2];
        this.textViewStatusMsg = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the -1 start value with the single full-refresh bit. This is the only
                // state to record, because nothing is bound.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True only between invalidateAll and the next executeBindings, since no other method
            // sets a bit.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are held, so the argument is dropped and true is returned for any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is ever registered, so there is no local id to dispatch and false is
        // returned.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // Clearing the flags is the whole pass, because no view gets a value from this
            // binding.
            this.dirtyFlags = 0;
        }
    }
    @NonNull
    public static FragmentProfileItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentProfileItemBinding)DataBindingUtil.<FragmentProfileItemBinding>inflate(inflater, R.layout.fragment_profile_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentProfileItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then validates the root through bind.
        return bind(inflater.inflate(R.layout.fragment_profile_item, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentProfileItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root inflated from this layout carries this tag. Any other view throws before the
        // constructor casts the children by slot.
        if (!"layout/fragment_profile_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentProfileItemBinding(bindingComponent, view);
    }

}
