/*
 * Resolves a profile screen's rounded image, seven text views and image list from an inflated view
 * tree and exposes them as final fields. mapBindings fills a ten-slot array, root at slot 0 and
 * each id at the slot the table gives it, and the constructor casts every slot to its field type.
 * After construction only the dirty flags change: invalidateAll sets them, executeBindings clears
 * them, both under the instance lock, and with no variables a rebind writes nothing to the views.
 */
package com.pellanix.playchat.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.nrounded.RoundedImageView;

/**
 * Binds activity_profile_view: a profile's image, texts and image grid.
 */
public class ActivityProfileViewBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // Each number here must match the index the constructor reads; textView_nick, for example,
        // is put at 2 and textViewNick is read from bindings[2].
        viewsWithIds.put(R.id.imageView_profile, 1);
        viewsWithIds.put(R.id.textView_nick, 2);
        viewsWithIds.put(R.id.textView_last_message_time, 3);
        viewsWithIds.put(R.id.textView_master_profile, 4);
        viewsWithIds.put(R.id.textView_guest_profile, 5);
        viewsWithIds.put(R.id.textView_signout_profile, 6);
        viewsWithIds.put(R.id.textView_status_msg, 7);
        viewsWithIds.put(R.id.textView_introduce_msg, 8);
        // 9 is the highest slot, so the array needs 10 entries, the count passed to mapBindings.
        viewsWithIds.put(R.id.recyclerView, 9);
    }
    @NonNull
    public final RoundedImageView imageViewProfile;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    private final NestedScrollView rootScroll;
    @NonNull
    public final TextView textViewGuestProfile;
    @NonNull
    public final TextView textViewIntroduceMsg;
    @NonNull
    public final TextView textViewLastMessageTime;
    @NonNull
    public final TextView textViewMasterProfile;
    @NonNull
    public final TextView textViewNick;
    @NonNull
    public final TextView textViewSignoutProfile;
    @NonNull
    public final TextView textViewStatusMsg;
    /**
     * -1L marks every bit dirty, so the binding reports pending work before its first
     * invalidateAll.
     */
    private long dirtyFlags = -1L;

    public ActivityProfileViewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 10, includes, viewsWithIds);
        // Each cast throws ClassCastException if the view found for that id is of another type.
        this.imageViewProfile = (RoundedImageView) bindings[1];
        this.recyclerView = (RecyclerView) bindings[9];
        this.rootScroll = (NestedScrollView) bindings[0];
        // With the layout tag gone, bind rejects this root if it is passed in again.
        this.rootScroll.setTag(null);
        this.textViewGuestProfile = (TextView) bindings[5];
        this.textViewIntroduceMsg = (TextView) bindings[8];
        this.textViewLastMessageTime = (TextView) bindings[3];
        this.textViewMasterProfile = (TextView) bindings[4];
        this.textViewNick = (TextView) bindings[2];
        this.textViewSignoutProfile = (TextView) bindings[6];
        this.textViewStatusMsg = (TextView) bindings[7];
        setRootTag(root);
        // Queues the first rebind; until it runs, hasPendingBindings returns true.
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
            // Any nonzero value counts, whether the initial -1L or the 0x1 set by invalidateAll.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Any variable id is accepted and ignored, as the layout has none.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Empty because the constructor registered 0 observable fields.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and zeroed in one locked step, so an invalidateAll that happens
            // during a rebind is not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    @NonNull
    public static ActivityProfileViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityProfileViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityProfileViewBinding)DataBindingUtil.<ActivityProfileViewBinding>inflate(inflater, R.layout.activity_profile_view, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityProfileViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityProfileViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Detached inflation: the root's layout tag is still present, so bind accepts it.
        return bind(inflater.inflate(R.layout.activity_profile_view, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityProfileViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityProfileViewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Tags are exact strings; a view from activity_profile_view_item, tagged
        // layout/activity_profile_view_item_0, fails this check.
        if (!"layout/activity_profile_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityProfileViewBinding(bindingComponent, view);
    }

}
