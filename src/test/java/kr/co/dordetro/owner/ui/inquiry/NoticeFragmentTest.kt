/*
 * Seeds the server's service info with three events, opens the notices screen, and checks each
 * row's title, date text, type icon and new mark. It then taps rows and builds the activity again
 * to see that the read state comes back from storage. rows() measures and lays out the
 * RecyclerView at 1080×1920 so that getChildAt returns bound rows without a real window. isNew()
 * and badge() read the visibility of the per-row mark and of the drawer badge.
 */
package kr.co.dordetro.owner.ui.inquiry

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.TestServer
import kr.co.dordetro.owner.ui.MainActivity
import kr.co.dordetro.owner.ui.web.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Notices (menu 7): the service info's events, "new" marks kept in EventReadStore, the drawer badge. */
@RunWith(RobolectricTestRunner::class)
class NoticeFragmentTest {

    private fun rows(main: MainActivity) =
        main.findViewById<RecyclerView>(R.id.rv_main).apply { measure(0, 0); layout(0, 0, 1080, 1920) }

    private fun isNew(row: View) = row.findViewById<View>(R.id.iv_event_new).visibility == View.VISIBLE

    private fun badge(main: MainActivity) = main.findViewById<View>(R.id.iv_new_content).visibility

    @Test
    fun noticesMarkNewOnesAndTappingReadsThemAndOpensTheirPage() {
        val server = TestServer.start()
        val info = server.state.serviceInfo().body.asJsonObject
        // n1 is DEFAULT and gets the notice icon; e2 and e3 are EVENT. e3 ended in January 2020,
        // so it is listed but never marked new.
        info.add("event_list", JsonParser.parseString("""[
            {"id":"n1","type":"DEFAULT","start":"20240101","end":"20991231","title":"Service notice","url":"https://notice.example/1/"},
            {"id":"e2","type":"EVENT","start":"20240401","end":"20991231","title":"Spring event","url":"https://notice.example/2/"},
            {"id":"e3","type":"EVENT","start":"20200101","end":"20200131","title":"Old event","url":"https://notice.example/3/"}]"""))
        // The info is written back before openMain so that the first load already sees the three
        // entries.
        server.state.setServiceInfo(info)
        val main = TestServer.openMain(server, "01012345678", 7)
        // With two unread entries that are still running, the drawer badge is shown.
        assertEquals(View.VISIBLE, badge(main))
        var list = rows(main)
        assertEquals(3, list.adapter!!.itemCount)
        val notice = list.getChildAt(0)
        assertEquals("Service notice", notice.findViewById<TextView>(R.id.tv_event_title).text.toString())
        // The DEFAULT row shows only its start date in year, month and day form; the EVENT row
        // below shows start ~ end.
        assertEquals("2024년 01월 01일", notice.findViewById<TextView>(R.id.tv_event_date).text.toString())
        assertEquals("2024년 04월 01일 ~ 2099년 12월 31일", list.getChildAt(1).findViewById<TextView>(R.id.tv_event_date).text.toString())
        assertEquals(R.drawable.ic_notice_notice, shadowOf(notice.findViewById<ImageView>(R.id.iv_type_icon).drawable).createdFromResId)
        assertEquals(R.drawable.ic_notice_event, shadowOf(list.getChildAt(1).findViewById<ImageView>(R.id.iv_type_icon).drawable).createdFromResId)
        assertEquals(listOf(true, true, false), (0..2).map { isNew(list.getChildAt(it)) })   // the old event is not new

        notice.performClick()
        val page = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // TYPE 7 and the title and URL come from the tapped row, and openNavigateThisPage is true.
        assertEquals(listOf(7, "Service notice", "https://notice.example/1/", true), listOf(page.getIntExtra("TYPE", -1),
            page.getStringExtra("TITLE"), page.getStringExtra("URL"), page.getBooleanExtra("openNavigateThisPage", false)))
        // The list is laid out again so the tapped row rebinds with its read state.
        list = rows(main)
        // Only the tapped notice lost its mark; the spring event is still new.
        assertEquals(listOf(false, true, false), (0..2).map { isNew(list.getChildAt(it)) })
        // Tapping the spring event reads the last new entry; the old event never needs a tap.
        list.getChildAt(1).performClick()

        // the screen opened again: the read state comes back from the store, and no notice is new any more
        val again = Robolectric.buildActivity(MainActivity::class.java, main.intent).setup().get()
        // The rebuilt activity needs looper time to load before its badge and rows are read.
        TestServer.pump(300)
        // With every current entry read, the badge hides even in the new activity.
        assertEquals(View.GONE, badge(again))
        assertEquals(listOf(false, false, false), rows(again).let { l -> (0..2).map { isNew(l.getChildAt(it)) } })
        server.stop()
    }
}
