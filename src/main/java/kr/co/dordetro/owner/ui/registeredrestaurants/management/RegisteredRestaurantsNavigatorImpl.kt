/*
 * Connects the restaurant list model to the fragment: it copies restaurants from the GlobalData
 * singleton into the model and turns row taps into goToManageMenu calls. The fragment must assign
 * both lateinit callbacks before loadRestaurants or any tap runs.
 */
package kr.co.dordetro.owner.ui.registeredrestaurants.management

import kr.co.dordetro.owner.data.GlobalData
import kr.co.dordetro.owner.packet.data.RestaurantInfo
import kr.co.dordetro.owner.tracking.sendScreen
import kr.co.dordetro.owner.ui.restaurantregister.viewmodel.RestaurantRegisterViewModel

class RegisteredRestaurantsNavigatorImpl(private val adapterViewModel: RestaurantRegisterViewModel) : RestaurantManagementNavigator {

    override lateinit var goToManageMenu: (String, String) -> Unit

    override lateinit var showEmptyView: () -> Unit

    override fun trackScreen() {
        sendScreen("O1/Management/ChooseRestaurant")
    }

    override fun loadRestaurants() {
        val list = GlobalData.getInstance().restaurantList.takeIf { it.isNotEmpty() }
        if (list != null) {
            adapterViewModel.apply {
                clear()
                // Type 200 sends these items to the adapter's item layout.
                addItemsOfType(list, 200)
                dataSetChangedListener()
            }
        } else {
            showEmptyView()
        }
    }

    init {
        // Items that are not RestaurantInfo are ignored; a null name or id is passed as an empty
        // string.
        adapterViewModel.itemClickListener = { position ->
            (adapterViewModel.getItem(position) as? RestaurantInfo)?.let { info ->
                goToManageMenu(info.name ?: "", info.id ?: "")
            }
        }
    }
}
