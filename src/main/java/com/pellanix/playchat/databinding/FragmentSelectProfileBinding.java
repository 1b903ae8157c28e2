/*
 * Holds the views of fragment_select_profile, a root LinearLayout with a profile image and a name
 * text view, and exposes them as public fields. No values are bound, so the dirty bit set by
 * invalidateAll only records whether the first executeBindings pass has run, and that pass writes
 * nothing. inflate and bind build instances after checking the root's layout tag.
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

public class FragmentSelectProfileBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // Two id entries fill slots 1 and 2; the root takes slot 0, so mapBindings gets three
        // slots.
        viewsWithIds.put(R.id.imageView_profile, 1);
        viewsWithIds.put(R.id.textView_profile_name, 2);
    }
    @NonNull
    public final RoundedImageView imageViewProfile;
    @NonNull
    public final LinearLayout layoutProfile;
    @NonNull
    public final TextView textViewProfileName;
    /**
     * All bits are set until the constructor's invalidateAll narrows the value to 0x1.
     */
    private long dirtyFlags = -1L;

    public FragmentSelectProfileBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 3, includes, viewsWithIds);
        this.imageViewProfile = (RoundedImageView) bindings[1];
        // The root is public here as layoutProfile, and its tag is cleared after mapping.
        this.layoutProfile = (LinearLayout) bindings[0];
        this.layoutProfile.setTag(null);
        this.textViewProfileName = (TextView) bindings[2];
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
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Reports every id as set without keeping the value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The 0 passed to super leaves no observable slots, so this always returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Clearing the bit makes hasPendingBindings return false; no view is updated.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    @NonNull
    public static FragmentSelectProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentSelectProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Passes root and attachToRoot through, so the inflated view joins the parent at once when
        // attachToRoot is true.
        return (FragmentSelectProfileBinding)DataBindingUtil.<FragmentSelectProfileBinding>inflate(inflater, R.layout.fragment_select_profile, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentSelectProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentSelectProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflated with no parent, so the caller must add the root view to a container itself.
        return bind(inflater.inflate(R.layout.fragment_select_profile, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentSelectProfileBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentSelectProfileBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any view without this tag, or with no tag at all, makes bind throw before the
        // constructor runs.
        if (!"layout/fragment_select_profile_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSelectProfileBinding(bindingComponent, view);
    }

}
