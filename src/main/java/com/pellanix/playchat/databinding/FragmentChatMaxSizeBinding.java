/*
 * Connects the fragment_chat_max_size layout to fields for its root LinearLayout and one TextView.
 * No variables are bound, so callers set the text themselves. The inflate overloads and bind all
 * end in the constructor, which maps views into fields, registers the binding on the root and
 * schedules a first pass that does nothing but clear its flag.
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

/**
 * Binds fragment_chat_max_size: the member limit row, its root, and the text in it.
 */
public class FragmentChatMaxSizeBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.textView_max_size, 1);
    }
    @NonNull
    public final LinearLayout layoutMaxSize;
    @NonNull
    public final TextView textViewMaxSize;
    private long dirtyFlags = -1L;

    public FragmentChatMaxSizeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Two slots: the root plus the one id-mapped view.
        Object[] bindings = mapBindings(bindingComponent, root, 2, includes, viewsWithIds);
        this.layoutMaxSize = (LinearLayout) bindings[0];
        this.layoutMaxSize.setTag(null);
        // Only the root's tag is cleared. This view is found by its id, and its own tag is left as
        // it is.
        this.textViewMaxSize = (TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs the bit, so any earlier state is replaced by a single
                // full-refresh flag.
                dirtyFlags = 0x1L;
        }
        // Schedules executeBindings instead of running it now, so several invalidations before the
        // next pass collapse into one.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from invalidateAll until the next executeBindings clears the flag. It then
            // stays false until invalidateAll runs again.
            if (dirtyFlags != 0) {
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
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    @NonNull
    public static FragmentChatMaxSizeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentChatMaxSizeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentChatMaxSizeBinding)DataBindingUtil.<FragmentChatMaxSizeBinding>inflate(inflater, R.layout.fragment_chat_max_size, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentChatMaxSizeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentChatMaxSizeBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Takes the tag-checked path through bind rather than DataBindingUtil.inflate.
        return bind(inflater.inflate(R.layout.fragment_chat_max_size, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentChatMaxSizeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentChatMaxSizeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects a view whose root tag names another layout. For example, a view inflated from
        // fragment_chat_view_max_size carries layout/fragment_chat_view_max_size_0 and throws
        // here.
        if (!"layout/fragment_chat_max_size_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentChatMaxSizeBinding(bindingComponent, view);
    }

}
