/*
 * Holds the views of fragment_profile_select_guest and passes them out through public fields;
 * nothing is observed and no view is written. The constructor maps the views, then invalidateAll
 * sets the single dirty bit, which executeBindings only clears. Instances come from inflate or
 * bind, which check the root's layout tag first.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.nrounded.RoundedImageView;

public class FragmentProfileSelectGuestBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // Slots 1 to 3 come from these ids; slot 0 is the root, which gives the four slots passed
        // to mapBindings.
        viewsWithIds.put(R.id.imageView_profile, 1);
        viewsWithIds.put(R.id.button_image, 2);
        viewsWithIds.put(R.id.editText_nick, 3);
    }
    @NonNull
    public final ImageView buttonImage;
    @NonNull
    public final EditText editTextNick;
    @NonNull
    public final RoundedImageView imageViewProfile;
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Starts with all bits set; invalidateAll in the constructor replaces this with 0x1.
     */
    private long dirtyFlags = -1L;

    public FragmentProfileSelectGuestBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 reserves no observable slots.
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 4, includes, viewsWithIds);
        this.buttonImage = (ImageView) bindings[2];
        this.editTextNick = (EditText) bindings[3];
        this.imageViewProfile = (RoundedImageView) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        // The root is mapped without an id entry, and its tag is cleared once it is mapped.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true after construction until the first executeBindings pass clears the bit.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No value is stored for any id, and the result is true whatever the id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no slots registered there is nothing to route, so every call returns false and asks
        // for no rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Only clears the pending bit, which is what turns hasPendingBindings false; no view is
        // written.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    @NonNull
    public static FragmentProfileSelectGuestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileSelectGuestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Passes root and attachToRoot through, so the inflated view joins the parent at once when
        // attachToRoot is true.
        return (FragmentProfileSelectGuestBinding)DataBindingUtil.<FragmentProfileSelectGuestBinding>inflate(inflater, R.layout.fragment_profile_select_guest, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentProfileSelectGuestBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileSelectGuestBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then binds the returned root through the tag check below.
        return bind(inflater.inflate(R.layout.fragment_profile_select_guest, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentProfileSelectGuestBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileSelectGuestBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root without this exact tag, including a null tag, throws before the constructor runs.
        if (!"layout/fragment_profile_select_guest_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentProfileSelectGuestBinding(bindingComponent, view);
    }

}
