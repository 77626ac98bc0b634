/*
 * Forwards mall-link, pause-status, restaurant-list, contact and billing-badge requests to the
 * app's API client and returns its Flowables unchanged. Only fetchMallAccessLink takes the secret
 * key.
 */
package kr.co.dordetro.owner.service.misc

import io.reactivex.Flowable
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.network.api.ApiService
import kr.co.dordetro.owner.packet.BillingNewBadgeResult
import kr.co.dordetro.owner.packet.ContactResult
import kr.co.dordetro.owner.packet.MallAccessLinkInfo
import kr.co.dordetro.owner.packet.OePauseExistResult
import kr.co.dordetro.owner.packet.RestaurantListInfo

object MiscRepository : MiscSource {
    /**
     * Looked up on each access rather than cached, so calls follow the client the app instance
     * currently holds.
     */
    private val apiService: ApiService
        get() = DordetroOwnerApp.instance.apiClient

    fun fetchMallAccessLink(secretKey: String): Flowable<MallAccessLinkInfo> = apiService.fetchMallAccessLink(secretKey)

    fun fetchPauseExist(): Flowable<OePauseExistResult> = apiService.fetchOePauseExist()

    fun fetchRestaurantList(): Flowable<RestaurantListInfo> = apiService.fetchRestaurantList()

    fun sendContact(restaurantName: String, phoneNumber: String, inquiryString: String): Flowable<ContactResult> = apiService.sendContact(restaurantName, phoneNumber, inquiryString)

    fun fetchBillingNewBadge(): Flowable<BillingNewBadgeResult> = apiService.fetchBillingNewBadge()
}
