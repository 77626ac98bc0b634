/*
 * The contract that both web clients report to: page start and finish, errors reduced to a
 * description string, SSL errors, JavaScript dialogs, the file chooser and URL loading.
 */
package kr.co.dordetro.owner.util.ui.webview

import android.net.Uri
import android.net.http.SslError
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

interface WebViewCallback {

    fun onPageFinished(view: WebView?)

    fun onPageStarted(view: WebView?)

    fun onError(view: WebView?, description: String?)

    fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?)

    fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean

    fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean

    fun onShowFileChooser(view: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean

    /**
     * Asked only after the web client has not handed the URL to another app; returning true stops
     * the WebView from loading it.
     */
    fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
}
