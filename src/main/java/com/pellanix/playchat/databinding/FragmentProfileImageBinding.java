/*
 * Binds the fragment_profile_image layout to a ProfileImageViewModel and keeps textViewName
 * showing the value of the model's observable name. Writers mark work in dirtyFlags under the
 * object's lock. setModel sets one bit and invalidateAll sets another, and both then request a
 * rebind. The name listener sets a third bit, and its true return lets the base class request the
 * rebind. executeBindings later takes and clears those bits in one step, re-reads model.name,
 * moves the listener to the current field and writes the text. Every static inflate and bind path
 * ends in the constructor, which starts with a full refresh.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellanix.playchat.BR;
import com.pellanix.playchat.R;
import com.pellanix.playchat.common.nrounded.RoundedImageView;
import com.pellanix.playchat.profile.form.ProfileImageFragment;

/**
 * Binds fragment_profile_image and keeps textViewName showing model.name.
 */
public class FragmentProfileImageBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // These ids fill slots 2 and 3 of the bindings array by lookup. Slot 0 is the root and
        // slot 1 is textViewName, which appear in no id list here.
        viewsWithIds.put(R.id.imageView_profile, 2);
        viewsWithIds.put(R.id.button_image, 3);
    }
    @NonNull
    public final ImageView buttonImage;
    @NonNull
    public final RoundedImageView imageViewProfile;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextView textViewName;
    @Nullable
    private ProfileImageFragment.ProfileImageViewModel model;
    /**
     * Bits: 0x1 means model.name changed, 0x2 means the model was replaced and 0x4 means a full
     * refresh.
     */
    private long dirtyFlags = -1L;

    public FragmentProfileImageBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the count of observable local fields this binding tracks: the name field,
        // registered under local id 0.
        super(bindingComponent, root, 1);
        // Four slots, indexed 0 to 3 as the casts below read them: root, textViewName,
        // imageView_profile and button_image.
        Object[] bindings = mapBindings(bindingComponent, root, 4, includes, viewsWithIds);
        this.buttonImage = (ImageView) bindings[3];
        this.imageViewProfile = (RoundedImageView) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.textViewName = (TextView) bindings[1];
        this.textViewName.setTag(null);
        // Stores this binding on the root so DataBindingUtil can find it from the view later.
        setRootTag(root);
        // Replaces the -1 start value with the full-refresh bit, so the first executeBindings
        // writes the text even before any model is set; that first write passes null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x4 alone already forces the only binding in
                // executeBindings, so older bits add nothing.
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the -1 start value, means executeBindings still has work.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the model variable is known here. Any other id returns false, so callers can tell
        // the value was not applied.
        if (BR.model == variableId) {
            setModel((ProfileImageFragment.ProfileImageViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable ProfileImageFragment.ProfileImageViewModel model) {
        // The field is written outside the lock. The bit set next is what makes the following
        // executeBindings read it. Example: flags 0 become 0x2, which passes the 0x7 test.
        this.model = model;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        // Tells observers of this binding that its model property changed before the views are
        // refreshed.
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }
    @Nullable
    public ProfileImageFragment.ProfileImageViewModel getModel() {
        return model;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 is the name field registered in executeBindings. No other id is registered,
        // so the default is false.
        switch (localFieldId) {
            case 0 :
                return onChangeModelName((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelName(ObservableField<String> modelName, int fieldId) {
        switch (fieldId) {
            // Only a whole-object change of the name field marks it dirty. Any other field id
            // returns false and causes no rebind.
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
            // Copying and clearing under the lock means a change that arrives while the views are
            // written sets a fresh bit and leads to another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ProfileImageFragment.ProfileImageViewModel model = this.model;
        String modelNameGet = null;
        ObservableField<String> modelName = null;

        // All three bits lead to the same work, because the only output depends on model and its
        // name. Example: flags 0x1, after the name was set to a new string, re-read model.name and
        // its current value.
        if ((dirtyFlags & 0x7L) != 0) {

                if (model != null) {
                    // read model.name
                    modelName = model.name;
                }
                // Runs even when modelName is null. Replacing the model, or setting it to null,
                // therefore moves the listener off the old field, and later changes there no
                // longer mark this binding dirty.
                updateRegistration(0, modelName);

                if (modelName != null) {
                    // read model.name.get()
                    modelNameGet = modelName.get();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // With a null model or a null name field, modelNameGet stays null, and that null is
            // what the view receives.
            TextViewBindingAdapter.setText(this.textViewName, modelNameGet);
        }
    }
    @NonNull
    public static FragmentProfileImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil chooses the binding class from the layout id, so this cast holds only
        // for this layout.
        return (FragmentProfileImageBinding)DataBindingUtil.<FragmentProfileImageBinding>inflate(inflater, R.layout.fragment_profile_image, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentProfileImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then checks the new root's tag through bind.
        return bind(inflater.inflate(R.layout.fragment_profile_image, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentProfileImageBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileImageBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The layout's root carries this tag. A view from any other layout throws here, before the
        // constructor could cast the wrong views.
        if (!"layout/fragment_profile_image_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentProfileImageBinding(bindingComponent, view);
    }

}
