/*
 * Checks the billing and pause web pages that MainActivity shows in its content frame. The first
 * test follows a page load: the URL under the server's base, the session cookie, the WebView
 * settings, and the progress bar driven by the client's page callbacks. It then checks that back
 * walks the WebView history before the activity may finish. The second test feeds URLs straight to
 * the WebViewClient and JS dialogs to the WebChromeClient. The package manager is primed first so
 * that each external intent resolves.
 */
package kr.co.dordetro.owner.ui.web

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.TestServer
import kr.co.dordetro.owner.stub.server.StandInServer
import kr.co.dordetro.owner.ui.MainActivity
import kr.co.dordetro.owner.util.AppExitHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Billing (menu 2) and pause (menu 3) pages: BaseWebFragment with CustomWebViewClient / CustomWebChromeClient. */
@RunWith(RobolectricTestRunner::class)
class BaseWebFragmentTest {
    /**
     * Set by start before each test and stopped by stop after it, even when the test fails.
     */
    private lateinit var server: StandInServer

    @Before
    fun start() { server = TestServer.start() }

    @After
    fun stop() = server.stop()

    private fun webView(main: MainActivity) = main.findViewById<WebView>(R.id.webview)

    @Test
    fun pauseAndBillingPagesLoadWithTheSessionCookieAndBackWalksThePage() {
        val main = TestServer.openMain(server, "01012345678", 3)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content_frame) is PauseWebFragment)
        // Opening on menu position 3 lands on the pause page.
        assertEquals(server.baseUrl + "/owner/app/pause/", shadowOf(webView(main)).lastLoadedUrl)

        main.findViewById<View>(R.id.ll_billing).performClick()    // the drawer entry
        TestServer.pump(100)
        val web = webView(main)
        assertEquals(server.baseUrl + "/owner/app/bill/", shadowOf(web).lastLoadedUrl)
        // The cookie stored for the server's base URL must carry a sessionid.
        assertTrue(CookieManager.getInstance().getCookie(server.baseUrl).contains("sessionid="))
        assertTrue(web.settings.javaScriptEnabled && web.settings.domStorageEnabled)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        // The app's user agent is appended to the WebView's default, after a space.
        assertTrue(web.settings.userAgentString.endsWith(" " + AppExitHelper.getUserAgent()))

        val progress = main.findViewById<View>(R.id.loadingPb)
        // The callbacks are called directly, since no real page loads under Robolectric.
        shadowOf(web).webViewClient.onPageStarted(web, "u", null)
        assertEquals(View.VISIBLE, progress.visibility)
        shadowOf(web).webViewClient.onPageFinished(web, "u")
        assertEquals(View.GONE, progress.visibility)

        // With three entries the WebView can go back twice. The back arrow and the first
        // onBackPressed each go back once. The second onBackPressed finds no history left and
        // finishes the activity.
        shadowOf(web).pushEntryToHistory(server.baseUrl + "/owner/app/bill/")     // a page followed inside
        shadowOf(web).pushEntryToHistory(server.baseUrl + "/owner/app/bill/2024/")
        shadowOf(web).pushEntryToHistory(server.baseUrl + "/owner/app/bill/2024/05/")
        main.findViewById<View>(R.id.backIv).performClick()           // the back arrow
        main.onBackPressed()                                          // MainActivity's back
        assertEquals(2, shadowOf(web).goBackInvocations)
        assertFalse(main.isFinishing)
        main.onBackPressed()                                          // no history left: leave
        assertTrue(main.isFinishing)
    }

    @Test
    fun linksDialogsSslErrorAndFileChooser() {
        val main = TestServer.openMain(server, "01012345678", 2)
        val web = webView(main)
        val client = shadowOf(web).webViewClient
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Makes the package manager report an activity in other.app for the given intent, so a
        // lookup the client makes before starting it succeeds.
        fun resolvable(i: Intent) = pm.addResolveInfoForIntent(i, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "other.app"; name = "other.app.Main" }
        })
        // Each handled URL must be claimed by the client (true) and leave one started activity,
        // which is taken off the queue here.
        fun opened(url: String): Intent? {
            assertTrue(url, client.shouldOverrideUrlLoading(web, url))
            return shadowOf(main).nextStartedActivity
        }
        val ext = Uri.parse("https://ext.example/x")
        resolvable(Intent(Intent.ACTION_VIEW, ext))
        resolvable(Intent(Intent.ACTION_DIAL, Uri.parse("tel:0212345678")))
        resolvable(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:a@b.example")))
        resolvable(Intent(Intent.ACTION_SENDTO, Uri.parse("sms:0101")))
        resolvable(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=other.app")))

        // An ordinary https link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://partner.example/next"))   // stays in the page
        assertEquals(ext, opened("ownerinapp://openbrowser?url=https%3A%2F%2Fext.example%2Fx")!!.data)
        assertEquals(Intent.ACTION_DIAL, opened("tel:0212345678")!!.action)
        assertEquals(Intent.ACTION_SENDTO, opened("mailto:a@b.example")!!.action)
        assertEquals(Intent.ACTION_SENDTO, opened("sms:0101")!!.action)
        assertEquals("market", opened("market://details?id=other.app")!!.data!!.scheme)
        // an intent: link whose app is missing goes to its browser_fallback_url
        assertEquals(ext, opened("intent://scan/#Intent;scheme=zxing;package=no.app;S.browser_fallback_url=https%3A%2F%2Fext.example%2Fx;end")!!.data)
        // one whose app is installed opens it as a browser would: as a browsable link
        resolvable(Intent(Intent.ACTION_VIEW, Uri.parse("zxing://scan/")).setPackage("other.app").addCategory(Intent.CATEGORY_BROWSABLE))
        assertTrue(opened("intent://scan/#Intent;scheme=zxing;package=other.app;end")!!.hasCategory(Intent.CATEGORY_BROWSABLE))
        // one with neither data nor package that nothing handles is left to the page
        assertFalse(client.shouldOverrideUrlLoading(web, "intent:#Intent;action=other.app.SHOW;end"))

        val chrome = shadowOf(web).webChromeClient
        val answers = ArrayList<Boolean>()
        // The JsResult records its result when it completes, and the positive button answers true.
        assertTrue(chrome.onJsAlert(web, "u", "Saved", JsResult { answers.add(it.result) }))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work posted by the button tap before the answers are read.
        TestServer.pump(0)
        assertEquals(listOf(true), answers)
        val confirm = JsResult { answers.add(it.result) }
        assertTrue(chrome.onJsConfirm(web, "u", "Delete?", confirm))
        assertEquals("Delete?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        TestServer.pump(0)
        // The negative button cancels the confirm, and Robolectric's JsResult shadow records that.
        assertTrue(shadowOf(confirm).wasCancelled())

        var cancelled = false
        // The handler only notes the cancel; the client must cancel the load and show the SSL
        // error message checked next.
        client.onReceivedSslError(web, object : SslErrorHandler() { override fun cancel() { cancelled = true } }, null)
        assertTrue(cancelled)
        assertEquals(main.getString(R.string.msg_webview_ssl_error_handler),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        // The empty lambda is the callback that would take the chosen files; true means the client
        // keeps it.
        assertTrue(chrome.onShowFileChooser(web, {}, null))     // (its answer needs a WebView provider: none here)
        // The started intent is a chooser, and the get-content intent it offers sits in its
        // EXTRA_INTENT.
        val content = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", content.action to content.type)
    }
}
