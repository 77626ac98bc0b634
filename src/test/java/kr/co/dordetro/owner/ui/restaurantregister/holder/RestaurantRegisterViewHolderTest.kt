/*
 * Registers a phone number with the test server and logs in through IntroActivity, then checks
 * that the list on menu position 4 shows each restaurant's name and main phone in the listed
 * order. MainActivity is built from the intent that IntroActivity started, so IntroActivity's
 * setup must run first.
 */
package kr.co.dordetro.owner.ui.restaurantregister.holder

import android.os.Looper.getMainLooper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.TestServer
import kr.co.dordetro.owner.ui.MainActivity
import kr.co.dordetro.owner.ui.IntroActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The registered-restaurants rows (menu position 4) after a login: each row shows the name and the main phone. */
@RunWith(RobolectricTestRunner::class)
class RestaurantRegisterViewHolderTest {

    @Test
    fun rowsShowNameAndMainPhone() {
        val server = TestServer.start()
        TestServer.register(server, "01012345678")
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, TestServer.nextStarted(intro)).setup().get()
        main.selectMenuItem(4)
        // Alternates idling the main looper with real sleeps, 25 times 20 ms, so that answers
        // arriving in real time can post their work and fill the list.
        repeat(25) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the !!
        // fails the test if any row is missing.
        val rows = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("Dordetro Chicken" to "0212345678", "Dordetro Pizza" to "0223456789"), rows.map {
            it.findViewById<TextView>(R.id.tv_name).text.toString() to it.findViewById<TextView>(R.id.tv_phone_number).text.toString()
        })
        server.stop()
    }
}
