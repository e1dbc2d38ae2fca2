/*
 * Binds four observable inputs to the views of a photo-editing slide layout: a screen State, a
 * cropping flag, an isEurope flag and a crop-cancelable flag. The constructor pulls the layout's
 * views out of a mapped array, then invalidateAll marks everything dirty and asks for a rebind.
 * Each setter registers its observable in a fixed slot, sets its own bit in the shared mDirtyFlags
 * and requests a rebind, and onFieldChange routes later changes from those slots to the same bits.
 * executeBindings reads and clears the bits under the object's lock, recomputes only the values
 * whose bits are set, and pushes them onto the views.
 */
package com.evvolor.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.evvolor.app.BR;
import com.evvolor.app.R;
import com.evvolor.app.utils.BindingAdapters;
import com.evvolor.app.utils.State;

public class FilterImageSlideFragmentBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps R.id values to indices in the bindings array, for views that are reached only by id and
     * carry no binding expression.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageView aviaryEditor;
    public final FrameLayout bottomActions;
    public final ImageView cancelCrop;
    public final ImageView crop;
    public final ImageView cropButton;
    public final LinearLayout cropButtons;
    public final CropImageView cropImageView;
    public final ImageView delete;
    public final ImageView image;
    public final LinearLayout labels;
    private ObservableBoolean mCropCancelable;
    private ObservableBoolean mCropping;
    /**
     * Starts at -1, with every bit set, until the constructor's invalidateAll replaces it with 16;
     * every read and write happens inside synchronized(this).
     */
    private long mDirtyFlags = -1L;
    private ObservableBoolean mIsEurope;
    /**
     * Bound views that have no public id field are kept under their binding index, so mboundView7
     * is bindings[7].
     */
    private final LinearLayout mboundView0;
    private final HorizontalScrollView mboundView10;
    private final LinearLayout mboundView4;
    private final TextView mboundView7;
    private ObservableField<State> mState;
    public final LinearLayout photoQuantityList;
    public final TextView photoSize;
    public final TextView photoSize4x4;
    public final TextView photoSize4x6;
    public final TextView photoSize5x5;
    public final TextView photoSize5x7;
    public final TextView photoSize8x10;
    public final TextView photoSize8x8;
    public final LinearLayout photoSizes;
    public final ProgressBar progressBar;
    public final TextView quantity;
    public final ImageView rotate;

    static {
        // Indices 11 to 25 follow the 0 to 10 used by the views that carry expressions, so both
        // groups fit in the one 26-slot array.
        sViewsWithIds.put(R.id.image, 11);
        sViewsWithIds.put(R.id.progressBar, 12);
        sViewsWithIds.put(R.id.cropButtons, 13);
        sViewsWithIds.put(R.id.bottom_actions, 14);
        sViewsWithIds.put(R.id.delete, 15);
        sViewsWithIds.put(R.id.photoSize, 16);
        sViewsWithIds.put(R.id.quantity, 17);
        sViewsWithIds.put(R.id.rotate, 18);
        sViewsWithIds.put(R.id.labels, 19);
        sViewsWithIds.put(R.id.photoSize4x6, 20);
        sViewsWithIds.put(R.id.photoSize4x4, 21);
        sViewsWithIds.put(R.id.photoSize5x7, 22);
        sViewsWithIds.put(R.id.photoSize5x5, 23);
        sViewsWithIds.put(R.id.photoSize8x10, 24);
        sViewsWithIds.put(R.id.photoQuantityList, 25);
    }

    public FilterImageSlideFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // The 4 is the number of observable slots, matching local field ids 0 to 3 used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 4);
        // Fills a 26-element array by walking root: tagged bound views land at 0 to 10 and id-only
        // views at the indices from sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds);
        this.aviaryEditor = (ImageView) bindings[5];
        // Views found through their binding tag have the tag cleared once captured; views found by
        // id, such as bottomActions, keep theirs.
        this.aviaryEditor.setTag(null);
        this.bottomActions = (FrameLayout) bindings[14];
        this.cancelCrop = (ImageView) bindings[2];
        this.cancelCrop.setTag(null);
        this.crop = (ImageView) bindings[6];
        this.crop.setTag(null);
        this.cropButton = (ImageView) bindings[3];
        this.cropButton.setTag(null);
        this.cropButtons = (LinearLayout) bindings[13];
        this.cropImageView = (CropImageView) bindings[1];
        this.cropImageView.setTag(null);
        this.delete = (ImageView) bindings[15];
        this.image = (ImageView) bindings[11];
        this.labels = (LinearLayout) bindings[19];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (HorizontalScrollView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView4 = (LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView7 = (TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.photoQuantityList = (LinearLayout) bindings[25];
        this.photoSize = (TextView) bindings[16];
        this.photoSize4x4 = (TextView) bindings[21];
        this.photoSize4x6 = (TextView) bindings[20];
        this.photoSize5x5 = (TextView) bindings[23];
        this.photoSize5x7 = (TextView) bindings[22];
        this.photoSize8x10 = (TextView) bindings[24];
        this.photoSize8x8 = (TextView) bindings[9];
        this.photoSize8x8.setTag(null);
        this.photoSizes = (LinearLayout) bindings[8];
        this.photoSizes.setTag(null);
        this.progressBar = (ProgressBar) bindings[12];
        this.quantity = (TextView) bindings[17];
        this.rotate = (ImageView) bindings[18];
        setRootTag(root);
        // Makes the first executeBindings apply every value, not only those whose setters were
        // later called.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 16 appears in every mask executeBindings tests (17, 18, 20, 24), so plain
            // assignment here is enough to run all four blocks.
            this.mDirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from construction until the first executeBindings clears the full-rebind
            // bit.
            return this.mDirtyFlags != 0;
        }
    }

    public static FilterImageSlideFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view carrying this layout's tag is accepted; any other tag, including none,
        // throws with the tag in the message.
        if ("layout/filter_image_slide_fragment_0".equals(view.getTag())) {
            return new FilterImageSlideFragmentBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    public void setState(ObservableField<State> state) {
        // Moves slot 0's listener to the new observable, so changes to a previously set field no
        // longer mark this binding dirty.
        updateRegistration(0, state);
        this.mState = state;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        // The rebind is scheduled, not run here, so several setters called in a row are applied
        // together in one executeBindings pass.
        super.requestRebind();
    }

    public void setCropping(ObservableBoolean cropping) {
        updateRegistration(1, cropping);
        this.mCropping = cropping;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        super.requestRebind();
    }

    public void setIsEurope(ObservableBoolean isEurope) {
        updateRegistration(2, isEurope);
        this.mIsEurope = isEurope;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        super.requestRebind();
    }

    public void setCropCancelable(ObservableBoolean cropCancelable) {
        updateRegistration(3, cropCancelable);
        this.mCropCancelable = cropCancelable;
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for an id this layout does not use; a value of the wrong type fails at the
        // cast with ClassCastException.
        switch (variableId) {
            case BR.state:
                setState((ObservableField<State>) variable);
                return true;
            case BR.cropping:
                setCropping((ObservableBoolean) variable);
                return true;
            case BR.isEurope:
                setIsEurope((ObservableBoolean) variable);
                return true;
            case BR.cropCancelable:
                setCropCancelable((ObservableBoolean) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration; returning true tells the base
        // class a rebind is needed.
        switch (localFieldId) {
            case 0:
                return onChangeState((ObservableField) object, fieldId);
            case 1:
                return onChangeCropping((ObservableBoolean) object, fieldId);
            case 2:
                return onChangeIsEurope((ObservableBoolean) object, fieldId);
            case 3:
                return onChangeCropCancelab((ObservableBoolean) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeState(ObservableField<State> state, int fieldId) {
        // Field id 0 is the whole-value change an ObservableField or ObservableBoolean reports on
        // set; any other id is ignored and returns false.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeCropping(ObservableBoolean cropping, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 2;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeIsEurope(ObservableBoolean isEurope, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 4;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeCropCancelab(ObservableBoolean cropCancelable, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 8;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshotting and clearing under the lock means a change that arrives mid-pass sets fresh
        // bits and brings another pass, not a lost update.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        float croppingAlpha = 0.0f;
        boolean state_BASIC = false;
        boolean cropping = false;
        int size8x8Visibility = 0;
        boolean notCropping = false;
        float cancelCropAlpha = 0.0f;
        ObservableField<State> stateField = this.mState;
        boolean cropCancelable = false;
        int cropButtonsVisibility = 0;
        ObservableBoolean croppingField = this.mCropping;
        boolean isEurope = false;
        boolean state_QUANTITY_CHOICE = false;
        State stateValue = null;
        ObservableBoolean isEuropeField = this.mIsEurope;
        ObservableBoolean cropCancelableField = this.mCropCancelable;
        boolean state_SIZE_CHOICE = false;
        // Dirty bits: 1 state, 2 cropping, 4 isEurope, 8 cropCancelable, 16 full rebind
        if ((17 & dirtyFlags) != 0) {
            // Re-registering on each pass keeps slot 0 attached to the current field, which
            // matters on the full rebind after construction.
            updateRegistration(0, stateField);
            // With no field set, stateValue stays null, so all three state flags are false and
            // every state panel is hidden.
            if (stateField != null) {
                stateValue = stateField.get();
            }
            // Enum constants are compared by identity; for example SIZE_CHOICE makes only
            // state_SIZE_CHOICE true.
            if (stateValue == State.BASIC) {
                state_BASIC = true;
            } else {
                state_BASIC = false;
            }
            if (stateValue == State.QUANTITY_CHOICE) {
                state_QUANTITY_CHOICE = true;
            } else {
                state_QUANTITY_CHOICE = false;
            }
            if (stateValue == State.SIZE_CHOICE) {
                state_SIZE_CHOICE = true;
            } else {
                state_SIZE_CHOICE = false;
            }
        }
        if ((18 & dirtyFlags) != 0) {
            updateRegistration(1, croppingField);
            if (croppingField != null) {
                cropping = croppingField.get();
            }
            if ((18 & dirtyFlags) != 0) {
                if (cropping) {
                    dirtyFlags = dirtyFlags | 64 | 4096;
                } else {
                    dirtyFlags = dirtyFlags | 32 | 2048;
                }
            }
            // While cropping, the editor, crop and label views drop to 0.2 alpha, and the crop
            // controls and crop view are shown; otherwise they return to full alpha.
            if (cropping) {
                croppingAlpha = 0.2f;
            } else {
                croppingAlpha = 1.0f;
            }
            // notCropping drives clickability, so the editor and crop icons cannot be tapped
            // during a crop.
            if (!cropping) {
                notCropping = true;
            } else {
                notCropping = false;
            }
            if (cropping) {
                cropButtonsVisibility = View.VISIBLE;
            } else {
                // GONE, so the crop buttons take no layout space when not cropping.
                cropButtonsVisibility = View.GONE;
            }
        }
        if ((20 & dirtyFlags) != 0) {
            updateRegistration(2, isEuropeField);
            if (isEuropeField != null) {
                isEurope = isEuropeField.get();
            }
            if ((20 & dirtyFlags) != 0) {
                if (isEurope) {
                    dirtyFlags |= 256;
                } else {
                    dirtyFlags |= 128;
                }
            }
            // In Europe the 8x8 option is GONE and takes no space; a null field reads as false and
            // leaves it visible.
            if (isEurope) {
                size8x8Visibility = View.GONE;
            } else {
                size8x8Visibility = View.VISIBLE;
            }
        }
        if ((24 & dirtyFlags) != 0) {
            updateRegistration(3, cropCancelableField);
            if (cropCancelableField != null) {
                cropCancelable = cropCancelableField.get();
            }
            boolean notCropCancelable;
            // A null field reads as false, so the cancel icon is dimmed to 0.2 alpha and, through
            // setClickable further down, not clickable.
            if (!cropCancelable) {
                notCropCancelable = true;
            } else {
                notCropCancelable = false;
            }
            if ((24 & dirtyFlags) != 0) {
                if (notCropCancelable) {
                    dirtyFlags |= 1024;
                } else {
                    dirtyFlags |= 512;
                }
            }
            if (notCropCancelable) {
                cancelCropAlpha = 0.2f;
            } else {
                cancelCropAlpha = 1.0f;
            }
        }
        if ((18 & dirtyFlags) != 0) {
            // View.setAlpha exists only from API 11, so older builds get the clickability and
            // visibility changes without the dimming.
            if (getBuildSdkInt() >= 11) {
                this.aviaryEditor.setAlpha(croppingAlpha);
                this.crop.setAlpha(croppingAlpha);
                this.mboundView7.setAlpha(croppingAlpha);
            }
            this.aviaryEditor.setClickable(notCropping);
            // cancelCrop's visibility follows cropping here, while its alpha and clickability
            // follow cropCancelable in the next block, so both inputs shape it.
            this.cancelCrop.setVisibility(cropButtonsVisibility);
            this.crop.setClickable(notCropping);
            this.cropButton.setVisibility(cropButtonsVisibility);
            BindingAdapters.setFadeVisible(this.cropImageView, cropping);
        }
        if ((24 & dirtyFlags) != 0) {
            if (getBuildSdkInt() >= 11) {
                this.cancelCrop.setAlpha(cancelCropAlpha);
            }
            // Clickability uses cropCancelable directly, while the alpha uses its negation, so a
            // cancelable crop gives full alpha and a tappable icon.
            this.cancelCrop.setClickable(cropCancelable);
        }
        // For BASIC, QUANTITY_CHOICE or SIZE_CHOICE exactly one panel receives true; any other
        // value, or null, passes false to all three.
        if ((17 & dirtyFlags) != 0) {
            BindingAdapters.setFadeVisible(this.mboundView10, state_QUANTITY_CHOICE);
            BindingAdapters.setFadeVisible(this.mboundView4, state_BASIC);
            BindingAdapters.setFadeVisible(this.photoSizes, state_SIZE_CHOICE);
        }
        if ((20 & dirtyFlags) != 0) {
            // Only the 8x8 size label depends on isEurope; the other size labels are id-only views
            // that this binding never changes.
            this.photoSize8x8.setVisibility(size8x8Visibility);
        }
    }
}
