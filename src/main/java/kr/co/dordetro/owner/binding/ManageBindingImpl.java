/*
 * Keeps the takeout text and the view below it in step with the view model's takeout flag. Setting
 * a new model or changing the flag sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings later takes and clears those bits under the object lock, reads the flag,
 * re-registers for its changes and sets both views to VISIBLE or GONE. The constructor calls
 * invalidateAll, so the first pass binds everything.
 */
package kr.co.dordetro.owner.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.ui.manage.RestaurantManagementMenuViewModel;

public class ManageBindingImpl extends ManageBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No layouts are included. sViewsWithIds gives the bindings array index that mapBindings
        // uses for each listed view id.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 4);
        sViewsWithIds.put(R.id.tv_manage_menu, 5);
        sViewsWithIds.put(R.id.tv_manage_oe, 6);
        sViewsWithIds.put(R.id.tv_manage_delivery, 7);
        sViewsWithIds.put(R.id.tv_manage_origin_mark, 8);
        sViewsWithIds.put(R.id.tv_manage_review, 9);
        sViewsWithIds.put(R.id.tv_manage_notice, 10);
        sViewsWithIds.put(R.id.backIv, 11);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ManageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 12-entry array covering indices 0 to 11, which the private
        // constructor casts into typed views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ManageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There is one observable slot, for the takeout flag. Arguments follow the superclass
        // parameter order, not slot order: slot 2 goes to tvManageDeliveryTakeout and slot 7 to
        // tvDeliveryArea.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[11]
            , (kr.co.dordetro.owner.ui.toolbar.MainToolbar) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[3]
            );
        // Clears the tags of the views not listed in sViewsWithIds, which are the root and the
        // three views kept as fields by ManageBinding.
        this.toolbar.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvManageDeliveryTakeout.setTag(null);
        this.viewBottomManageDeliveryTakeout.setTag(null);
        setRootTag(root);
        // The field initialiser has set mDirtyFlags to all ones by now; invalidateAll narrows it
        // to 0x4 and queues the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 means rebind everything, 0x1 means the takeout flag changed and 0x2
                // means a new view model.
                mDirtyFlags = 0x4L;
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1, the view model, is accepted; any other id changes nothing and
        // returns false.
        if (1 == variableId) {
            setViewModel((RestaurantManagementMenuViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable RestaurantManagementMenuViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the one executeBindings registers with updateRegistration(0, ...), so
                // only the takeout flag arrives here; any other slot returns false.
                return onChangeTakeoutRestaurant((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTakeoutRestaurant(androidx.databinding.ObservableBoolean takeoutRestaurant, int fieldId) {
        // Field id 0 is what the observable reports when its value is set. Any other id is ignored
        // and returns false, so no rebind follows.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are taken and cleared under the lock, so a change that arrives during this pass
        // sets fresh bits and gets a pass of its own.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableBoolean takeoutRestaurant = null;
        int visibilityViewVISIBLEViewGONE = 0;
        kr.co.dordetro.owner.ui.manage.RestaurantManagementMenuViewModel viewModel = mViewModel;

        // 0x7 covers all three causes, so any one of them rereads the flag and updates both views.
        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getTakeoutRestaurant()
                    takeoutRestaurant = viewModel.getTakeoutRestaurant();
                }
                // Points slot 0 at the current observable; with a null model this passes null,
                // which drops the old registration.
                updateRegistration(0, takeoutRestaurant);

                boolean takeoutRestaurantGet = false;
                // A null model or a null observable leaves the flag false, so both views end up
                // GONE.
                if (takeoutRestaurant != null) {
                    takeoutRestaurantGet = takeoutRestaurant.get();
                }

                if((dirtyFlags & 0x7L) != 0) {
                    if(takeoutRestaurantGet) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }

                // the views are shown only while the flag is set
                visibilityViewVISIBLEViewGONE = ((takeoutRestaurantGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.tvManageDeliveryTakeout.setVisibility(visibilityViewVISIBLEViewGONE);
            this.viewBottomManageDeliveryTakeout.setVisibility(visibilityViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
