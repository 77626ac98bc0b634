package kr.co.dordetro.owner.service.takeout

import io.reactivex.Single
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.network.api.ApiService
import kr.co.dordetro.owner.packet.data.TakeoutRestaurantCheck

object TakeoutRepository : TakeoutSource {
    private val apiService: ApiService
        get() = DordetroOwnerApp.instance.apiClient

    /**
     * Unlike the other repositories here, this returns a Single, not a Flowable.
     */
    fun checkTakeoutRestaurant(id: String): Single<TakeoutRestaurantCheck> = apiService.fetchTakeoutRestaurantCheck(id)
}
