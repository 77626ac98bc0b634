/*
 * A WebChromeClient that hands JavaScript alert and confirm dialogs and file chooser requests to
 * the WebViewCallback set through setListener. It uses the platform default only while no listener
 * is set. A request for a new window gets a fresh WebView, delivered through the message's
 * transport.
 */
package kr.co.dordetro.owner.util.ui.webview

import android.net.Uri
import android.os.Message
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class CustomWebChromeClient: WebChromeClient() {

    private var webViewCallback: WebViewCallback? = null

    fun setListener(callback: WebViewCallback?) {
        webViewCallback = callback
    }

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        if (view != null && resultMsg != null) {
            // Needs the view, its Context and the message; if any of them is null, the default
            // handling is used instead.
            view.context?.let { cxt ->
                val newWin = WebView(cxt)
                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.webView = newWin
                // Sending the message hands the new WebView to the opener, and true reports that a
                // window was created.
                resultMsg.sendToTarget()
                return true
            }
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
    }

    /**
     * With a listener set, its Boolean is returned as is, so true means the listener has taken
     * over the dialog and its JsResult.
     */
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
        webViewCallback?.onJsAlert(view, url, message, result) ?: super.onJsAlert(view, url, message, result)

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
        webViewCallback?.onJsConfirm(view, url, message, result) ?: super.onJsConfirm(view, url, message, result)

    override fun onShowFileChooser(
        view: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        return webViewCallback?.onShowFileChooser(view, filePathCallback, fileChooserParams) ?: super.onShowFileChooser(
            view,
            filePathCallback,
            fileChooserParams
        )
    }
}
