/*
 * Drives the registered-restaurants screen through one ordered test. MainActivity is opened on
 * menu position 4 against a test server, and the test checks the list rows, the header, the
 * call-centre tap, a row tap, the back button and finally the empty state. The row tapped is the
 * one checked earlier. The back tap must land on the order list before the drawer entry reopens
 * the screen. GlobalData's restaurant list is emptied just before that reopening, so the reopened
 * screen finds no restaurants.
 */
package kr.co.dordetro.owner.ui.registeredrestaurants

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.TestServer
import kr.co.dordetro.owner.data.GlobalData
import kr.co.dordetro.owner.ui.manage.RestaurantManagementActivity
import kr.co.dordetro.owner.ui.order2.OrderListMainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Registered restaurants (menu 4): GlobalData's restaurants, the header, the call-centre link, the empty view. */
@RunWith(RobolectricTestRunner::class)
class RegisteredRestaurantsFragmentTest {

    @Test
    fun registeredRestaurantsHeaderCallCentreTapBackAndEmptyList() {
        val server = TestServer.start()
        val main = TestServer.openMain(server, "01012345678", 4)
        TestServer.pump(1000)
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        // RecyclerView has no child views until it is measured and laid out, so getChildAt would
        // give null without this step; the 1080 by 1920 size gives room for both rows.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals(2, list.adapter!!.itemCount)
        // Child 1 is the second row, whose name and phone are read below.
        val row = list.getChildAt(1)
        assertEquals("Dordetro Pizza", row.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("0223456789", row.findViewById<TextView>(R.id.tv_phone_number).text.toString())
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_empty_view).visibility)
        val header = main.findViewById<View>(R.id.view_date_with_app_code)
        assertEquals(GlobalData.getInstance().appId, header.findViewById<TextView>(R.id.tv_code).text.toString())
        // Only the yyyy-MM-dd HH:mm:ss shape is checked, because the time shown depends on the
        // clock.
        assertTrue(header.findViewById<TextView>(R.id.tv_date).text.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))

        main.findViewById<View>(R.id.tv_call_center).performClick()
        // nextStartedActivity takes intents off a queue, so the dial intent must be read before
        // the row tap queues the next one.
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).nextStartedActivity.action)
        row.performClick()
        val manage = shadowOf(main).nextStartedActivity
        assertEquals(RestaurantManagementActivity::class.java.name, manage.component!!.className)
        assertEquals("Dordetro Pizza" to "1002", manage.getStringExtra("key-title") to manage.getStringExtra("key-id"))

        main.findViewById<View>(R.id.img_btn_back).performClick()
        TestServer.pump(300)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content_frame) is OrderListMainFragment)

        GlobalData.getInstance().setRestaurantList(ArrayList())
        main.findViewById<View>(R.id.tv_menu_restaurants_management).performClick()   // the drawer entry
        TestServer.pump(300)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_empty_view).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.recycler_view).visibility)
        server.stop()
    }
}
