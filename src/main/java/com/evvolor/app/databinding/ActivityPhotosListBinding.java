/*
 * Binds the photos-list layout: the constructor maps the root LinearLayout, pager, scroll view,
 * photo list and order button into fixed slots and exposes them as final fields. Dirty state lives
 * in mDirtyFlags under the object's lock; invalidateAll() and changes to the observed isReady
 * object set bits, and executeBindings() clears them. setIsReady() neither stores nor observes its
 * argument, so executeBindings() applies nothing to the views.
 */
package com.evvolor.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evvolor.app.BR;
import com.evvolor.app.R;

public class ActivityPhotosListBinding extends ViewDataBinding {
    /**
     * No included layouts, so mapBindings has only the id table below to go by.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slot indexes in the bindings array; slot 0 is the root, which has no id
     * entry.
     */
    private static final SparseIntArray sViewsWithIds;
    public final Button order;
    public final LinearLayout photoList;
    public final HorizontalScrollView photosScrollView;
    public final ViewPager pager;
    private long mDirtyFlags;
    private final LinearLayout mboundView0;

    public ActivityPhotosListBinding(DataBindingComponent bindingComponent, View root) {
        // The last argument is the count of observed local fields, here one for isReady.
        super(bindingComponent, root, 1);
        // -1 marks every bit dirty until invalidateAll() below resets it.
        this.mDirtyFlags = -1;
        // Five slots: the root plus the four views with ids.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.order = (Button) bindings[4];
        this.pager = (ViewPager) bindings[1];
        this.photoList = (LinearLayout) bindings[3];
        this.photosScrollView = (HorizontalScrollView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pager, 1);
        sViewsWithIds.put(R.id.photosScrollView, 2);
        sViewsWithIds.put(R.id.photoList, 3);
        sViewsWithIds.put(R.id.order, 4);
    }

    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means a full rebind; bit 0x1 is reserved for isReady changes.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts the value without storing or observing it, yet setVariable() still returns true for
     * BR.isReady.
     */
    public void setIsReady(ObservableBoolean isReady) {
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BR.isReady:
                setIsReady((ObservableBoolean) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIsReady((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIsReady(ObservableBoolean IsReady, int fieldId) {
        switch (fieldId) {
            // Field id 0 signals a change of the whole observable, which sets the isReady bit.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are read and cleared together under the lock, so hasPendingBindings() reports
        // false until something sets a bit again.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static ActivityPhotosListBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the layout tag; any other view makes bind() throw instead of mapping
        // the wrong views.
        if (!"layout/activity_photos_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityPhotosListBinding(bindingComponent, view);
    }
}
