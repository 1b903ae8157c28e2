/*
 * Binds fragment_profile_select to a ProfileSelectViewModel so textViewNick shows the value of its
 * nick ObservableField, and exposes the other views for direct use. Each kind of change sets its
 * own bit in dirtyFlags: invalidateAll sets 0x4, setModel sets 0x2, and the listener on the nick
 * field sets 0x1 through onFieldChange. executeBindings takes and clears those bits under the
 * lock, moves the listener to the current model's nick field and copies its value into the text
 * view.
 */
package com.pellanix.playchat.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellanix.playchat.BR;
import com.pellanix.playchat.R;
import com.pellanix.playchat.common.nrounded.RoundedImageView;
import com.pellanix.playchat.profile.select.ProfileSelectFragment;

/**
 * Holds the views of fragment_profile_select and keeps textViewNick showing model.nick.
 */
public class FragmentProfileSelectBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // Slots 2 to 5 come from these ids; slot 0 is the root and slot 1 is textViewNick, neither
        // of which has an entry here, so six slots are needed.
        viewsWithIds.put(R.id.layout_master, 2);
        viewsWithIds.put(R.id.imageView_profile, 3);
        viewsWithIds.put(R.id.layout_guest, 4);
        viewsWithIds.put(R.id.imageView_profile_guest, 5);
    }
    @NonNull
    public final RoundedImageView imageViewProfile;
    @NonNull
    public final RoundedImageView imageViewProfileGuest;
    @NonNull
    public final LinearLayout layoutGuest;
    @NonNull
    public final LinearLayout layoutMaster;
    @NonNull
    private final FrameLayout rootFrame;
    @NonNull
    public final TextView textViewNick;
    /**
     * Written outside the lock; setModel stores it before marking 0x2, and executeBindings reads
     * it once into a local for the whole pass.
     */
    @Nullable
    private ProfileSelectFragment.ProfileSelectViewModel model;
    /**
     * All bits are set until the constructor's invalidateAll narrows the value to 0x4.
     */
    private long dirtyFlags = -1L;

    public FragmentProfileSelectBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 reserves one observable slot, slot 0, which holds the model's nick field.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 6, includes, viewsWithIds);
        this.imageViewProfile = (RoundedImageView) bindings[3];
        this.imageViewProfileGuest = (RoundedImageView) bindings[5];
        this.layoutGuest = (LinearLayout) bindings[4];
        this.layoutMaster = (LinearLayout) bindings[2];
        this.rootFrame = (FrameLayout) bindings[0];
        // The root and textViewNick are mapped without an id entry, and their tags are cleared
        // once they are mapped.
        this.rootFrame.setTag(null);
        this.textViewNick = (TextView) bindings[1];
        this.textViewNick.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags instead of ORing them; 0x4 alone still falls inside the 0x7
                // mask, so the next pass rereads everything.
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // BR.model is the only variable this layout takes. Other ids return false so the caller
        // knows nothing was set.
        if (BR.model == variableId) {
            setModel((ProfileSelectFragment.ProfileSelectViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable ProfileSelectFragment.ProfileSelectViewModel model) {
        this.model = model;
        synchronized(this) {
            // A null model or the same model still marks 0x2; with null, the next pass drops the
            // nick listener and sets the text to null.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }
    @Nullable
    public ProfileSelectFragment.ProfileSelectViewModel getModel() {
        return model;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModelNick((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelNick(ObservableField<String> modelNick, int fieldId) {
        switch (fieldId) {
            // BR._all reports a new value in the ObservableField. Setting 0x1 makes the next
            // pass read get() again.
            case BR._all: {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                // Returning true asks for a rebind so that the new value reaches the text view.
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then clearing under the lock means a change that lands mid-pass sets
            // fresh bits and gets its own pass. Example: setModel followed by nick.set gives 0x3,
            // and one pass consumes both bits.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ProfileSelectFragment.ProfileSelectViewModel model = this.model;
        String modelNickGet = null;
        ObservableField<String> modelNick = null;

        if ((dirtyFlags & 0x7L) != 0) {

                if (model != null) {
                    // read model.nick
                    modelNick = model.nick;
                }
                // Moves the slot 0 listener to the current nick field, or removes it when that
                // field is null, so the old field of a replaced model stops reporting.
                updateRegistration(0, modelNick);

                if (modelNick != null) {
                    // read model.nick.get()
                    modelNickGet = modelNick.get();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            TextViewBindingAdapter.setText(this.textViewNick, modelNickGet);
        }
    }
    @NonNull
    public static FragmentProfileSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentProfileSelectBinding)DataBindingUtil.<FragmentProfileSelectBinding>inflate(inflater, R.layout.fragment_profile_select, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentProfileSelectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // The layout is inflated with no parent, so the caller must add the root to a container
        // itself.
        return bind(inflater.inflate(R.layout.fragment_profile_select, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentProfileSelectBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileSelectBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root without this exact tag, including a null tag, throws before any view is cast.
        if (!"layout/fragment_profile_select_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentProfileSelectBinding(bindingComponent, view);
    }

}
