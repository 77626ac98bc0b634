package kr.co.dordetro.owner.service.takeout

import f.a.x
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.network.api.ApiService
import kr.co.dordetro.owner.packet.data.TakeoutRestaurantCheck

object TakeoutRepository : TakeoutSource {
    private val apiService: ApiService
        get() = DordetroOwnerApp.gInstance.apiService

    /**
     * Unlike the other repositories here, this returns an x, not an f_2.
     */
    fun checkTakeoutRestaurant(id: String): x<TakeoutRestaurantCheck> = apiService.fetchTakeoutRestaurantCheck(id)
}
