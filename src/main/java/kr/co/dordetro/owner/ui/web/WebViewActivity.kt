/*
 * Shows one owner-management web page inside a WebView, chosen by an integer type extra or taken
 * from a URL extra, under a toolbar whose buttons depend on that type. onCreate configures the
 * WebView, copies the API client's cookies into the WebView cookie store and then loads the built
 * URL. The inner chrome client turns JavaScript alerts and confirms into native dialogs and opens
 * an image picker, storing the page's callback in a field that onActivityResult answers and
 * clears. Back first walks the page history. Cookie sync starts in onResume and stops in onPause,
 * and onDestroy wipes the page, history and cache.
 */
package kr.co.dordetro.owner.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieSyncManager
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import kotlinx.android.synthetic.main.activity_webview.*
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ViewIds
import kr.co.dordetro.owner.network.api.ApiClient
import kr.co.dordetro.owner.tracking.sendScreen
import kr.co.dordetro.owner.ui.MainActivity
import kr.co.dordetro.owner.ui.common.ui.BaseActivity
import kr.co.dordetro.owner.ui.custom.OwnerWebViewClient
import kr.co.dordetro.owner.ui.toolbar.MainToolbar
import kr.co.dordetro.owner.util.AppExitHelper
import kr.co.dordetro.owner.util.Logger

class WebViewActivity : BaseActivity() {
    /**
     * Pending upload callbacks from the page. Each is answered at most once in onActivityResult
     * and then set to null; the array form is stored by onShowFileChooser.
     */
    private var fileUploadCallback: ValueCallback<Uri>? = null
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Intent extras are read on first use and fall back to defaults when absent. For example, a
     * missing TYPE gives 0, the restaurant-introduction page, and a missing URL gives about:blank.
     */
    private val type: Int by lazy { intent?.getIntExtra("TYPE", 0) ?: 0 }
    private val title: String by lazy { intent?.getStringExtra("TITLE") ?: "" }
    private val restaurantId: String by lazy { intent?.getStringExtra("ID") ?: "" }
    private val targetUrl: String by lazy { intent?.getStringExtra("URL") ?: "about:blank" }
    private val onlyNavigateInThisPage: Boolean by lazy { intent?.getBooleanExtra("openNavigateThisPage", false) ?: false }

    /**
     * Runs from onDestroy. It drops the back/forward history, replaces the page with about:blank
     * and, through clearCache(true), also deletes the disk cache.
     */
    fun clearWebView() {
        webview_main.apply {
            clearHistory()
            loadUrl("about:blank")

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                freeMemory()
            }

            clearCache(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 1 passes the picked Uri, or null when the user cancelled or no data came back, then
        // clears the field so the page is answered only once.
        if (requestCode == WebViewActivity.INPUT_FILE_REQUEST_CODE_PRE_LOLLIPOP) {
            if (fileUploadCallback == null) return
            val result = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
            fileUploadCallback?.onReceiveValue(result)
            fileUploadCallback = null
        } else if (requestCode == WebViewActivity.INPUT_FILE_REQUEST_CODE_LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (fileChooserCallback == null) return
            fileChooserCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
            fileChooserCallback = null
        } else if (requestCode == WebViewActivity.INPUT_FILE_REQUEST_CODE_REPORT_SUBMIT && resultCode == Activity.RESULT_OK) {
            findViewById<WebView>(ViewIds.webview_main)?.reload()
        } else if (requestCode != WebViewActivity.INPUT_FILE_REQUEST_CODE_REPORT_SUBMIT) {
            Toast.makeText(this, "이미지 업로드에 실패했습니다.", Toast.LENGTH_LONG).show()
        }
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(ViewIds.webview_main)
        // The activity closes only when the WebView has no earlier page left to go back to.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            // Closing while on a flavors list URL reports RESULT_OK to the starting activity.
            if (webView.url?.contains("/owner/app/flavors/list/") == true) {
                setResult(Activity.RESULT_OK)
            }
            super.onBackPressed()
            // Slide-out animation that mirrors the slide-in set in onCreate.
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)

        setContentView(R.layout.activity_webview)

        initLayout()

        setToolbarTitle(title)

        setToolbarMode(MainToolbar.MODE_BACK)

        setupToolbar()

        webview_main.apply {
            // The moveOePause callback opens MainActivity with menu item 3 selected. CLEAR_TOP
            // plus SINGLE_TOP reuses an existing MainActivity instead of stacking a new one, and
            // this activity then finishes.
            webViewClient = OwnerWebViewClient(context, pb_loading, onlyNavigateInThisPage, moveOePause = {
                val intent = Intent(this@WebViewActivity, MainActivity::class.java)
                intent.putExtra("extra_select_menu_item", 3)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
                finish()
            }, navigationBack = { onBackPressed() })
            webChromeClient = AppChromeClient()
            isVerticalScrollBarEnabled = false

            settings.javaScriptEnabled = true

            // API 14 and newer only.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                settings.useWideViewPort = true
                settings.loadWithOverviewMode = true
                settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

                // The helper's text is appended after a space. For example, a default agent "A"
                // and helper value "B" give "A B".
                settings.userAgentString = "${settings.userAgentString} ${AppExitHelper.getUserAgent()}"
            }

            // Any exception while setting up cookies is only logged, and the page is still loaded
            // below.
            try {
                val cookieManager = android.webkit.CookieManager.getInstance()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                    cookieManager.setAcceptCookie(true)
                    cookieManager.setAcceptThirdPartyCookies(findViewById<WebView>(ViewIds.webview_main), true)
                }

                // Hand the API session cookies over to the WebView
                val cookieList = ApiClient.getCookieStore().getCookies()
                // The sync manager is created here only when there are cookies to copy; onResume
                // creates it otherwise.
                if (cookieList.isNotEmpty()) {
                    CookieSyncManager.createInstance(this@WebViewActivity)
                    for (cookie in cookieList) {
                        // Each cookie becomes a "name=value; domain=d" string, for example
                        // "sid=42; domain=d", and is stored against ApiClient.baseUrl. A sync
                        // follows every cookie.
                        val curCookie = cookie.name + "=" + cookie.value + "; domain=" + cookie.domain
                        cookieManager.setCookie(ApiClient.baseUrl, curCookie)
                        CookieSyncManager.getInstance().sync()
                    }
                }
            } catch (e: Exception) {
                Logger.log(e.message ?: "")
            }

            // Types 0 to 5 and 8 build a path from the restaurant id; for example, type 3 with id
            // "17" gives baseUrl + "/owner/app/oe/17/". Types 6, 7 and 9 load the URL extra, and
            // any other type loads about:blank.
            val url = when (type) {
                0 -> ApiClient.baseUrl + "/owner/app/restaurant_introduction//" + restaurantId + "/"
                1 -> ApiClient.baseUrl + "/owner/app/review_management//" + restaurantId + "/"
                2 -> ApiClient.baseUrl + "/owner/app/menu//" + restaurantId + "/"
                3 -> ApiClient.baseUrl + "/owner/app/oe/" + restaurantId + "/"
                4 -> ApiClient.baseUrl + "/owner/app/delivery//" + restaurantId + "/"
                5 -> ApiClient.baseUrl + "/owner/app/country_origin//" + restaurantId + "/"
                6 -> targetUrl
                7 -> targetUrl
                8 -> ApiClient.baseUrl + "/owner/app/takeout//" + restaurantId + "/"
                9 -> targetUrl
                else -> "about:blank"
            }

            loadUrl(url)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        clearWebView()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with startSync in onResume, which always runs before onPause, so the instance
        // exists by this point.
        CookieSyncManager.getInstance()?.stopSync()
    }

    override fun onResume() {
        super.onResume()
        // createInstance gives the one instance, made here when onCreate handed over no cookies.
        CookieSyncManager.createInstance(this)?.startSync()
    }

    override fun onStart() {
        super.onStart()

        // Only types 0 to 5 have screen names. Every other type sends an empty name.
        val screenName = when (type) {
            0 -> "O1/Management/Restaurant_Introduction"
            1 -> "O1/Management/OwnerReview"
            2 -> "O1/Management/OutofDish"
            3 -> "O1/Management/Closingday"
            4 -> "O1/Management/Location_not_Covered"
            5 -> "O1/Management/Origin"
            else -> ""
        }

        sendScreen(screenName)
    }

    private fun setupToolbar() {
        // Only the menu, closing day, delivery, origin and takeout pages show a subtitle
        if (type == 2 || type == 3 || type == 4 || type == 5 || type == 8) {
            tv_menu_title.visibility = View.VISIBLE
            // The text is read straight from the SUBTITLE extra and is null when that extra is
            // absent.
            tv_menu_title.text = intent.getStringExtra("SUBTITLE")
        } else {
            tv_menu_title.visibility = View.GONE
        }

        // Both buttons are optional in the layout, hence the safe calls. The takeout page (type 8)
        // hides both of them.
        iv_back?.let {
            it.setOnClickListener {
                onBackPressed()
            }

            it.visibility = if (type == 8) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        iv_top?.let {
            it.setOnClickListener {
                // Scrolls the WebView's content back to the top.
                findViewById<WebView>(ViewIds.webview_main)?.scrollTo(0, 0)
            }

            it.visibility = if (type == 8) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    /**
     * Returning true from these handlers tells the WebView that the activity takes care of the
     * dialog or chooser and will resolve its result.
     */
    inner class AppChromeClient : WebChromeClient() {
        override fun onCloseWindow(window: WebView?) {
            super.onCloseWindow(window)
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            return super.onConsoleMessage(consoleMessage)
        }

        override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
        }

        /**
         * The dialog cannot be cancelled, so pressing OK is the only way to confirm the result. No
         * dialog is shown while the activity is finishing.
         */
        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            if (!isFinishing) {
                AlertDialog.Builder(this@WebViewActivity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok) { _, _ -> result?.confirm() }
                        .setCancelable(false)
                        .create()
                        .show()
            }

            return true
        }

        /**
         * OK confirms, and dismissing the dialog by back or outside touch cancels, which the page
         * sees as false.
         */
        override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            if (!isFinishing) {
                AlertDialog.Builder(this@WebViewActivity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok) { _, _ -> result?.confirm() }
                        .setOnCancelListener { result?.cancel() }
                        .create().show()
            }

            return true
        }

        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
            // A still-pending request is answered with null first, so the earlier callback is not
            // left waiting when it is replaced.
            if (fileChooserCallback != null) {
                fileChooserCallback?.onReceiveValue(null)
                fileChooserCallback = null
            }

            fileChooserCallback = filePathCallback

            val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
            // Offers only openable image content. The result returns to onActivityResult with code
            // 2.
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE).type = "image/*"

            startActivityForResult(Intent.createChooser(contentSelectionIntent, "File Chooser"), INPUT_FILE_REQUEST_CODE_LOLLIPOP)

            return true
        }
    }

    /**
     * Request codes that onActivityResult uses to route results: 1 for the single-Uri upload, 2
     * for the chooser and 3 for a result that reloads the page.
     */
    companion object {
        const val INPUT_FILE_REQUEST_CODE_PRE_LOLLIPOP = 1
        const val INPUT_FILE_REQUEST_CODE_LOLLIPOP = 2
        const val INPUT_FILE_REQUEST_CODE_REPORT_SUBMIT = 3
    }
}
