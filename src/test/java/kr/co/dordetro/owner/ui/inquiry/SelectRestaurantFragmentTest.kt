/*
 * Opens the review list and the owner-notice list of MainActivity against TestServer. The first
 * test checks row content and the pages that rows open. The second walks through four failure
 * cases in turn: an unregistered session, a second local HTTP server that answers with an error
 * body, the same server stopped, and no active network. For each case it checks which toast is
 * shown. rows() can switch the menu first; it then waits a second for the load and lays out the
 * RecyclerView so its children exist.
 */
package kr.co.dordetro.owner.ui.inquiry

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.TestServer
import kr.co.dordetro.owner.network.api.ApiClient
import kr.co.dordetro.owner.ui.MainActivity
import kr.co.dordetro.owner.ui.web.WebViewActivity
import kr.co.dordetro.owner.util.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Review (menu 5) and owner-notice (menu 6) management: the restaurant list from the server and its errors. */
@RunWith(RobolectricTestRunner::class)
class SelectRestaurantFragmentTest {

    /**
     * With menu left null the current screen is kept, which suits the first call after openMain
     * has already opened that menu.
     */
    private fun rows(main: MainActivity, menu: Int? = null): RecyclerView {
        menu?.let(main::selectMenuItem)
        TestServer.pump(1000)
        return main.findViewById<RecyclerView>(R.id.rv_main).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun reviewAndIntroductionRowsOpenTheirPages() {
        val server = TestServer.start()
        // The server already holds one restaurant, so this second one with no reviews, no
        // introduction status and no takeout makes two rows.
        server.putRestaurant("""{"id":"1002","name":"Dordetro Pizza","phones":["0223456789"],"introduction_status":"",
            "review_avg":0,"recent_review_count":0,"review_count":0,"owner_reply_count":0,"takeout":false}""")
        val main = TestServer.openMain(server, "01012345678", 5)
        val reviews = rows(main)
        assertEquals(2, reviews.adapter!!.itemCount)
        val chicken = reviews.getChildAt(0)
        assertEquals("Dordetro Chicken", text(chicken, R.id.tv_name))
        // endsWith lets each text carry any label before its number.
        assertTrue(text(chicken, R.id.tv_review_avg).endsWith("4.6") && text(chicken, R.id.tv_review_count).endsWith("120"))
        assertTrue(text(chicken, R.id.tv_reply_count).endsWith("98") && text(chicken, R.id.tv_recent_review_count).endsWith("3"))
        // With zero reviews the review block is hidden and the no-review text shows in its place.
        assertEquals(View.GONE, reviews.getChildAt(1).findViewById<View>(R.id.ll_review_info).visibility)
        assertEquals(View.VISIBLE, reviews.getChildAt(1).findViewById<View>(R.id.tv_no_review).visibility)
        // After the load, the stored last access time has the yyyy-MM-dd HH:mm:ss shape.
        assertTrue(PreferenceUtil.getString(main, "pref_key_last_access_time", "")
            .matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        reviews.getChildAt(1).performClick()
        val review = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, review.component!!.className)
        // Review rows open WebViewActivity with TYPE 1, the row's id and its name as the title.
        assertEquals(listOf(1, "1002", "Dordetro Pizza"),
            listOf(review.getIntExtra("TYPE", -1), review.getStringExtra("ID"), review.getStringExtra("TITLE")))

        val intro = rows(main, 6)
        // The first restaurant's phone and its introduction status are shown as text.
        assertEquals("0212345678" to "approved", text(intro.getChildAt(0), R.id.tv_phone) to text(intro.getChildAt(0), R.id.tv_status))
        // An empty introduction_status hides the status view on the second row.
        assertEquals(View.GONE, intro.getChildAt(1).findViewById<View>(R.id.tv_status).visibility)
        intro.getChildAt(0).performClick()
        val page = shadowOf(main).nextStartedActivity
        // Introduction rows open TYPE 0 with the restaurant's id.
        assertEquals(0 to "1001", page.getIntExtra("TYPE", -1) to page.getStringExtra("ID"))
        server.stop()
    }

    @Test
    fun errorsShowTheServerMessageTheFailureOrTheNetworkText() {
        val server = TestServer.start()
        val main = TestServer.openMain(server, "01012345678", 2)
        val failure = main.getString(R.string.msg_failed_to_receive_from_server)
        val offline = main.getString(R.string.msg_cannot_connect_server_check_netstate)

        server.state.unregister(PreferenceUtil.getString(main, "pref_key_secretkey", ""))    // HTTP 403 with a body
        rows(main, 5)
        // The toast carries the message from the 403 body, not the generic failure text.
        assertTrue(ShadowToast.showedToast("Login is needed"))

        val busy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)                   // 200, result not ok
        // Port 0 lets the OS choose a free port; every path gets the same 200 answer whose result
        // is not ok.
        busy.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { b -> b.write(
            """{"result":"error","error_message":"Server busy"}""".toByteArray()) } }
        busy.start()
        // Both steps are needed: first the base URL is set, then a new client is created from it
        // for the next requests.
        ApiClient.baseUrl = "http://127.0.0.1:" + busy.address.port
        DordetroOwnerApp.instance.apiClient = ApiClient.create()
        // An error answer leaves the list empty and shows the server's error_message as a toast.
        assertEquals(0, rows(main, 6).adapter!!.itemCount)
        assertTrue(ShadowToast.showedToast("Server busy"))

        busy.stop(0)                                                                          // no answer, online
        // The toasts are cleared so that earlier ones cannot satisfy the checks below.
        ShadowToast.reset()
        rows(main, 5)
        // While a network is present, a refused connection shows the generic failure and not the
        // offline text.
        assertTrue(ShadowToast.showedToast(failure) && !ShadowToast.showedToast(offline))
        val cm = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager   // offline
        // With no active network, the offline text is the one shown.
        shadowOf(cm).setActiveNetworkInfo(null)
        rows(main, 6)
        assertTrue(ShadowToast.showedToast(offline))
        // Each error only shows a toast; the activity stays open.
        assertFalse(main.isFinishing)
        server.stop()
    }
}
