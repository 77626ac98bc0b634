package kr.co.dordetro.owner.network.api

import android.content.Context
import io.reactivex.functions.Consumer
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.CookieStore
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.network.PersistentCookieStore
import kr.co.dordetro.owner.setting.OwnerSettings
import kr.co.dordetro.owner.util.Logger
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the app's ApiService: Retrofit with RxJava 2 and Gson over OkHttp, whose cookies are kept
 * in a PersistentCookieStore, so the server session survives a restart of the app.
 */
class ApiClient {

    companion object {
        const val BASE_URL = "https://partner.foodorder.example"

        /**
         * The server host: the one saved in OwnerSettings (ChangeHostActivity) when there is one,
         * else BASE_URL. Web pages are opened under it too.
         */
        @JvmField
        var baseUrl: String = savedHost(DordetroOwnerApp.appContext) ?: BASE_URL

        private var service: ApiService? = null
        private var serviceUrl: String? = null
        private var serviceContext: Context? = null
        private var cookieStore: CookieStore? = null

        /**
         * The ApiService for the current baseUrl. A new app (context) starts from the saved host
         * again, as a new process would.
         */
        val instance: ApiService
            @Synchronized get() {
                val context = DordetroOwnerApp.appContext
                if (context !== serviceContext) {
                    baseUrl = savedHost(context) ?: BASE_URL
                }
                return service?.takeIf { serviceUrl == baseUrl && context === serviceContext } ?: create()
            }

        /**
         * Builds a fresh ApiService for the current baseUrl, which from then on is the instance.
         */
        @Synchronized
        fun create(): ApiService {
            val context = DordetroOwnerApp.appContext
            val store = PersistentCookieStore(context)
            val client = OkHttpClient.Builder()
                    .cookieJar(StoreCookieJar(CookieManager(store, CookiePolicy.ACCEPT_ALL)))
                    .build()
            val created = Retrofit.Builder()
                    .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService::class.java)
            cookieStore = store
            service = created
            serviceUrl = baseUrl
            serviceContext = context
            return created
        }

        /**
         * The cookie store behind the current client (web pages copy the session from it).
         */
        @Synchronized
        fun getCookieStore(): CookieStore {
            instance
            return cookieStore!!
        }

        /**
         * The error handler of the app's requests, used with doOnError after observeOn(main), so
         * onError runs on the main thread. The error is logged and still reaches the subscriber.
         */
        fun handleErrors(onError: Consumer<Throwable>): Consumer<Throwable> = Consumer { e ->
            Logger.error("ApiClient", "request failed: $e")
            onError.accept(e)
        }

        private fun savedHost(context: Context?): String? =
                context?.let { OwnerSettings.getHost(it) }?.takeIf { it.isNotEmpty() }
    }

    /**
     * OkHttp's cookies kept through java.net.CookieManager, so they land in the CookieStore.
     */
    private class StoreCookieJar(private val cookieManager: CookieManager) : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            cookieManager.put(url.uri(), mapOf("Set-Cookie" to cookies.map { it.toString() }))
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            val cookies = ArrayList<Cookie>()
            for ((key, headers) in cookieManager.get(url.uri(), emptyMap())) {
                if (!"Cookie".equals(key, true)) continue
                for (header in headers) {
                    for (pair in header.split(';', ',')) {
                        val equals = pair.indexOf('=')
                        val name = (if (equals < 0) pair else pair.substring(0, equals)).trim()
                        // "$Path" and the like are attributes of an RFC 2965 cookie, not cookies
                        if (name.isEmpty() || name.startsWith("$")) continue
                        val value = if (equals < 0) "" else pair.substring(equals + 1).trim().removeSurrounding("\"")
                        cookies.add(Cookie.Builder().name(name).value(value).domain(url.host()).build())
                    }
                }
            }
            return cookies
        }
    }
}
