package kr.co.dordetro.owner.service.misc

import f.a.f_2
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.network.api.ApiService
import kr.co.dordetro.owner.packet.BillingNewBadgeResult
import kr.co.dordetro.owner.packet.ContactResult
import kr.co.dordetro.owner.packet.MallAccessLinkInfo
import kr.co.dordetro.owner.packet.OePauseExistResult
import kr.co.dordetro.owner.packet.RestaurantListInfo

object MiscRepository : MiscSource {
    /**
     * Read on every access, so calls use the app's current ApiService rather than one captured
     * when this object is initialised.
     */
    private val apiService: ApiService
        get() = DordetroOwnerApp.gInstance.apiService

    /**
     * Each method only forwards to ApiService, with no caching here.
     */
    fun fetchMallAccessLink(secretKey: String): f_2<MallAccessLinkInfo> = apiService.fetchMallAccessLink(secretKey)

    fun fetchPauseExist(): f_2<OePauseExistResult> = apiService.fetchOePauseExist()

    fun fetchRestaurantList(): f_2<RestaurantListInfo> = apiService.fetchRestaurantList()

    fun sendContact(restaurantName: String, phoneNumber: String, inquiryString: String): f_2<ContactResult> = apiService.sendContact(restaurantName, phoneNumber, inquiryString)

    fun fetchBillingNewBadge(): f_2<BillingNewBadgeResult> = apiService.fetchBillingNewBadge()
}
