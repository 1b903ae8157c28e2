/*
 * Keeps the text of textViewMaxSize in step with the maxSize field of a ChatViewMaxSizeViewModel.
 * setModel stores the model and marks it replaced. executeBindings then reads model.maxSize,
 * registers a listener on it in observed slot 0 and copies its value into the TextView. Later
 * changes to that field come back through onFieldChange, set their own bit and schedule another
 * pass, so the view follows the field until the model or its field is swapped.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellanix.playchat.BR;
import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.view.ChatViewMaxSizeFragment;

/**
 * Binds fragment_chat_view_max_size and keeps textViewMaxSize showing model.maxSize.
 */
public class FragmentChatViewMaxSizeBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = null;
    @NonNull
    public final LinearLayout layoutMaxSize;
    @NonNull
    public final TextView textViewMaxSize;
    /**
     * Held only by reference and may be null; a null model leads to a null text in the next pass.
     */
    @Nullable
    private ChatViewMaxSizeFragment.ChatViewMaxSizeViewModel model;
    /**
     * Bits: 0x1 means model.maxSize changed, 0x2 means the model was replaced and 0x4 means a full
     * refresh.
     */
    private long dirtyFlags = -1L;

    public FragmentChatViewMaxSizeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Reserves one observed slot, index 0, which executeBindings fills with model.maxSize.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 2, includes, viewsWithIds);
        this.layoutMaxSize = (LinearLayout) bindings[0];
        this.layoutMaxSize.setTag(null);
        this.textViewMaxSize = (TextView) bindings[1];
        // This view carries a binding expression, so its binding tag is cleared like the root's.
        this.textViewMaxSize.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 alone is enough for a full pass because executeBindings tests the mask 0x7,
                // which covers all three bits.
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
        // Only the model variable is accepted. Any other id returns false, so the caller knows
        // nothing was applied.
        if (BR.model == variableId) {
            setModel((ChatViewMaxSizeFragment.ChatViewMaxSizeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable ChatViewMaxSizeFragment.ChatViewMaxSizeViewModel model) {
        this.model = model;
        synchronized(this) {
            // ORs the bit so that a pending field change (0x1) is kept alongside the model
            // replacement.
            dirtyFlags |= 0x2L;
        }
        // The binding is itself observable, so listeners on BR.model hear of the new model before
        // the view is rebound.
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }
    @Nullable
    public ChatViewMaxSizeFragment.ChatViewMaxSizeViewModel getModel() {
        return model;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Slot 0 is the one registered in executeBindings, so object is the current
            // model.maxSize.
            case 0 :
                return onChangeModelMaxSize((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelMaxSize(ObservableField<String> modelMaxSize, int fieldId) {
        switch (fieldId) {
            // ObservableField reports its changes with BR._all. Any other field id returns false,
            // and the base class then schedules no rebind.
            case BR._all: {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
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
        ChatViewMaxSizeFragment.ChatViewMaxSizeViewModel model = this.model;
        String modelMaxSizeGet = null;
        ObservableField<String> modelMaxSize = null;

        // Worked case: setModel leaves 0x2, and 0x2 & 0x7 = 0x2, so the field is re-read and
        // re-registered. After the pass the flags are 0.
        if ((dirtyFlags & 0x7L) != 0) {

                if (model != null) {
                    // read model.maxSize
                    modelMaxSize = model.maxSize;
                }
                // Runs even when the field is null. Registering null in slot 0 drops the listener
                // from a previous model's field, so an old model can no longer mark this binding
                // dirty.
                updateRegistration(0, modelMaxSize);

                if (modelMaxSize != null) {
                    // read model.maxSize.get()
                    modelMaxSizeGet = modelMaxSize.get();
                }
        }
        // Uses the same mask as the read, so the text is written whenever the field was read. With
        // a null model or field the value passed is null.
        if ((dirtyFlags & 0x7L) != 0) {
            TextViewBindingAdapter.setText(this.textViewMaxSize, modelMaxSizeGet);
        }
    }
    @NonNull
    public static FragmentChatViewMaxSizeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentChatViewMaxSizeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentChatViewMaxSizeBinding)DataBindingUtil.<FragmentChatViewMaxSizeBinding>inflate(inflater, R.layout.fragment_chat_view_max_size, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentChatViewMaxSizeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentChatViewMaxSizeBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_chat_view_max_size, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentChatViewMaxSizeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentChatViewMaxSizeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_chat_view_max_size_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentChatViewMaxSizeBinding(bindingComponent, view);
    }

}
