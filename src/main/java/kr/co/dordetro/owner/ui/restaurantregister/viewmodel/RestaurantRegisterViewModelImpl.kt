/*
 * Concrete list model: DefaultAdapterModel's storage and behavior, typed as
 * RestaurantRegisterViewModel.
 */
package kr.co.dordetro.owner.ui.restaurantregister.viewmodel

import android.content.Context

import kr.co.dordetro.owner.base.viewmodel.DefaultAdapterModel

class RestaurantRegisterViewModelImpl(context: Context?) : DefaultAdapterModel(context), RestaurantRegisterViewModel
