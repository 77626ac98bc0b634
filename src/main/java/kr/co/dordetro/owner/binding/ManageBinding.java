/*
 * Holds the views and the view model of a data-bound management screen, and leaves the binding
 * work to a subclass. The subclass passes every view in at construction and implements
 * setViewModel. Callers reach the toolbar, the takeout text and the view under it through the
 * public fields.
 */
package kr.co.dordetro.owner.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import kr.co.dordetro.owner.ui.manage.RestaurantManagementMenuViewModel;
import kr.co.dordetro.owner.ui.toolbar.MainToolbar;

/**
 * Only toolbar, tvManageDeliveryTakeout and viewBottomManageDeliveryTakeout are kept as fields. The
 * other views are passed to the constructor by position and not stored.
 */
public abstract class ManageBinding extends ViewDataBinding {
  @NonNull
  public final MainToolbar toolbar;

  @NonNull
  public final TextView tvManageDeliveryTakeout;

  @NonNull
  public final View viewBottomManageDeliveryTakeout;

  @Bindable
  protected RestaurantManagementMenuViewModel mViewModel;

  protected ManageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backIv, MainToolbar toolbar, TextView tvDeliveryArea, TextView tvManageDeliveryTakeout,
      TextView tvManageMenu, TextView tvNoticeManagement, TextView tvManageOe,
      TextView tvOriginMarkManagement, TextView tvReviewManagement, TextView tvTitle,
      View viewBottomManageDeliveryTakeout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.tvManageDeliveryTakeout = tvManageDeliveryTakeout;
    this.viewBottomManageDeliveryTakeout = viewBottomManageDeliveryTakeout;
  }

  /**
   * ManageBindingImpl stores the model and schedules a rebind; a null model there hides the
   * takeout views.
   */
  public abstract void setViewModel(
      @Nullable RestaurantManagementMenuViewModel viewModel);
}
