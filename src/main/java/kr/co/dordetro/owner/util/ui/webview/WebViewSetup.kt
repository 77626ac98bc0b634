/*
 * Helpers that prepare a WebView for use. initialize applies JavaScript, zoom, cache, storage and
 * cookie settings, version-specific options and an extended user agent. flushCookies writes the
 * cookie store to storage and is called by the web client after each finished page.
 */
package kr.co.dordetro.owner.util.ui.webview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView
import java.io.File
import kr.co.dordetro.owner.util.AppExitHelper

fun flushCookies() {
    // Below Lollipop, the older CookieSyncManager syncs the cookies instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        CookieSyncManager.getInstance()?.sync()
    } else {
        CookieManager.getInstance().flush()
    }
}

@SuppressLint("SetJavaScriptEnabled")
fun WebView.initialize(zoomEnabled: Boolean) {
    // Without a Context, nothing is configured.
    context?.let { context ->
        setInitialScale(0)
        isSaveEnabled = true
        isVerticalScrollBarEnabled = false

        settings?.apply {
            configureSettings(this, zoomEnabled)
            configureDatabasePath(this, context)
            // The app's own token is appended to the default agent, separated by a space.
            userAgentString = "$userAgentString ${AppExitHelper.getUserAgent()}"

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                pluginState = WebSettings.PluginState.ON_DEMAND
                setRenderPriority(WebSettings.RenderPriority.HIGH)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Blocks http resources on https pages and lets this WebView accept third-party
                // cookies.
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                CookieManager.getInstance().setAcceptThirdPartyCookies(this@initialize, true)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)
        }
    }
}

private fun configureSettings(settings: WebSettings, zoomEnabled: Boolean) {
    settings.apply {
        javaScriptEnabled = true
        javaScriptCanOpenWindowsAutomatically = true
        setSupportMultipleWindows(false)
        loadsImagesAutomatically = true
        settings.useWideViewPort = true
        // Every load goes to the network rather than the cache.
        setCacheMode(WebSettings.LOAD_NO_CACHE)
        defaultTextEncodingName = "UTF-8"
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(zoomEnabled)
        settings.builtInZoomControls = zoomEnabled
        // Pinned at 100 percent so the system font size does not scale page text.
        settings.textZoom = 100
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(false)
        settings.setDatabaseEnabled(true)
        CookieManager.getInstance().setAcceptCookie(true)
    }
}

/**
 * Applies only before KitKat: filesDir/database is used when it exists or can be created, and
 * otherwise filesDir itself.
 */
private fun configureDatabasePath(settings: WebSettings, context: Context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        val filesDir = context.filesDir
        val filesPath = filesDir.path
        val databasePath = File(filesPath, "database").let { file ->
            when {
                file.exists() -> {
                    file.path
                }
                file.mkdirs() -> {
                    file.path
                }
                else -> {
                    filesPath
                }
            }
        }
        settings.databasePath = databasePath
    }
}
