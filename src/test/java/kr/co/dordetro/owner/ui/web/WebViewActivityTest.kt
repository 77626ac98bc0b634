/*
 * Builds WebViewActivity from an intent carrying TYPE, ID, TITLE, SUBTITLE, URL and
 * openNavigateThisPage, then checks the page shown and how the WebViewClient answers links. The
 * first test runs TYPE 0 to 10 against the expected page and title-bar layout. The second drives
 * an in-page activity through server links, ownerinapp commands, a child started for a result and
 * back. It then opens a menu page whose links leave the app. Each test gets its own server and a
 * cleared CookieSyncManager singleton.
 */
package kr.co.dordetro.owner.ui.web

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.TestServer
import kr.co.dordetro.owner.stub.server.StandInServer
import kr.co.dordetro.owner.ui.MainActivity
import kr.co.dordetro.owner.util.AppExitHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCookieSyncManager

/** WebViewActivity: the page of each TYPE, its title bar, and the ownerinapp:// commands of OwnerWebViewClient. */
@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = TestServer.start()
        // a fresh process: no CookieSyncManager has been made yet
        ShadowCookieSyncManager::class.java.getDeclaredField("sRef").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stop() = server.stop()

    /**
     * All extras are set for every type; URL may be null and openNavigateThisPage defaults to
     * false.
     */
    private fun open(type: Int, url: String? = null, inPage: Boolean = false): WebViewActivity =
        Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("TYPE", type)
                .putExtra("ID", "1001").putExtra("TITLE", "Dordetro Chicken").putExtra("SUBTITLE", "Menu")
                .putExtra("URL", url).putExtra("openNavigateThisPage", inPage)).setup().get()

    private fun web(a: Activity) = a.findViewById<WebView>(R.id.webview_main)

    @Test
    fun eachTypeLoadsItsPageWithTheSessionCookieTitleAndButtons() {
        TestServer.register(server, "01012345678")
        val base = server.baseUrl + "/owner/app/"
        val pages = listOf("restaurant_introduction//1001/", "review_management//1001/", "menu//1001/", "oe/1001/",
            "delivery//1001/", "country_origin//1001/", null, null, "takeout//1001/", null)
        for (type in 0..10) {
            val a = open(type, "https://notice.example/1/")
            // Type 10 is checked first because pages only has entries for 0 to 9, and pages[10]
            // would throw.
            val expected = if (type == 10) "about:blank" else pages[type]?.let { base + it } ?: "https://notice.example/1/"
            assertEquals(expected, shadowOf(web(a)).lastLoadedUrl)
            assertEquals("Dordetro Chicken", a.findViewById<TextView>(R.id.toolbar_title_textview).text.toString())
            val subtitle = a.findViewById<TextView>(R.id.tv_menu_title)
            // The subtitle shows only for types 2, 3, 4, 5 and 8; the failure message names the
            // type.
            assertEquals("type $type", type in listOf(2, 3, 4, 5, 8), subtitle.visibility == View.VISIBLE)
            if (subtitle.visibility == View.VISIBLE) assertEquals("Menu", subtitle.text.toString())
            // Type 8 hides both the back and top buttons; every other type shows them.
            val buttons = if (type == 8) View.GONE else View.VISIBLE
            assertEquals(buttons, a.findViewById<View>(R.id.iv_back).visibility)
            assertEquals(buttons, a.findViewById<View>(R.id.iv_top).visibility)
        }
        val settings = web(open(3)).settings
        assertTrue(settings.javaScriptEnabled && settings.userAgentString.endsWith(" " + AppExitHelper.getUserAgent()))
        // The cookie is read after all the activities above have loaded.
        assertTrue(CookieManager.getInstance().getCookie(server.baseUrl).contains("sessionid="))
    }

    @Test
    fun inPageLinksCommandsAndBack() {
        val list = server.baseUrl + "/owner/app/flavors/list/"
        // Type 9 with openNavigateThisPage true keeps server links inside this WebView.
        val a = open(9, list, inPage = true)
        val client = shadowOf(web(a)).webViewClient
        fun opened(url: String): Intent? {
            assertTrue(client.shouldOverrideUrlLoading(web(a), url))
            return shadowOf(a).nextStartedActivity
        }
        // The list page goes into history first, so navigation_back later has a page to return to.
        shadowOf(web(a)).pushEntryToHistory(list)
        // A server link is claimed but loaded in this WebView, so no activity starts and
        // lastLoadedUrl changes.
        assertNull(opened(server.baseUrl + "/owner/app/flavors/1/"))           // loads in this page
        assertEquals(server.baseUrl + "/owner/app/flavors/1/", shadowOf(web(a)).lastLoadedUrl)
        shadowOf(web(a)).pushEntryToHistory(server.baseUrl + "/owner/app/flavors/1/")
        // This url parameter has no percent-encoding and comes through unchanged as the intent's
        // data.
        assertEquals("https://ext.example/b", opened("ownerinapp://openbrowser?url=https://ext.example/b")!!.dataString)
        assertEquals(Intent.ACTION_DIAL, opened("tel:0212345678")!!.action)
        assertEquals(Intent.ACTION_SENDTO, opened("mailto:a@b.example")!!.action)
        // With checkActivities(true), startActivity throws for an intent no activity resolves;
        // here the client starts nothing, and false restores the default.
        shadowOf(a.application).checkActivities(true)                          // a device without a mail app
        assertNull(opened("mailto:a@b.example"))
        shadowOf(a.application).checkActivities(false)
        assertNull(opened("sms:0101"))                                           // other schemes are dropped
        // An openact command with an empty title starts nothing.
        assertNull(opened("ownerinapp://openact?title=&url=https://ext.example/c"))

        assertTrue(client.shouldOverrideUrlLoading(web(a), "ownerinapp://openact?title=Photo&url=https://ext.example/c"))
        val forResult = shadowOf(a).nextStartedActivityForResult
        // The child gets request code 3, this activity's TYPE, and the title and URL from the
        // command, with the in-page flag set.
        assertEquals(3, forResult.requestCode)
        assertEquals(listOf(9, "Photo", "https://ext.example/c", true), forResult.intent.run {
            listOf(getIntExtra("TYPE", 0), getStringExtra("TITLE"), getStringExtra("URL"), getBooleanExtra("openNavigateThisPage", false))
        })
        // A RESULT_OK from the child reloads the current page exactly once.
        shadowOf(a).receiveResult(forResult.intent, Activity.RESULT_OK, null)
        assertEquals(1, shadowOf(web(a)).reloadInvocations)

        // History holds the list page and flavors/1, so going back reaches the list page without
        // finishing.
        assertTrue(client.shouldOverrideUrlLoading(web(a), "ownerinapp://navigation_back"))   // back to the list page
        assertEquals(list, web(a).url)
        assertFalse(a.isFinishing)
        // On the list page, iv_back finishes the activity with RESULT_OK.
        a.findViewById<View>(R.id.iv_back).performClick()                                 // leaving the list page
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)

        val menu = open(3)                                     // links open outside unless kept in the page
        val menuClient = shadowOf(web(menu)).webViewClient
        // Without the in-page flag, type 3 sends an https link out as an ACTION_VIEW intent.
        assertTrue(menuClient.shouldOverrideUrlLoading(web(menu), "https://ext.example/d"))
        assertEquals(Intent.ACTION_VIEW, shadowOf(menu).nextStartedActivity.action)
        // oe_pause opens MainActivity on menu position 3 and finishes this activity.
        assertTrue(menuClient.shouldOverrideUrlLoading(web(menu), "ownerinapp://oe_pause"))
        val pause = shadowOf(menu).nextStartedActivity
        assertEquals(MainActivity::class.java.name, pause.component!!.className)
        assertEquals(3, pause.getIntExtra("extra_select_menu_item", 0))
        assertTrue(menu.isFinishing)
    }
}
