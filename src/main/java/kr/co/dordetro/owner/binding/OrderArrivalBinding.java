/*
 * Exposes the two buttons and two texts of the order arrival layout and holds the
 * NewOrderViewModel for a subclass to bind. llOrderArrival is received by the constructor but not
 * kept as a field, so callers can reach only the four views stored here.
 */
package kr.co.dordetro.owner.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import kr.co.dordetro.owner.ui.order.dialog.NewOrderViewModel;

public abstract class OrderArrivalBinding extends ViewDataBinding {
  @NonNull
  public final Button rejectButton;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView singleOrderText;

  @Bindable
  protected NewOrderViewModel mViewModel;

  protected OrderArrivalBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button rejectButton, Button acceptButton, LinearLayout llOrderArrival,
      TextView messageText, TextView singleOrderText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rejectButton = rejectButton;
    this.acceptButton = acceptButton;
    this.messageText = messageText;
    this.singleOrderText = singleOrderText;
  }

  /**
   * The subclass stores the model, marks it dirty and requests a rebind; null is accepted.
   */
  public abstract void setViewModel(@Nullable NewOrderViewModel viewModel);
}
