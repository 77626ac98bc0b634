/*
 * Routes every link a WebView tries to open and drives a loading bar from page events. Both
 * shouldOverrideUrlLoading overloads return true and pass the URL to handleUrl. That method loads
 * web URLs in this view or in an external app, depending on loadInWebView. It maps ownerinapp:
 * hosts to the caller's callbacks or to a new WebViewActivity, and opens dialer or mail apps for
 * tel: and mailto:. Page start shows the bar, while finish and errors hide it.
 */
package kr.co.dordetro.owner.ui.custom

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.util.Logger
import kr.co.dordetro.owner.ui.web.WebViewActivity
import kr.co.dordetro.owner.util.ui.DialogHelper

class OwnerWebViewClient(
        private val context: Context,
        private val loadingBar: ProgressBar,
        private val loadInWebView: Boolean,
        private val moveOePause: () -> Unit,
        private val navigationBack: () -> Unit) : WebViewClient() {
    private fun handleUrl(view: WebView?, url: String?) {
        // Null or empty URLs are ignored; after this check url is smart-cast to non-null.
        if (url.isNullOrEmpty()) return

        when {
            url.startsWith("http:") or url.startsWith("https:") ->
                if (loadInWebView)
                    view?.loadUrl(url)
                else
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

            url.startsWith("ownerinapp:") -> {
                val customUri = Uri.parse(url)

                when (customUri.host) {
                    "oe_pause" -> moveOePause()

                    // 외부 브라우저로 url을 띄움
                    "openbrowser" ->
                        try {
                            // Any exception from reading the parameter or starting the intent is
                            // only logged.
                            val newUrl = customUri.getQueryParameter("url")
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(newUrl)))
                        } catch (e: Exception) {
                            Logger.log(e.message ?: "")
                        }

                    // 웹뷰 액티비티를 새롭게 띄움.
                    "openact" -> {
                        val title = customUri.getQueryParameter("title") ?: ""
                        val newUrl = customUri.getQueryParameter("url") ?: ""

                        // Both parameters must be non-blank, otherwise the link is dropped
                        // silently.
                        if (!title.isBlank() && !newUrl.isBlank()) {
                            val intent = Intent(context, WebViewActivity::class.java).apply {
                                putExtra("TITLE", title)
                                putExtra("URL", newUrl)
                                putExtra("TYPE", 9)
                                putExtra("openNavigateThisPage", true)
                            }

                            // From a WebViewActivity the new page is started for a result with the
                            // report-submit request code, so the result returns to that activity's
                            // onActivityResult; other contexts start it plainly.
                            if (context is WebViewActivity) {
                                context.startActivityForResult(intent, WebViewActivity.INPUT_FILE_REQUEST_CODE_REPORT_SUBMIT)
                            } else {
                                context.startActivity(intent)
                            }
                        }
                    }

                    // 이전 페이지로 돌아감
                    "navigation_back" -> navigationBack()
                }
            }

            url.startsWith("tel:") -> try {
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
            } catch (anf: ActivityNotFoundException) {
                // Without a dialer app, an alert explains that calling is unavailable.
                DialogHelper.showAlertDialog(context, context.getString(R.string.app_name), context.getString(R.string.msg_enable_call_for_tel), null, false, null)
            }

            // Devices with no mail app throw ActivityNotFoundException; the link then does nothing.
            url.startsWith("mailto:") -> try {
                context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
            } catch (anf: ActivityNotFoundException) {
                Logger.log(anf.message ?: "")
            }
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        loadingBar.visibility = View.GONE

        super.onPageFinished(view, url)
        // Cookies set during the page are written to storage, via CookieSyncManager before
        // Lollipop and CookieManager.flush from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync()
        } else {
            CookieManager.getInstance().flush()
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        loadingBar.visibility = View.VISIBLE
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        loadingBar.visibility = View.GONE
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        loadingBar.visibility = View.GONE
        super.onReceivedSslError(view, handler, error)
        DialogHelper.showAlertDialog(context, context.getString(R.string.app_name), context.getString(R.string.msg_webview_ssl_error_handler),
                Runnable { }, false, null)
        // The load is cancelled after the alert is queued, so a page with a certificate error is
        // not shown.
        handler.cancel()
    }

    /**
     * This overload serves API 21 and up; a null request becomes the string "null", which matches
     * no scheme and is ignored.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        handleUrl(view, request?.url.toString())
        return true
    }

    /**
     * Older API levels call this overload; returning true keeps the WebView from loading the URL
     * itself, leaving the decision to handleUrl.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        handleUrl(view, url)
        return true
    }
}
