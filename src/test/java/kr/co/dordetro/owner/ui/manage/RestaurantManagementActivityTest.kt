/*
 * Starts RestaurantManagementActivity with a title and a restaurant id as extras. It checks the
 * toolbar title, whether the takeout entry shows, and the WebViewActivity intent that each entry
 * fires. register() gives the device a session first, so the server answers the takeout check.
 * open() builds the activity from an explicit intent and waits for that check. Two restaurants are
 * opened: one with takeout and one without.
 */
package kr.co.dordetro.owner.ui.manage

import android.content.Intent
import android.view.View
import android.widget.TextView
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.TestServer
import kr.co.dordetro.owner.ui.web.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The restaurant management menu: the takeout entry follows the server's takeout check; each entry opens its page. */
@RunWith(RobolectricTestRunner::class)
class RestaurantManagementActivityTest {

    private fun open(title: String, id: String): RestaurantManagementActivity {
        val a = Robolectric.buildActivity(RestaurantManagementActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), RestaurantManagementActivity::class.java)
                .putExtra("key-title", title).putExtra("key-id", id)).setup().get()
        // 800 ms lets the takeout request return before the entry's visibility is read.
        TestServer.pump(800)
        return a
    }

    @Test
    fun takeoutEntryFollowsTheServerAndEachEntryOpensItsPage() {
        val server = TestServer.start()
        TestServer.register(server, "01012345678")
        val chicken = open("Dordetro Chicken", "1001")                       // a takeout restaurant
        assertEquals("Dordetro Chicken", chicken.findViewById<TextView>(R.id.toolbar_title_textview).text.toString())
        assertEquals(View.VISIBLE, chicken.findViewById<View>(R.id.tv_manage_delivery_takeout).visibility)
        assertEquals(View.VISIBLE, chicken.findViewById<View>(R.id.view_bottom_manage_delivery_takeout).visibility)
        // Each entry's view id is mapped to the TYPE extra that its page must carry; the takeout
        // entry is included because it is visible here.
        val entries = mapOf(R.id.tv_manage_menu to 2, R.id.tv_manage_oe to 3, R.id.tv_manage_delivery to 4,
            R.id.tv_manage_origin_mark to 5, R.id.tv_manage_review to 1, R.id.tv_manage_notice to 0,
            R.id.tv_manage_delivery_takeout to 8)
        for ((id, type) in entries) {
            val entry = chicken.findViewById<TextView>(id)
            entry.performClick()
            // nextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent from its own click.
            val page = shadowOf(chicken).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, page.component!!.className)
            // Every page gets the restaurant id and name, and the entry's own label as SUBTITLE.
            assertEquals(listOf(type, "1001", "Dordetro Chicken", entry.text.toString()), listOf(page.getIntExtra("TYPE", -1),
                page.getStringExtra("ID"), page.getStringExtra("TITLE"), page.getStringExtra("SUBTITLE")))
        }

        val pizza = open("Dordetro Pizza", "1002")                             // no takeout
        // Without takeout, both the entry and the view below it are hidden.
        assertEquals(View.GONE, pizza.findViewById<View>(R.id.tv_manage_delivery_takeout).visibility)
        assertEquals(View.GONE, pizza.findViewById<View>(R.id.view_bottom_manage_delivery_takeout).visibility)
        server.stop()
    }
}
