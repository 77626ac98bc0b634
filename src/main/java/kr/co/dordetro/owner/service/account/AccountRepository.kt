/*
 * Forwards account requests to the app's API client and returns its Flowables unchanged. These
 * cover service info, the verification code, device registration, login and unregistration.
 * Register and login both add the app's unique device ID, the platform value "4" and the app
 * version, so the server gets the same device fields from either call.
 */
package kr.co.dordetro.owner.service.account

import io.reactivex.Flowable
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.network.api.ApiService
import kr.co.dordetro.owner.packet.LoginInfo
import kr.co.dordetro.owner.packet.RegisterInfo
import kr.co.dordetro.owner.packet.ServiceInfo
import kr.co.dordetro.owner.packet.UnregisterResult
import kr.co.dordetro.owner.packet.VerificationResult

object AccountRepository : AccountSource {
    /**
     * Read through a getter on each access, not cached, so every call uses whatever client the app
     * instance holds at that moment.
     */
    private val apiService: ApiService
        get() = DordetroOwnerApp.instance.apiClient

    fun fetchServiceInfo(): Flowable<ServiceInfo> = apiService.fetchServiceInfo()

    fun fetchVerification(phoneNumber: String): Flowable<VerificationResult> = apiService.sendVerificationCode(phoneNumber)

    fun unregisterDevice(secretKey: String): Flowable<UnregisterResult> = apiService.unregister(secretKey)

    fun registerDevice(phoneNumber: String, verificationCode: String, pushToken: String, forceRegister: Boolean): Flowable<RegisterInfo> =
            apiService.register(HashMap<String, String>().apply {
                put("phone_number", phoneNumber)
                put("device_id", DordetroOwnerApp.uniqueID)
                put("platform", "4")
                put("token", pushToken)
                put("app_version", DordetroOwnerApp.appVersion)
                put("veri_code", verificationCode)
                // When forceRegister is false the key is left out entirely rather than sent as
                // "false".
                if (forceRegister) put("force_register", "true")
            })

    fun loginDevice(phoneNumber: String, pushToken: String, secretKey: String): Flowable<LoginInfo> =
            apiService.login(phoneNumber, DordetroOwnerApp.uniqueID, "4", pushToken, DordetroOwnerApp.appVersion, secretKey)
}
