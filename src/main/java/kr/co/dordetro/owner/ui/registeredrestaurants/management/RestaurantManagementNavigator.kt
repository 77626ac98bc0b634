/*
 * Contract through which the fragment triggers loading and tracking and supplies two callbacks.
 */
package kr.co.dordetro.owner.ui.registeredrestaurants.management

interface RestaurantManagementNavigator {
    fun trackScreen()
    fun loadRestaurants()
    var showEmptyView: () -> Unit
    var goToManageMenu: (String, String) -> Unit
}
