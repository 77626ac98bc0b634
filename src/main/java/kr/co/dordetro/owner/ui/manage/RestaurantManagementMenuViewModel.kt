/*
 * Looks up once, at construction, whether the given restaurant does takeout, and publishes the
 * answer through an observable flag for data binding.
 */
package kr.co.dordetro.owner.ui.manage

import androidx.databinding.ObservableBoolean
import kr.co.dordetro.owner.common.ActionViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kr.co.dordetro.owner.service.takeout.TakeoutRepository
import kr.co.dordetro.owner.util.Logger
import kr.co.dordetro.owner.util.plusAssign

class RestaurantManagementMenuViewModel(private val restaurantId: String) : ActionViewModel() {

    /**
     * 음식점이 포장(takeout) 음식점인지 여부가 담겨있다.
     */
    val takeoutRestaurant = ObservableBoolean(false)

    /**
     * Results for a different restaurant id are dropped; a null flag becomes false, and errors are
     * only logged, leaving the flag false.
     */
    init {
        disposables += TakeoutRepository
            .checkTakeoutRestaurant(restaurantId)
            .subscribeOn(Schedulers.io())
            .filter { restaurantId == it.restaurantId.toString() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { takeoutRestaurant.set(it.isTakeoutRestaurant ?: false) },
                { Logger.e(it.message) }
            )
    }
}
