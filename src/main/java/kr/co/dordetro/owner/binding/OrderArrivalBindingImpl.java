/*
 * Binds the order arrival dialog to a NewOrderViewModel. Two observable visibilities drive
 * messageText and singleOrderText, an observable string gives the message text, and both buttons
 * are routed through ClickHandler to onAction. Each source sets its own bit in mDirtyFlags and
 * requests a rebind. executeBindings takes a snapshot of the bits and rereads and reapplies only
 * the values whose own bit, the model bit or the full-refresh bit is set. Click listeners are
 * attached only on a full refresh, which the constructor triggers.
 */
package kr.co.dordetro.owner.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.ui.order.dialog.NewOrderViewModel;

public class OrderArrivalBindingImpl extends OrderArrivalBinding implements kr.co.dordetro.owner.listener.click.ClickHandler.ActionCallback  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new android.util.SparseIntArray();
    // Only the LinearLayout is found by id, at index 5; the other views sit at indices 0 to 4 of
    // the 6-entry bindings array.
    sViewsWithIds.put(R.id.ll_order_arrival, 5);
  }
  @NonNull
  private final android.widget.FrameLayout mboundView0;
  @Nullable
  private final android.view.View.OnClickListener mRejectCallback;
  @Nullable
  private final android.view.View.OnClickListener mAcceptCallback;

  public OrderArrivalBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private OrderArrivalBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // There are three observable slots: 0 for the visibility field bound to messageText, 1 for the
    // one bound to singleOrderText, and 2 for the message. Arguments follow the superclass
    // parameter order.
    super(bindingComponent, root, 3
        , (android.widget.Button) bindings[4]
        , (android.widget.Button) bindings[3]
        , (android.widget.LinearLayout) bindings[5]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        );
    this.rejectButton.setTag(null);
    this.acceptButton.setTag(null);
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.messageText.setTag(null);
    this.singleOrderText.setTag(null);
    setRootTag(root);
    // Both handlers are created once and call back into this binding; they are attached in
    // executeBindings, not here.
    mRejectCallback = new kr.co.dordetro.owner.listener.click.ClickHandler(this, 2);
    mAcceptCallback = new kr.co.dordetro.owner.listener.click.ClickHandler(this, 1);
    // Queues the first pass with bit 0x10, the only bit that attaches the click handlers.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bits: 0x1 is the multiple-type visibility, 0x2 the single-type visibility, 0x4 the
        // message, 0x8 a new view model and 0x10 a full refresh.
        mDirtyFlags = 0x10L;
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
    // Id 1 is the only variable set here; other ids leave the binding unchanged and return false.
    if (1 == variableId) {
      setViewModel((NewOrderViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable NewOrderViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The slot numbers match the updateRegistration calls in executeBindings; an unknown slot
    // returns false.
    switch (localFieldId) {
      case 0 :
        return onChangeMultipleTypeVisibility((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
      case 1 :
        return onChangeSingleTypeVisibility((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
      case 2 :
        return onChangeMultipleMessage((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeMultipleTypeVisibility(androidx.databinding.ObservableField<java.lang.Integer> multipleTypeVisibility, int fieldId) {
    // Only field id 0, a set of the observable's value, marks bit 0x1; other ids return false and
    // cause no rebind.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeSingleTypeVisibility(androidx.databinding.ObservableField<java.lang.Integer> singleTypeVisibility, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeMultipleMessage(androidx.databinding.ObservableField<java.lang.String> multipleMessage, int fieldId) {
    // Same rule as the two visibility handlers, but it marks bit 0x4.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // The bits are taken and zeroed in one locked step, so changes made while binding start a new
    // pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int multipleTypeVisibilityGet = 0;
    int singleTypeVisibilityGet = 0;
    androidx.databinding.ObservableField<java.lang.String> multipleMessage = null;
    androidx.databinding.ObservableField<java.lang.Integer> multipleTypeVisibility = null;
    androidx.databinding.ObservableField<java.lang.Integer> singleTypeVisibility = null;
    java.lang.String multipleMessageGet = null;
    kr.co.dordetro.owner.ui.order.dialog.NewOrderViewModel viewModel = mViewModel;

    // 0x1f is the union of all five bits. Each inner mask adds the model bit 0x8 and the
    // full-refresh bit 0x10 to its own field bit.
    if ((dirtyFlags & 0x1fL) != 0) {
      // For example, a change of the multiple-type visibility alone gives 0x1. That passes 0x19
      // but not 0x1a or 0x1c, so only messageText's visibility is reread and set.
      if ((dirtyFlags & 0x19L) != 0) {
          if (viewModel != null) {
            // read viewModel.getMultipleTypeVisibility()
            multipleTypeVisibility = viewModel.getMultipleTypeVisibility();
          }
          updateRegistration(0, multipleTypeVisibility);

          // read viewModel.getMultipleTypeVisibility().get()
          multipleTypeVisibilityGet = ViewDataBinding.safeUnbox(multipleTypeVisibility != null ? multipleTypeVisibility.get() : null);
      }
      if ((dirtyFlags & 0x1aL) != 0) {
          if (viewModel != null) {
            // read viewModel.getSingleTypeVisibility()
            singleTypeVisibility = viewModel.getSingleTypeVisibility();
          }
          updateRegistration(1, singleTypeVisibility);

          // read viewModel.getSingleTypeVisibility().get()
          singleTypeVisibilityGet = ViewDataBinding.safeUnbox(singleTypeVisibility != null ? singleTypeVisibility.get() : null);
      }
      if ((dirtyFlags & 0x1cL) != 0) {
          if (viewModel != null) {
            // read viewModel.getMultipleMessage()
            multipleMessage = viewModel.getMultipleMessage();
          }
          updateRegistration(2, multipleMessage);

          // With no model or no observable the message stays null, and it is still passed to
          // setText.
          if (multipleMessage != null) {
            // read viewModel.getMultipleMessage().get()
            multipleMessageGet = multipleMessage.get();
          }
      }
    }
    // Only a full refresh attaches the listeners; a new model does not need them reattached,
    // because the handlers read mViewModel at click time.
    if ((dirtyFlags & 0x10L) != 0) {
      this.rejectButton.setOnClickListener(mRejectCallback);
      this.acceptButton.setOnClickListener(mAcceptCallback);
    }
    if ((dirtyFlags & 0x1cL) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.messageText, multipleMessageGet);
    }
    if ((dirtyFlags & 0x19L) != 0) {
      this.messageText.setVisibility(multipleTypeVisibilityGet);
    }
    if ((dirtyFlags & 0x1aL) != 0) {
      this.singleOrderText.setVisibility(singleTypeVisibilityGet);
    }
  }

  // action 1 comes from the accept button, action 2 from the reject button
  @Override
  public final void onAction(int actionId, View view) {
    // mViewModel is read at click time, so a click with no model set does nothing, and an unknown
    // action id is ignored.
    switch(actionId) {
      case 1: {
        NewOrderViewModel viewModel = mViewModel;
        if (viewModel != null) {
          viewModel.onAcceptClick();
        }
        break;
      }
      case 2: {
        NewOrderViewModel viewModel = mViewModel;
        if (viewModel != null) {
          viewModel.onRejectClick();
        }
        break;
      }
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
