package kr.co.dordetro.owner.network.api

import io.reactivex.Flowable
import io.reactivex.Single
import kr.co.dordetro.owner.packet.BillingNewBadgeResult
import kr.co.dordetro.owner.packet.CommonError
import kr.co.dordetro.owner.packet.ContactResult
import kr.co.dordetro.owner.packet.LoginInfo
import kr.co.dordetro.owner.packet.MallAccessLinkInfo
import kr.co.dordetro.owner.packet.OePauseExistResult
import kr.co.dordetro.owner.packet.OrderListInfoByType
import kr.co.dordetro.owner.packet.RegisterInfo
import kr.co.dordetro.owner.packet.RestaurantListInfo
import kr.co.dordetro.owner.packet.ServiceInfo
import kr.co.dordetro.owner.packet.UnregisterResult
import kr.co.dordetro.owner.packet.VerificationResult
import kr.co.dordetro.owner.packet.data.TakeoutRestaurantCheck
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The owner server's API. Paths are relative to ApiClient.baseUrl. Register and login answer with a
 * session cookie, which the calls after them carry (ApiClient's cookie jar); a reply other than 2xx
 * has a CommonError body (the order list's also carries "message").
 */
interface ApiService {
    @GET("owner/api/service_info/")
    fun fetchServiceInfo(): Flowable<ServiceInfo>

    @FormUrlEncoded
    @POST("owner/api/verification/")
    fun sendVerificationCode(@Field("phone_number") phoneNumber: String): Flowable<VerificationResult>

    @FormUrlEncoded
    @POST("owner/api/unregister/")
    fun unregister(@Field("secret_key") secretKey: String): Flowable<UnregisterResult>

    /**
     * Keys: phone_number, device_id, platform, token, app_version, veri_code and, when forced, force_register.
     */
    @FormUrlEncoded
    @POST("owner/api/register/")
    fun register(@FieldMap params: HashMap<String, String>): Flowable<RegisterInfo>

    @FormUrlEncoded
    @POST("owner/api/login/")
    fun login(@Field("phone_number") phoneNumber: String,
              @Field("device_id") deviceId: String,
              @Field("platform") platform: String,
              @Field("token") pushToken: String,
              @Field("app_version") appVersion: String,
              @Field("secret_key") secretKey: String): Flowable<LoginInfo>

    @GET("owner/api/mall_link/")
    fun fetchMallAccessLink(@Query("secret_key") secretKey: String): Flowable<MallAccessLinkInfo>

    @GET("owner/api/oe_pause/exist/")
    fun fetchOePauseExist(): Flowable<OePauseExistResult>

    @GET("owner/api/restaurants/")
    fun fetchRestaurantList(): Flowable<RestaurantListInfo>

    @FormUrlEncoded
    @POST("owner/api/contact/")
    fun sendContact(@Field("restaurant_name") restaurantName: String,
                    @Field("phone_number") phoneNumber: String,
                    @Field("content") inquiryString: String): Flowable<ContactResult>

    @GET("owner/api/billing/new_badge/")
    fun fetchBillingNewBadge(): Flowable<BillingNewBadgeResult>

    @GET("owner/api/takeout/{id}/")
    fun fetchTakeoutRestaurantCheck(@Path("id") id: String): Single<TakeoutRestaurantCheck>

    /**
     * status is "waiting" or "processing"; lastOrderNumber is the order number the next page starts after
     * (null for the first page).
     */
    @GET("owner/api/orders/")
    fun fetchOrderList(@Query("status") status: String,
                       @Query("last_order_number") lastOrderNumber: String?): Flowable<OrderListInfoByType>

    @FormUrlEncoded
    @POST("owner/api/push_token/")
    fun registerPushToken(@Field("token") token: String,
                          @Field("device_id") deviceId: String,
                          @Field("app_version") appVersion: String): Flowable<CommonError>

    @FormUrlEncoded
    @POST("owner/api/push_token/delete/")
    fun unregisterPushToken(@Field("token") token: String): Flowable<CommonError>
}
