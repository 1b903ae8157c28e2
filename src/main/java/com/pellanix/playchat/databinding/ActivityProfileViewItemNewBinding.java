/*
 * Keeps a typed reference to the root frame, layout, of a cell with no other mapped views, and
 * tracks whether a rebind is pending. The constructor asks mapBindings for a single slot, strips
 * the root's layout tag, stores the binding on the view and queues a rebind. Construction is
 * reached from the static methods either through bind's tag check or through
 * DataBindingUtil.inflate, and afterwards only the dirty flags change, under the instance lock.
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
import android.widget.FrameLayout;

import com.pellanix.playchat.R;

/**
 * Binds activity_profile_view_item_new, the grid cell that adds an image. Its root is layout.
 */
public class ActivityProfileViewItemNewBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Null: no child is looked up by id, so the slot array holds the root alone.
     */
    @Nullable
    private static final SparseIntArray viewsWithIds = null;
    @NonNull
    public final FrameLayout layout;
    /**
     * -1L is nonzero, so a fresh instance reports pending bindings.
     */
    private long dirtyFlags = -1L;

    public ActivityProfileViewItemNewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 1, includes, viewsWithIds);
        this.layout = (FrameLayout) bindings[0];
        // The field keeps the view but the layout tag is dropped, so bind rejects this root later.
        this.layout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        // Schedules executeBindings, which clears bit 0x1 again.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                // Stays true from construction or invalidateAll until the scheduled rebind runs.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No cases because no observable fields were registered in the constructor.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Read and cleared together under the lock; nothing else happens in a rebind because
            // there are no variables.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    @NonNull
    public static ActivityProfileViewItemNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityProfileViewItemNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityProfileViewItemNewBinding)DataBindingUtil.<ActivityProfileViewItemNewBinding>inflate(inflater, R.layout.activity_profile_view_item_new, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityProfileViewItemNewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityProfileViewItemNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_profile_view_item_new, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityProfileViewItemNewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityProfileViewItemNewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag must match this layout exactly; a root tagged
        // layout/activity_profile_view_item_0 throws here.
        if (!"layout/activity_profile_view_item_new_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityProfileViewItemNewBinding(bindingComponent, view);
    }

}
