/*
 * Keeps three EditTexts and a ProfileDetailViewModel's nick, statusMsg and introduceMsg fields in
 * step in both directions. The spinners and image layout are only mapped into fields for the
 * caller to drive. Each model field has its own dirty bit and observed slot, so executeBindings
 * rereads and rewrites only the fields that changed, while a model swap or full refresh touches
 * all three. The first pass, scheduled by the constructor, fills the texts and then attaches the
 * watchers that carry user edits back through the inverse listeners.
 */
package com.pellanix.playchat.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pellanix.playchat.BR;
import com.pellanix.playchat.R;
import com.pellanix.playchat.profile.form.ProfileDetailFragment;

/**
 * Binds fragment_profile_detail. Its three EditTexts are bound both ways to model.nick,
 * model.statusMsg and model.introduceMsg, so what the user types is what the form saves.
 */
public class FragmentProfileDetailBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // Slots 4 to 7 are found by id. Slots 1 to 3 belong to the EditTexts, which carry binding
        // tags instead.
        viewsWithIds.put(R.id.layout_spinner, 4);
        viewsWithIds.put(R.id.spinner_sex, 5);
        viewsWithIds.put(R.id.spinner_birth_year, 6);
        viewsWithIds.put(R.id.layout_image_scrap, 7);
    }
    @NonNull
    public final EditText editTextIntroduceMsg;
    @NonNull
    public final EditText editTextNick;
    @NonNull
    public final EditText editTextStatusMsg;
    @NonNull
    public final LinearLayout layoutImageScrap;
    @NonNull
    public final LinearLayout layoutSpinner;
    /**
     * Kept private because it is the root, which is reachable through getRoot().
     */
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final Spinner spinnerBirthYear;
    @NonNull
    public final Spinner spinnerSex;
    /**
     * Read afresh by each inverse listener and each pass. It may be null, which empties the three
     * boxes and stops edits from being stored.
     */
    @Nullable
    private ProfileDetailFragment.ProfileDetailViewModel model;
    /**
     * Bits: 0x1, 0x2 and 0x4 mean model.nick, model.statusMsg and model.introduceMsg changed, 0x8
     * means the model was replaced and 0x10 means a full refresh.
     */
    private long dirtyFlags = -1L;

    // Inverse of model.nick.get(): model.nick.set(text)
    private InverseBindingListener editTextNickAndroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the model when the text changes, not when the listener was created, so the
            // edit goes into whichever model is set at that moment.
            ProfileDetailFragment.ProfileDetailViewModel model = FragmentProfileDetailBinding.this.model;
            // With no model or no nick field, the edit stays only in the view.
            if (model != null && model.nick != null) {
                // This set notifies slot 0, setting bit 0x1 and scheduling a pass that writes the
                // same text back. TextViewBindingAdapter.setText skips text whose contents are
                // unchanged, so the cursor is not reset and the edit does not bounce back.
                model.nick.set(TextViewBindingAdapter.getTextString(editTextNick));
            }
        }
    };
    // Inverse of model.statusMsg.get(): model.statusMsg.set(text)
    private InverseBindingListener editTextStatusMsgAndroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            ProfileDetailFragment.ProfileDetailViewModel model = FragmentProfileDetailBinding.this.model;
            if (model != null && model.statusMsg != null) {
                // Same route as nick, through slot 1 and bit 0x2.
                model.statusMsg.set(TextViewBindingAdapter.getTextString(editTextStatusMsg));
            }
        }
    };
    // Inverse of model.introduceMsg.get(): model.introduceMsg.set(text)
    private InverseBindingListener editTextIntroduceMsgAndroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            ProfileDetailFragment.ProfileDetailViewModel model = FragmentProfileDetailBinding.this.model;
            if (model != null && model.introduceMsg != null) {
                // Same route as nick, through slot 2 and bit 0x4.
                model.introduceMsg.set(TextViewBindingAdapter.getTextString(editTextIntroduceMsg));
            }
        }
    };

    public FragmentProfileDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots 0, 1 and 2 hold model.nick, model.statusMsg and model.introduceMsg.
        super(bindingComponent, root, 3);
        // Eight slots: the root, the three EditTexts and the four id-mapped views.
        Object[] bindings = mapBindings(bindingComponent, root, 8, includes, viewsWithIds);
        // The EditText slots are 1 for nick, 2 for status and 3 for introduce. Their binding tags
        // are cleared, while id-mapped views keep theirs.
        this.editTextIntroduceMsg = (EditText) bindings[3];
        this.editTextIntroduceMsg.setTag(null);
        this.editTextNick = (EditText) bindings[1];
        this.editTextNick.setTag(null);
        this.editTextStatusMsg = (EditText) bindings[2];
        this.editTextStatusMsg.setTag(null);
        this.layoutImageScrap = (LinearLayout) bindings[7];
        this.layoutSpinner = (LinearLayout) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.spinnerBirthYear = (Spinner) bindings[6];
        this.spinnerSex = (Spinner) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is part of every mask in executeBindings, so a full refresh rewrites all
                // three texts and reattaches the watchers.
                dirtyFlags = 0x10L;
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
        // Only the model variable is accepted; any other id returns false.
        if (BR.model == variableId) {
            setModel((ProfileDetailFragment.ProfileDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable ProfileDetailFragment.ProfileDetailViewModel model) {
        this.model = model;
        synchronized(this) {
            // 0x8 is in all three read masks, so a new model makes every field be reread and
            // re-registered. The watchers are not reattached, and they need not be, since they
            // read the model on each edit.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }
    @Nullable
    public ProfileDetailFragment.ProfileDetailViewModel getModel() {
        return model;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // The flag passed matches the slot: slot 0 (nick) sets 0x1, slot 1 (statusMsg)
                // sets 0x2 and slot 2 (introduceMsg) sets 0x4. These must stay in line with the
                // masks in executeBindings.
                return onChangeModelField((ObservableField<String>) object, fieldId, 0x1L);
            case 1 :
                return onChangeModelField((ObservableField<String>) object, fieldId, 0x2L);
            case 2 :
                return onChangeModelField((ObservableField<String>) object, fieldId, 0x4L);
        }
        return false;
    }
    private boolean onChangeModelField(ObservableField<String> modelField, int fieldId, long flag) {
        switch (fieldId) {
            // ObservableField fires BR._all. Returning true makes the base class schedule a
            // rebind, and any other id is ignored.
            case BR._all: {
                synchronized(this) {
                        dirtyFlags |= flag;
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
        // Copied once so that every read in this pass sees the same model reference.
        ProfileDetailFragment.ProfileDetailViewModel model = this.model;
        String modelNickGet = null;
        ObservableField<String> modelNick = null;
        String modelStatusMsgGet = null;
        ObservableField<String> modelStatusMsg = null;
        String modelIntroduceMsgGet = null;
        ObservableField<String> modelIntroduceMsg = null;

        // Worked case: typing in the nick box leaves 0x1. 0x1 & 0x19 is nonzero, but 0x1 & 0x1a
        // and 0x1 & 0x1c are 0, so only nick is reread and written.
        if ((dirtyFlags & 0x19L) != 0) {
                if (model != null) {
                    // read model.nick
                    modelNick = model.nick;
                }
                // Passing null here, when the model is gone or has no nick, unregisters the
                // previous field so it can no longer mark this binding dirty.
                updateRegistration(0, modelNick);
                if (modelNick != null) {
                    modelNickGet = modelNick.get();
                }
        }
        if ((dirtyFlags & 0x1aL) != 0) {
                if (model != null) {
                    // read model.statusMsg
                    modelStatusMsg = model.statusMsg;
                }
                // Same pattern for slot 1: a statusMsg change (0x2), a new model or a full refresh
                // rereads it.
                updateRegistration(1, modelStatusMsg);
                if (modelStatusMsg != null) {
                    modelStatusMsgGet = modelStatusMsg.get();
                }
        }
        if ((dirtyFlags & 0x1cL) != 0) {
                if (model != null) {
                    // read model.introduceMsg
                    modelIntroduceMsg = model.introduceMsg;
                }
                // Same pattern for slot 2, driven by bit 0x4 with the shared 0x8 and 0x10 bits.
                updateRegistration(2, modelIntroduceMsg);
                if (modelIntroduceMsg != null) {
                    modelIntroduceMsgGet = modelIntroduceMsg.get();
                }
        }
        // Texts are set only after all reads and before the watchers below are attached. On the
        // first pass, filling the boxes therefore does not write back into the model.
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.editTextNick, modelNickGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            TextViewBindingAdapter.setText(this.editTextStatusMsg, modelStatusMsgGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            TextViewBindingAdapter.setText(this.editTextIntroduceMsg, modelIntroduceMsgGet);
        }
        // Only invalidateAll sets 0x10, and the constructor calls it, so the first pass attaches
        // the watchers. A later invalidateAll calls setTextWatcher again, which replaces the
        // tracked watcher instead of stacking a second one.
        if ((dirtyFlags & 0x10L) != 0) {
            // The watchers go on once; each edit then writes the text back into the model.
            TextViewBindingAdapter.setTextWatcher(this.editTextNick, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, editTextNickAndroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.editTextStatusMsg, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, editTextStatusMsgAndroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.editTextIntroduceMsg, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, editTextIntroduceMsgAndroidTextAttrChanged);
        }
    }
    @NonNull
    public static FragmentProfileDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentProfileDetailBinding)DataBindingUtil.<FragmentProfileDetailBinding>inflate(inflater, R.layout.fragment_profile_detail, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentProfileDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and hands the view to bind for the tag check.
        return bind(inflater.inflate(R.layout.fragment_profile_detail, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentProfileDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view from any other layout, or one already bound here and so with its tag cleared,
        // throws instead of being bound.
        if (!"layout/fragment_profile_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentProfileDetailBinding(bindingComponent, view);
    }

}
