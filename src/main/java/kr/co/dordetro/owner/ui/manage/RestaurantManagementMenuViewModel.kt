package kr.co.dordetro.owner.ui.manage

import androidx.databinding.ObservableBoolean
import kr.co.dordetro.owner.common.ActionViewModel
import kr.co.dordetro.owner.service.takeout.RestaurantManageRepository
import kr.co.dordetro.owner.util.Logger
import kr.co.dordetro.owner.util.plusAssign

class RestaurantManagementMenuViewModel(private val restaurantId: String) : ActionViewModel() {

    /**
     * 음식점이 포장(takeout) 음식점인지 여부가 담겨있다.
     */
    val takeoutRestaurant = ObservableBoolean(false)

    /**
     * Replies for another restaurant are dropped, and a null flag counts as not takeout. Errors
     * are only logged, so the value stays false.
     */
    init {
        disposables += RestaurantManageRepository
            .checkTakeoutRestaurant(restaurantId)
            .subscribeOn(f.a.i0.b.b())
            .filter { restaurantId == it.restaurantId.toString() }
            .observeOn(f.a.a0.b.a.a())
            .subscribe(
                { takeoutRestaurant.set(it.isTakeoutRestaurant ?: false) },
                { Logger.e(it.message) }
            )
    }
}
