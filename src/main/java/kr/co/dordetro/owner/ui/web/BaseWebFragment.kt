/*
 * Hosts a WebView that shows a server page inside a fragment and acts as its own WebViewCallback,
 * so the custom WebView and Chrome clients report page progress, link clicks, JavaScript dialogs,
 * SSL errors and file-chooser requests back here. onViewCreated reads a BaseWebOption from the
 * arguments, configures the WebView, copies the API client's cookies into the WebView cookie store
 * and only then loads the url, so the page request carries the same session. A file chooser
 * request starts an image picker, and its result comes back through onActivityResult to the stored
 * callback. Subclasses supply the option through newInstance.
 */
package kr.co.dordetro.owner.ui.web

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import java.net.HttpCookie
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ViewIds
import kr.co.dordetro.owner.network.api.ApiClient
import kr.co.dordetro.owner.ui.common.ui.BaseFragment
import kr.co.dordetro.owner.util.AppExitHelper
import kr.co.dordetro.owner.util.ui.DialogHelper
import kr.co.dordetro.owner.util.ui.webview.BaseWebOption
import kr.co.dordetro.owner.util.ui.webview.CustomWebChromeClient
import kr.co.dordetro.owner.util.ui.webview.CustomWebViewClient
import kr.co.dordetro.owner.util.ui.webview.WebViewCallback
import kr.co.dordetro.owner.util.ui.webview.flushCookies
import kr.co.dordetro.owner.util.ui.webview.initialize

open class BaseWebFragment : BaseFragment(), WebViewCallback {

    /**
     * Pending file callbacks: each holds the page's file request until onActivityResult delivers a
     * result, and both are cleared there afterwards.
     */
    private var fileUploadCallback: ValueCallback<Uri>? = null
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set from the option in onViewCreated; when true, http and https links load inside this
     * WebView instead of an external app.
     */
    private var onlyNavigateInThisPage = false

    // Copies the API client's cookies into the WebView cookie store.
    private fun copyApiCookies() {

        val cookieManager = CookieManager.getInstance()
        val cookieList: List<HttpCookie>? = ApiClient.getCookieStore().cookies

        if (cookieList != null) {
            for (cookie in cookieList) {
                // Each cookie becomes "name=value; domain=..." and is registered against the API
                // base url, so attributes such as path or expiry are not carried over.
                val strCookie = cookie.name + "=" + cookie.value + "; domain=" + cookie.domain

                cookieManager.setCookie(ApiClient.baseUrl, strCookie)
            }
        }

        // Called once, after every cookie has been set.
        flushCookies()
    }

    /**
     * Uses this.view because the parameter named view is the WebView, not the fragment's root
     * view; the progress bar is shown on start and hidden on finish or error.
     */
    override fun onPageFinished(view: WebView?) {
        this.view?.findViewById<ProgressBar?>(ViewIds.loadingPb)?.visibility = View.GONE
    }

    override fun onPageStarted(view: WebView?) {
        this.view?.findViewById<ProgressBar?>(ViewIds.loadingPb)?.visibility = View.VISIBLE
    }

    /**
     * Goes one step back in the WebView history, or exits the app through AppExitHelper when there
     * is no history or no WebView.
     */
    fun navigateBack() {

        // takeIf yields null when canGoBack is false, which folds the no-history case into the
        // exit branch.
        val webView = view?.findViewById<WebView?>(ViewIds.webview)?.takeIf(WebView::canGoBack)

        if (webView != null)
            webView.goBack();
        else
            AppExitHelper.exit()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The pre-Lollipop code is only handled on RESULT_OK; a cancelled pre-Lollipop pick falls
        // through to the toast branch.
        if (requestCode == WebViewActivity.INPUT_FILE_REQUEST_CODE_PRE_LOLLIPOP && resultCode == Activity.RESULT_OK) {

            val result: Uri? = data?.data

            if (fileUploadCallback != null) {
                fileUploadCallback?.onReceiveValue(result)
            }
        } else if (requestCode == WebViewActivity.INPUT_FILE_REQUEST_CODE_LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (fileChooserCallback != null) {
                // parseResult turns the result code and intent into the chosen uris, or null when
                // the pick was cancelled, so the page's file input is answered either way.
                fileChooserCallback?.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        resultCode,
                        data
                    )
                )
            }
        } else {
            // Reached for any other request code, for the pre-Lollipop code without RESULT_OK, and
            // for the Lollipop code on older SDKs; only a toast is shown.
            context?.also {
                Toast.makeText(
                    it,
                    it.getText(R.string.image_cannot_upload),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Both callbacks are cleared on every path, so a later chooser request starts with nothing
        // pending.
        fileUploadCallback = null
        fileChooserCallback = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    override fun onDestroyView() {

        // The WebView is hidden, stopped and destroyed before super.onDestroyView, while the
        // fragment's view can still be searched; freeMemory is only called below KitKat.
        view?.findViewById<WebView?>(ViewIds.webview)?.apply {
            visibility = View.GONE
            stopLoading()
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                freeMemory()
            }
            destroy()
        }

        super.onDestroyView()
    }

    /**
     * Below Lollipop, cookie syncing runs only while the fragment is resumed; the
     * CookieSyncManager instance it uses is created in onViewCreated, which runs before onResume.
     */
    @Suppress("DEPRECATION")
    override fun onPause() {
        super.onPause()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance()?.stopSync()
        }
    }

    @Suppress("DEPRECATION")
    override fun onResume() {
        super.onResume()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance()?.startSync()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The top button scrolls the WebView back to its origin, and the back image goes through
        // navigateBack.
        requireView().findViewById<ImageButton?>(ViewIds.btn_top)?.setOnClickListener {
            requireView().findViewById<WebView>(ViewIds.webview).scrollTo(0, 0)
        }

        requireView().findViewById<ImageView?>(ViewIds.backIv)?.setOnClickListener {
            navigateBack()
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context?.also { CookieSyncManager.createInstance(it.applicationContext) }
        }

        val webView = requireView().findViewById<WebView>(ViewIds.webview)
        webView?.apply {
            // Both clients report to this fragment, which is how the WebViewCallback overrides
            // here receive their events.
            webViewClient = CustomWebViewClient().apply {
                setListener(this@BaseWebFragment)
            }
            webChromeClient = CustomWebChromeClient().apply {
                setListener(this@BaseWebFragment)
            }

            // The option is read under the class's simple name, the same key the subclasses'
            // newInstance uses; a missing option leaves the flags false and no url.
            val option =
                arguments?.getParcelable(BaseWebOption::class.java.simpleName) as? BaseWebOption

            // A wide viewport together with overview mode fits the page width to the screen.
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

            onlyNavigateInThisPage = option?.onlyNavigateInThisPage ?: false

            initialize(option?.zoomIn ?: false)

            // Cookies are copied before loadUrl, so the first request already sends them.
            copyApiCookies()

            // A null or blank url loads nothing and leaves the WebView empty.
            option?.url?.takeIf(String::isNotBlank)?.also(webView::loadUrl)
        }
    }

    override fun onError(view: WebView?, description: String?) {
        this.view?.findViewById<ProgressBar?>(ViewIds.loadingPb)?.visibility = View.GONE
    }

    // http(s) links open in an external app unless the option keeps them in the page;
    // "ownerinapp://openbrowser?url=..." opens the given url in an external app.
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        url?.also {
            if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                // With the option set, http(s) links fall through to false and load in this
                // WebView.
                if (!onlyNavigateInThisPage) {
                    // Returns false, so the WebView loads the link itself, when no activity can
                    // handle the intent.
                    return startExternalActivity(
                        Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))
                    )
                }
            } else if (it.startsWith("ownerinapp://openbrowser")) {

                val extractUrl = Uri.parse(url).getQueryParameter("url")

                return startExternalActivity(
                    Intent(Intent.ACTION_VIEW).setData(extractUrl?.let { Uri.parse(it) })
                )
            }
        }

        // Returning false lets the WebView load any other url itself, including a null one.
        return false
    }

    /**
     * Returns true only when an activity resolves for the intent and is started; with no context
     * or no matching handler it returns false.
     */
    private fun startExternalActivity(urlIntent: Intent): Boolean {
        context?.also {
            if (urlIntent.resolveActivity(it.packageManager) != null) {
                it.startActivity(urlIntent)
                return true
            }
        }
        return false
    }

    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        // True tells the WebView that the alert is handled here and that its JsResult will be
        // answered from the dialog; with no context, false leaves the alert to the WebView's
        // default handling.
        return context?.let {
            DialogHelper.showAlert(
                it,
                it.getString(R.string.app_name),
                message,
                AlertOkJsRunnable(result),
                false,
                AlertCancelJsRunnable(result)
            )
            true
        } ?: false
    }

    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {

        // JavaScript confirm() gets true through ConfirmOkJsRunnable and false through
        // ConfirmCancelJsRunnable.
        return context?.let {
            DialogHelper.showConfirm(
                it,
                it.getString(R.string.app_name),
                message,
                ConfirmOkJsRunnable(result),
                ConfirmCancelJsRunnable(result),
                false
            )

            true
        } ?: false
    }

    /**
     * Both alert runnables call confirm, so either dialog action releases the page's alert in the
     * same way.
     */
    private class AlertOkJsRunnable(
        private val result: JsResult?
    ) : Runnable {
        override fun run() {
            result?.confirm()
        }
    }

    private class AlertCancelJsRunnable(
        private val result: JsResult?
    ) : Runnable {
        override fun run() {
            result?.confirm()
        }
    }

    private class ConfirmOkJsRunnable(
        private val result: JsResult?
    ) : Runnable {
        override fun run() {
            result?.confirm()
        }
    }

    private class ConfirmCancelJsRunnable(private val result: JsResult?) :
        Runnable {
        override fun run() {
            result?.cancel()
        }
    }

    /**
     * Hides the progress bar, shows an alert and cancels the handler, so the page with the
     * certificate error does not load; no path proceeds.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {

        this.view?.findViewById<ProgressBar?>(ViewIds.loadingPb)?.visibility = View.GONE

        context?.also {
            DialogHelper.showAlert(
                it,
                it.getString(R.string.app_name),
                it.getString(R.string.msg_webview_ssl_error_handler),
                EmptyRunnable.instance,
                false,
                null
            )
        }

        if (handler != null) {
            handler.cancel()
        }
    }

    /**
     * A single shared no-op, used as the SSL alert's confirm action.
     */
    private class EmptyRunnable private constructor() : Runnable {
        override fun run() {}

        companion object {
            val instance = EmptyRunnable()
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?,
    ): Boolean {

        // A still pending callback is answered with null before the new one is stored, so an
        // earlier file input is not left waiting.
        if (fileChooserCallback != null) {
            fileChooserCallback?.onReceiveValue(null)

            fileChooserCallback = null
        }
        fileChooserCallback = filePathCallback

        // Only images are offered; ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for content that
        // can be opened as a stream.
        val contentType = "image/*"

        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = contentType

        val chooserIntent =
            Intent.createChooser(intent, "File Chooser")
        // The result comes back through onActivityResult under the Lollipop request code;
        // returning true tells the WebView that this callback will be answered.
        startActivityForResult(chooserIntent, WebViewActivity.INPUT_FILE_REQUEST_CODE_LOLLIPOP)

        return true
    }

    companion object
}
