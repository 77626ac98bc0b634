/*
 * Tests the order list of MainActivity against TestServer's seed owner. It covers tab counts and
 * new icons, row view types, the countdown, paging on the processing tab, the top button, the
 * empty state, clearing the push count, error toasts, and an order_updated push. Before each test
 * a server is started, the device is registered, MainActivity is set up and the first load is
 * given a second. pump() advances the looper in 20 ms steps while sleeping in real time, so
 * network replies can arrive. list() finds the child page whose type argument matches the tab and
 * returns its RecyclerView.
 */
package kr.co.dordetro.owner.ui.order2

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.messaging.RemoteMessage
import com.ogaclejapan.smarttablayout.SmartTabLayout
import java.time.Duration
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.TestServer
import kr.co.dordetro.owner.fcm.OwnerFcmListenerService
import kr.co.dordetro.owner.stub.server.StandInServer
import kr.co.dordetro.owner.ui.MainActivity
import kr.co.dordetro.owner.ui.web.WebViewActivity
import kr.co.dordetro.owner.util.PreferenceUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The order list (menu position 1 of MainActivity) against the server stand-in's seed owner 01012345678. */
@RunWith(RobolectricTestRunner::class)
class OrderListMainFragmentTest {
    /**
     * Replaced partway through emptyListAlarmNeedAndErrors, so the After hook stops whichever
     * server the field holds at that point.
     */
    private lateinit var server: StandInServer
    /**
     * Kept so that a test can recreate the activity, as a rotation does.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    @Before
    fun openOrderList() {
        server = TestServer.start()
        TestServer.register(server, "01012345678")
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        pump(1000)
    }

    @After
    fun stop() = server.stop()

    private fun pump(ms: Long) = repeat((ms / 20).toInt()) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20)
    }

    private fun tab(i: Int) = main.findViewById<SmartTabLayout>(R.id.tab_order_type).getTabAt(i)
    private fun count(i: Int) = tab(i).findViewById<TextView>(R.id.tv_tab_order_count).text.toString()
    private fun newIcon(i: Int) = tab(i).findViewById<View>(R.id.iv_new_order_icon).visibility
    /**
     * Clicks the refresh icon, then waits 1.5 s for the reload.
     */
    private fun refresh() { main.findViewById<View>(R.id.iv_refresh_order_list).performClick(); pump(1500) }

    private fun list(tab: Int): RecyclerView {
        val host = main.supportFragmentManager.findFragmentByTag("OrderListMainFragment")!!
        // first() throws if no page for that tab has been created yet; each page carries its tab
        // index as the type argument.
        return host.childFragmentManager.fragments.first { it.arguments?.getInt("type") == tab }
            .requireView().findViewById(R.id.rv_order_list)
    }

    /**
     * The types seen below are 0 for live rows, 1 for processing rows, 2 for the empty row and 3
     * for the bottom row after the last order.
     */
    private fun types(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { rv.adapter!!.getItemViewType(it) }
    /**
     * Returns a row only for a position that is currently laid out.
     */
    private fun row(rv: RecyclerView, i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * The id is 5100 plus the seconds, so two calls with different seconds never share an id.
     */
    private fun putPendingOrder(number: String, seconds: Int) = server.putOrder("""{"id":${5100 + seconds},"order_number":"$number",
        "restaurant":{"id":1001,"name":"Dordetro Chicken"},"status":"pending","submitted_at":"2024-05-03 12:30:00","price":9000,
        "order_items":"Wings 1","payment_method":"card","customer_address":"1, Test-ro","pending_seconds":$seconds}""")

    @Test
    fun tabsShowCountsRowsCountDownRefreshAndOpenAnOrder() {
        // The seed data gives 3 orders on tab 0 and 8 on tab 1; only tab 0 shows the new icon.
        assertEquals(listOf("3", "8"), listOf(count(0), count(1)))
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(newIcon(0), newIcon(1)))

        putPendingOrder("A0100", 30)
        refresh()
        // The added pending order raises tab 0 from 3 to 4.
        assertEquals("4", count(0))
        val rv = list(0)
        // pending and retry_processing rows are live rows (0); all orders loaded, so the bottom row (3) follows
        assertEquals(listOf(0, 0, 0, 0, 3), types(rv))
        // Row 0 is the new A0100, as the click below confirms, and only it shows the soon-deadline
        // view.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById<View>(R.id.lav_soon_deadline).visibility)
        assertEquals(View.GONE, row(rv, 1).findViewById<View>(R.id.lav_soon_deadline).visibility)
        val before = row(rv, 1).findViewById<TextView>(R.id.tv_order_time_remaining).text.toString()
        // The wait passes two seconds, so the remaining-time text must have changed.
        pump(2100)
        val after = row(rv, 1).findViewById<TextView>(R.id.tv_order_time_remaining).text.toString()
        assertNotEquals(before, after)
        // The new text must still match the pattern, with 2 and a count of seconds.
        assertTrue(after, after.matches(Regex("2분 \\d+초 후 접수마감")))

        row(rv, 0).findViewById<View>(R.id.cl_order_list_item).performClick()
        val web = TestServer.nextStarted(main)!!
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // The order page URL is the server's base URL plus the order number of the clicked row,
        // and TYPE is 6.
        assertEquals(server.baseUrl + "/owner/app/order/A0100/", web.getStringExtra("URL"))
        assertEquals(6, web.getIntExtra("TYPE", 0))
    }

    @Test
    fun processingTabPagesOnNearItsEndAndTopButtonScrollsUp() {
        tab(1).performClick()
        pump(1500)
        val rv = list(1)
        // The first page holds seven processing rows and no bottom row, because more orders
        // remain.
        assertEquals(List(7) { 1 }, types(rv))
        rv.scrollBy(0, 10000)                   // a fling lands on the last row, past the one before it
        pump(1500)
        // the cursor is the 7th order of the page (A0010), asked for once; the 8th and last order follows, then the bottom row
        assertEquals(server.requests().toString(), listOf(true), server.requests().filter { "last_order_number" in it }
            .map { it.endsWith("status=processing&last_order_number=A0010") })
        // After the second page there are eight processing rows, then the bottom row.
        assertEquals(List(8) { 1 } + 3, types(rv))

        main.findViewById<View>(R.id.iv_top_order_list).performClick()
        pump(200)
        // The top button brings the list back to position 0.
        assertEquals(0, (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    @Test
    fun emptyListAlarmNeedAndErrors() {
        // Completing the three seeded pending orders empties tab 0.
        listOf("A0001", "A0002", "A0003").forEach { server.state.setOrderStatus(it, "completed") }
        refresh()
        assertEquals("0", count(0))
        assertEquals(View.GONE, newIcon(0))
        // An empty tab shows one row of type 2.
        assertEquals(listOf(2), types(list(0)))
        // the last answer needs no alarm: the push refresh (resetToFirstTab) stops it, which clears the push count
        PreferenceUtil.setInt(main, "pref_key_push_notice_count", 2)
        main.refreshOrderList()
        pump(500)
        // The default of -1 tells a missing key apart from a count cleared to 0.
        assertEquals(0, PreferenceUtil.getInt(main, "pref_key_push_notice_count", -1))

        TestServer.start().also { server.stop(); server = it } // a server that has no session for this device: 403
        main = controller.recreate().get()                     // rotated: the new order screen alone answers
        pump(1000)
        // Cleared so that only toasts from this refresh are counted.
        ShadowToast.reset()
        refresh()
        assertEquals("Login is needed", ShadowToast.getTextOfLatestToast())
        // A single toast shows that the screen from before the recreate did not also answer.
        assertEquals(1, ShadowToast.shownToastCount())
        server.stop()
        // With the server stopped, the refresh cannot connect and shows the generic failure.
        refresh()
        assertEquals(main.getString(R.string.msg_failed_to_receive_from_server), ShadowToast.getTextOfLatestToast())
        // A running server is put back into the field so the After hook has one to stop.
        server = TestServer.start()
    }

    @Test
    fun orderUpdatedPushReloadsTheOpenListOnItsFirstTab() {
        TestServer.bindPushHandler()
        // The list is moved to tab 1 first, so the push's return to the first tab can be seen.
        tab(1).performClick()
        pump(1000)
        putPendingOrder("A0101", 100)
        Robolectric.buildService(OwnerFcmListenerService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("owner@fcm.googleapis.com").addData("type", "order_updated").build())
        var steps = 0
        // Polls for up to 150 steps until tab 0's count reaches 4, then gives the list 200 ms more
        // to bind.
        while (count(0) != "4" && steps++ < 150) pump(20)
        pump(200)
        assertEquals("4", count(0))
        assertEquals(0, main.findViewById<ViewPager>(R.id.view_pager_order_list).currentItem)
        // Four live rows plus the bottom row.
        assertEquals(5, list(0).adapter!!.itemCount)
    }
}
