/*
 * Validates incoming link strings, keeps the latest valid one in memory and later turns it into an
 * Intent for MainActivity or WebViewActivity. storeAppLink runs checkAppLink, which also saves a
 * validity flag in preferences, and only then wraps the string in an AppLink. openAppLink builds
 * the Intent, passes it to the caller's block and clears both the in-memory link and the flag.
 * AppLink resolves its destination lazily on the first createIntent call and reads GlobalData's
 * restaurant list at that moment, so the target depends on when the link is opened, not when it
 * was stored.
 */
package kr.co.dordetro.owner.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.data.GlobalData
import kr.co.dordetro.owner.ui.MainActivity
import kr.co.dordetro.owner.ui.web.WebViewActivity

/**
 * 딥 링크 URI를 분석해 적절히 실행한다.
 * 링크는 [storeAppLink] 로 잠시 저장되었다가 [openAppLink] 에서 실행된다.
 */
object DeepLinkManager {

    /**
     * [uri]에 기반한 앱 링크다. 이동할 위치 정보는 처음 사용될 때 분석된다.
     */
    class AppLink(val uri: Uri) {

        /**
         * Resolved once on first access and then cached. Keys are clazz plus an optional menuId,
         * or type, id and title for WebViewActivity targets. Later changes to the restaurant list
         * do not affect a map that is already resolved.
         */
        private val locationMap: Map<String, Any?> by lazy {
            // 링크 객체 분석을 위한 유사 uri
            // owner 경로의 웹 링크라면 deeplink 값을 사용하고, 그 값에 스킴이 없으면 앱 스킴을 붙여 새롭게 조합한다.
            val uriForParse: Uri =
                if (uri.host == "partner.example" && (uri.path ?: "").startsWith("/owner") && (uri.path
                        ?: "").length > 6
                ) {
                    // Web links under /owner with more path after it (length over 6, so a bare
                    // /owner falls through) carry the real target in the deeplink parameter. For
                    // example, deeplink=restaurant/review has no scheme, so it becomes the
                    // app-scheme uri with host restaurant and path /review.
                    with(Uri.parse(uri.getQueryParameter("deeplink"))) {
                        // 딥 링크 값에 스킴이 있는 경우 사용한다.
                        if (scheme.isNullOrBlank()) {
                            Uri.parse("ygyownerapp://$this")
                        } else {
                            this
                        }
                    }
                } else {
                    // All other links, including app-scheme ones, are parsed as they are.
                    uri
                }

            Logger.log("prepareAppLink locationMap called - $uriForParse")
            // The host selects the destination. Any unknown host, including a web link that failed
            // the /owner test, falls back to MainActivity with menuId 1.
            when (uriForParse.host) {
                "oe_pause" -> mapOf(
                    "clazz" to MainActivity::class.java,
                    "menuId" to 3
                )
                "restaurant" -> {
                    // A specific restaurant is targeted only when the list holds exactly one
                    // entry; a null, empty or multi-entry list gives null.
                    val restaurant = GlobalData.getInstance().restaurantList?.let {
                        it.takeIf { it.size == 1 }?.first()
                    }
                    if (restaurant != null) {
                        // Each known path maps to a WebViewActivity type. An unknown path opens
                        // MainActivity with no menuId extra.
                        when (uriForParse.path ?: "") {
                            "/introduction" -> mapOf(
                                "clazz" to WebViewActivity::class.java,
                                "type" to 0,
                                "id" to restaurant.id,
                                "title" to restaurant.name
                            )
                            "/review" -> mapOf(
                                "clazz" to WebViewActivity::class.java,
                                "type" to 1,
                                "id" to restaurant.id,
                                "title" to restaurant.name
                            )
                            "/out_of_dish" -> mapOf(
                                "clazz" to WebViewActivity::class.java,
                                "type" to 2,
                                "id" to restaurant.id,
                                "title" to restaurant.name
                            )
                            "/closing_day" -> mapOf(
                                "clazz" to WebViewActivity::class.java,
                                "type" to 3,
                                "id" to restaurant.id,
                                "title" to restaurant.name
                            )
                            "/none_delivery_area" -> mapOf(
                                "clazz" to WebViewActivity::class.java,
                                "type" to 4,
                                "id" to restaurant.id,
                                "title" to restaurant.name
                            )
                            "/origin" -> mapOf(
                                "clazz" to WebViewActivity::class.java,
                                "type" to 5,
                                "id" to restaurant.id,
                                "title" to restaurant.name
                            )
                            "/check_takeout" -> mapOf(
                                "clazz" to WebViewActivity::class.java,
                                "type" to 8,
                                "id" to restaurant.id,
                                "title" to restaurant.name
                            )
                            else -> mapOf(
                                "clazz" to MainActivity::class.java
                            )
                        }
                    } else {
                        // Without a single restaurant, /review and /introduction open MainActivity
                        // menus instead of web pages, and any other path uses menuId 4.
                        with(uriForParse.path ?: "") {
                            when {
                                this == "/review" ->
                                    mapOf(
                                        "clazz" to MainActivity::class.java,
                                        "menuId" to 5
                                    )
                                this == "/introduction" ->
                                    mapOf(
                                        "clazz" to MainActivity::class.java,
                                        "menuId" to 6
                                    )
                                else ->
                                    mapOf(
                                        "clazz" to MainActivity::class.java,
                                        "menuId" to 4
                                    )
                            }
                        }
                    }
                }
                "notice" -> mapOf(
                    "clazz" to MainActivity::class.java,
                    "menuId" to 7
                )
                "qna" -> mapOf(
                    "clazz" to MainActivity::class.java,
                    "menuId" to 8
                )
                "photo" -> mapOf(
                    "clazz" to MainActivity::class.java,
                    "menuId" to 10
                )
                "contact" -> mapOf(
                    "clazz" to MainActivity::class.java,
                    "menuId" to 9
                )
                "billing_history" -> mapOf(
                    "clazz" to MainActivity::class.java,
                    "menuId" to 2
                )
                "setting" -> mapOf(
                    "clazz" to MainActivity::class.java,
                    "menuId" to 11
                )
                else -> mapOf(
                    "clazz" to MainActivity::class.java,
                    "menuId" to 1
                )
            }
        }

        /**
         * 유사 uri 분석에 따른 액션을 수행할 수 있는 실제 인텐트를 만들어 리턴한다.
         */
        fun createIntent(context: Context): Intent {
            // Every branch of locationMap supplies a Class under clazz, so getValue and the cast
            // hold. The first call here triggers the lazy resolution.
            val targetClass = locationMap.getValue("clazz") as Class<*>
            val intent = Intent(context, targetClass)
            if (locationMap.containsKey("menuId")) {
                intent.putExtra("extra_select_menu_item", locationMap.getValue("menuId") as Int)
            }
            if (locationMap.containsKey("type")) {
                // Type extras are added only when id and title are also present, which is true for
                // every map that carries a type.
                if (locationMap.containsKey("id") && locationMap.containsKey("title")) {
                    with(locationMap.getValue("type") as Int) {
                        intent.putExtra("TYPE", this)

                        // Types 0 and 1 and any unlisted type all share the same management
                        // subtitle.
                        val subTitleId = when (this) {
                            0 -> R.string.management
                            1 -> R.string.management
                            2 -> R.string.manage_menu
                            3 -> R.string.manage_oe
                            4 -> R.string.manage_delivery
                            5 -> R.string.manage_orgin_mark
                            8 -> R.string.delivery_takeout_setting
                            else -> R.string.management
                        }
                        val subTitleValue = context.getString(subTitleId)
                        Logger.log("prepareAppLink createIntent called - $subTitleValue")
                        intent.putExtra("SUBTITLE", subTitleValue)
                    }
                    // These are casts to non-null String, so the restaurant's id and name must be
                    // non-null strings at runtime, or these lines throw.
                    intent.putExtra("ID", locationMap.getValue("id") as String)
                    intent.putExtra("TITLE", locationMap.getValue("title") as String)
                }
            }
            return intent
        }

        /**
         * Equality and hash use only the uri, so two links with the same uri are equal whether or
         * not their destinations have been resolved.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is AppLink &&
                uri == other.uri
            ) {
                return true
            }
            return false
        }

        override fun hashCode(): Int {
            return uri.hashCode()
        }

        override fun toString(): String {
            return "AppLink(uri=$uri)"
        }
    }

    /**
     * Held only in memory, unlike the preference flag, so it is lost when the process ends while
     * the flag may stay true.
     */
    private var currentAppLink: AppLink? = null

    /**
     * 입력 값이 타당한 앱 링크인지 검사하고 그 결과를 저장한다.
     */
    private fun checkAppLink(dataString: String): Boolean {
        // Accepts the app scheme with any host, or http/https only for the expected web host with
        // a non-blank deeplink parameter. Schemes compare case-insensitively, and a null scheme
        // gives false.
        val isValid = with(Uri.parse(dataString)) {
            when {
                // 링크 검증 1: 기본적 URI 포맷 검증
                scheme.equals("ygyownerapp", ignoreCase = true) -> true
                scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true) ->
                    host.equals("partner.example", ignoreCase = true) && getQueryParameter("deeplink").isNullOrBlank().not()
                else -> false
            }
        }

        // The flag is written on every check, so an invalid string resets it to false even though
        // an earlier currentAppLink is kept.
        PreferenceUtil.putBoolean(DordetroOwnerApp.gContext, "pref_key_app_link", isValid)

        return isValid
    }

    /**
     * 앱 링크 정보를 보관한다.
     * 링크는 잠시 보관되었다가 [openAppLink] 에서 실행된다.
     */
    fun storeAppLink(dataString: String) {
        // An invalid string leaves currentAppLink unchanged; a valid one replaces any earlier
        // link.
        if(checkAppLink(dataString)) {
            currentAppLink = AppLink(Uri.parse(dataString)) // 위치 정보 분석은 지연되므로 여기서는 보관만 한다.
        }
    }

    /**
     * Reads the saved flag, not currentAppLink, so it can return true when no link is held in
     * memory.
     */
    fun hasAppLink() = PreferenceUtil.getBoolean(DordetroOwnerApp.gContext, "pref_key_app_link", false)

    /**
     * 최신의 외부 링크를 실행한다.
     */
    fun openAppLink(block: (intent: Intent) -> Unit) {
        // Does nothing when no link is stored. The intent is built with the application context.
        // Clearing happens only after block returns, so an exception in createIntent or block
        // leaves the link stored.
        currentAppLink?.run {
            block(createIntent(DordetroOwnerApp.gContext))
            clearAppLink()
        }
    }

    /**
     * Resets both the in-memory link and the saved flag, so hasAppLink and openAppLink agree
     * afterwards.
     */
    private fun clearAppLink() {
        Logger.log("prepareAppLink clear called - $currentAppLink")
        currentAppLink = null
        PreferenceUtil.putBoolean(DordetroOwnerApp.gContext, "pref_key_app_link", false)
    }
}
