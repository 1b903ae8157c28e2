/*
 * Wraps an inflated activity_direct_chat_list view tree and exposes its tab strip and pager as
 * typed fields. Every static inflate and bind overload ends in the constructor, which finds the
 * views once through the ids in viewsWithIds. With no variables to bind, invalidateAll,
 * hasPendingBindings and executeBindings only set, test and clear the pending flag.
 */
package com.pellanix.playchat.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pellanix.playchat.R;

/**
 * Binds activity_direct_chat_list: the tabs above the pager of direct chat lists.
 */
public class ActivityDirectChatListBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // Maps each view id to its slot in the array that mapBindings returns. Slot 0 is the root,
        // so tabs lands at 1 and container at 2, matching the casts in the constructor.
        viewsWithIds.put(R.id.tabs, 1);
        viewsWithIds.put(R.id.container, 2);
    }
    @NonNull
    public final ViewPager container;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TabLayout tabs;
    /**
     * Starts with every bit set, so a new binding counts as pending until executeBindings clears
     * it.
     */
    private long dirtyFlags = -1L;

    public ActivityDirectChatListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 tells the base class that no observable fields are watched, which is why
        // onFieldChange has no cases.
        super(bindingComponent, root, 0);
        // The count 3 sizes the array for the root plus the two mapped ids.
        Object[] bindings = mapBindings(bindingComponent, root, 3, includes, viewsWithIds);
        this.container = (ViewPager) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the layout tag string that bind checks on the root; setRootTag below then stores
        // this binding on the view.
        this.rootLayout.setTag(null);
        this.tabs = (TabLayout) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value counts as pending. requestRebind then schedules
                // executeBindings, which resets the flag.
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
        boolean variableSet = true;
            // Stores nothing for any id, because the class has no variable fields to hold a value.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // Swapping the flags to zero under the lock is the whole binding pass, so
            // hasPendingBindings returns false afterwards.
            this.dirtyFlags = 0;
        }
    }
    @NonNull
    public static ActivityDirectChatListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityDirectChatListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityDirectChatListBinding)DataBindingUtil.<ActivityDirectChatListBinding>inflate(inflater, R.layout.activity_direct_chat_list, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityDirectChatListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityDirectChatListBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so layout params that would come from a parent are not applied.
        // The view then goes through the tag check in bind.
        return bind(inflater.inflate(R.layout.activity_direct_chat_list, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityDirectChatListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityDirectChatListBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view from another layout, or one with no tag, fails here. Calling equals on the
        // literal also handles a null tag, and the message then ends in "null".
        if (!"layout/activity_direct_chat_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityDirectChatListBinding(bindingComponent, view);
    }

}
