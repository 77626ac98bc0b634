/*
 * Adapter-model type for the restaurant list, adding nothing to AdapterModel.
 */
package kr.co.dordetro.owner.ui.restaurantregister.viewmodel

import kr.co.dordetro.owner.base.viewmodel.AdapterModel

interface RestaurantRegisterViewModel : AdapterModel {

    companion object
}
