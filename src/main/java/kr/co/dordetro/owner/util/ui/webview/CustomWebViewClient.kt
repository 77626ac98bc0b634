/*
 * Forwards a WebView's page events to an optional WebViewCallback and decides which navigations
 * leave the WebView for other apps. Both shouldOverrideUrlLoading overloads first run handleUrl,
 * which turns intent, market, tel, mail and sms links, and Play Store detail pages, into Intents
 * that are started only when some activity resolves them. Only if that fails is the listener
 * asked; with no listener, the WebView loads the URL itself. Cookies are flushed after each
 * finished page.
 */
package kr.co.dordetro.owner.util.ui.webview

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URISyntaxException
import kr.co.dordetro.owner.util.Logger

class CustomWebViewClient : WebViewClient() {

    private var webViewCallback: WebViewCallback? = null

    fun setListener(callback: WebViewCallback?) {
        webViewCallback = callback
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Cookies are written to storage on every finished page, before the listener hears of it.
        flushCookies()
        webViewCallback?.onPageFinished(view)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        webViewCallback?.onPageStarted(view)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        webViewCallback?.onError(view, description)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        // The listener gets the response's reason phrase as the description; below Lollipop
        // nothing is forwarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webViewCallback?.onError(view, errorResponse?.reasonPhrase)
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
        webViewCallback?.onReceivedSslError(view, handler, error)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString()
        // true means an external app took the URL. Otherwise the listener decides, and false lets
        // the WebView load the URL.
        return when {
            handleUrl(view, url) -> true
            else -> webViewCallback?.shouldOverrideUrlLoading(view, url) ?: false
        }
    }

    private fun handleUrl(view: WebView?, url: String?): Boolean {
        // Null or blank URLs are left to the listener.
        if (url.isNullOrBlank()) return false

        view?.context?.let { context ->
            val uri = Uri.parse(url)

            // URLs that URLUtil treats as valid, such as http and https, stay in the WebView
            // unless they are Play Store detail pages.
            if (URLUtil.isValidUrl(url)) {
                return handleGooglePlayUrl(context, uri)
            }

            // Any other scheme maps to an Intent by scheme; for example, tel:123 opens the dialer
            // through ACTION_DIAL. The result is whether an activity was found and started.
            return when (uri.scheme) {
                "intent" -> handleIntentUrl(context, url)

                "market" -> {
                    val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    startActivityIfPossible(context, intent)
                }

                "tel" -> {
                    startActivityIfPossible(
                        context,
                        Intent(Intent.ACTION_DIAL, uri)
                    )
                }

                "mailto", "sms", "smsto" -> {
                    startActivityIfPossible(
                        context,
                        Intent(Intent.ACTION_SENDTO, uri)
                    )
                }

                else -> {
                    startActivityIfPossible(
                        context,
                        Intent(Intent.ACTION_VIEW, uri)
                    )
                }
            }
        }

        // Reached only when the view or its Context is null.
        return false
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webViewCallback?.onError(view, error?.description?.toString())
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return if (handleUrl(view, url)) {
            true
        } else {
            webViewCallback?.shouldOverrideUrlLoading(view, url) ?: false
        }
    }

    private fun handleGooglePlayUrl(context: Context, uri: Uri): Boolean {
        val host = uri.host
        val path = uri.path

        if ("play.google.com" == host && "/store/apps/details" == path) {
            return startActivityIfPossible(
                context,
                Intent(Intent.ACTION_VIEW, uri)
            )
        }

        return false
    }

    private fun handleIntentUrl(context: Context, url: String): Boolean {
        return try {
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            // Started as a browser starts a link: browsable activities only, none named by the page.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null

            // If no activity resolves the parsed intent, the fallback chain decides the result.
            startActivityIfPossible(context, intent).let { loaded ->
                if (!loaded) handleBrowserFallback(intent, context) else loaded
            }
        } catch (e: URISyntaxException) {
            // A malformed intent URI is logged and then left to the listener.
            Logger.error(e.message)
            false
        }
    }

    private fun handleBrowserFallback(intent: Intent, context: Context): Boolean {
        // Read from the intent URI's extras, such as an S.browser_fallback_url=... entry, and
        // opened with ACTION_VIEW when present.
        val fallbackUrl = intent.getStringExtra("browser_fallback_url")
        var loaded = false

        if (!fallbackUrl.isNullOrBlank()) {
            loaded = startActivityIfPossible(
                context,
                Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl))
            )
        }

        if (!loaded) {
            loaded = startActivityIfPossible(
                context,
                intent.`package`.let {
                    when {
                        it.isNullOrBlank() -> Intent(Intent.ACTION_VIEW, intent.data)
                        else -> Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:$it"))
                    }
                }
            )
        }

        return loaded
    }

    private fun startActivityIfPossible(context: Context, intent: Intent): Boolean {
        // Starts the activity only when the package manager resolves one, so an unhandled link
        // returns false instead of throwing ActivityNotFoundException.
        return when (intent.resolveActivity(context.packageManager)) {
            null -> false
            else -> {
                context.startActivity(intent)
                true
            }
        }
    }
}
