/*
 * Drives MainActivity from the drawer into the FAQ screen and checks the WebView it hosts, the
 * header's code and clock, and the back arrow. Every step runs against TestServer. The looper is
 * pumped after each click so the fragment transaction and the page load can run. The server is
 * stopped at the end.
 */
package kr.co.dordetro.owner.ui.inquiry

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.TestServer
import kr.co.dordetro.owner.data.GlobalData
import kr.co.dordetro.owner.ui.order2.OrderListMainFragment
import kr.co.dordetro.owner.util.AppExitHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** FAQ (menu 8): its page, the header with the app code and clock, links kept inside, back arrow. */
@RunWith(RobolectricTestRunner::class)
class FaqFragmentTest {

    @Test
    fun faqPageHeaderLinksAndBack() {
        val server = TestServer.start()
        val main = TestServer.openMain(server, "01098765432", 2)
        main.findViewById<View>(R.id.tv_menu_faq).performClick()       // the drawer entry
        TestServer.pump(1200)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content_frame) is FaqFragment)
        val web = main.findViewById<WebView>(R.id.faq_webview)
        // The page is the question index on the partner host that the server answers for.
        assertEquals("https://partner.example/question/index", shadowOf(web).lastLoadedUrl)
        // The user agent must end in a space followed by AppExitHelper's agent, so the WebView's
        // own agent is extended rather than replaced.
        assertTrue(web.settings.javaScriptEnabled && web.settings.userAgentString.endsWith(" " + AppExitHelper.getUserAgent()))
        // A false return means the client does not take the link away from the WebView, so a
        // question link opens inside it.
        assertFalse(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://partner.example/question/2"))
        // The header code is the appId held by GlobalData.
        assertEquals(GlobalData.getInstance().appId, main.findViewById<TextView>(R.id.codeTv).text.toString())
        // Only the yyyy-MM-dd HH:mm:ss shape is checked, because the clock's value changes from
        // run to run.
        assertTrue(main.findViewById<TextView>(R.id.dateTv).text.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))

        main.findViewById<View>(R.id.backIv).performClick()             // back to the order list
        TestServer.pump(300)
        // The back arrow puts the order list back into content_frame.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content_frame) is OrderListMainFragment)
        server.stop()
    }
}
