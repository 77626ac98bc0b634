/*
 * Fills in the 1:1 inquiry form one field at a time and submits after each step. It checks that
 * the alert names the first empty field and that this field gets the focus. It then checks that a
 * full form reaches the server with the chosen restaurant and a composed body. submit() is the
 * shared step: it clicks send, waits, reads the newest alert's message and presses OK so the next
 * step starts with no dialog. The last send runs after the server is stopped, to see the failure
 * text.
 */
package kr.co.dordetro.owner.ui.inquiry

import android.app.AlertDialog
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.TestServer
import kr.co.dordetro.owner.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The 1:1 inquiry (menu 9): categories, the input count, the checks in order, sending and its result. */
@RunWith(RobolectricTestRunner::class)
class InquiryFormFragmentTest {

    private fun field(main: MainActivity, id: Int) = main.findViewById<EditText>(id)

    /** Sends the form; returns the alert's message after pressing its OK. */
    private fun submit(main: MainActivity): String {
        main.findViewById<TextView>(R.id.startBtn).performClick()
        // 800 ms gives the request or the local check time to raise its alert before the alert is
        // read.
        TestServer.pump(800)
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        val message = shadowOf(alert).message.toString()
        // The alert is dismissed here so that the next submit reads a new alert and not this one.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestServer.pump(0)
        return message
    }

    @Test
    fun formChecksSendsAndTellsTheResult() {
        val server = TestServer.start()
        val main = TestServer.openMain(server, "01012345678", 2)
        main.findViewById<TextView>(R.id.tv_menu_qna).performClick()        // the drawer entry
        TestServer.pump(200)
        val spinner = main.findViewById<Spinner>(R.id.restaurantSpinner)
        // The spinner shows a fixed first entry, then the two restaurant names the server holds.
        assertEquals(listOf("기타", "Dordetro Chicken", "Dordetro Pizza"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })

        // The checks run in the order name, phone, content; each submit stops at the first field
        // that is empty and focuses it.
        assertEquals(main.getString(R.string.qna_notice_input_name), submit(main))
        assertTrue(field(main, R.id.et_req_name).isFocused)
        field(main, R.id.et_req_name).setText("Kim")
        assertEquals(main.getString(R.string.qna_notice_input_phone), submit(main))
        assertTrue(field(main, R.id.et_req_pnumber).isFocused)
        field(main, R.id.et_req_pnumber).setText("01012345678")
        assertEquals(main.getString(R.string.qna_notice_input_content), submit(main))
        assertTrue(field(main, R.id.et_req_content).isFocused)
        field(main, R.id.et_req_content).setText("Please call me")
        // "Please call me" has 14 characters, and the counter is formatted with that number.
        assertEquals(main.getString(R.string.qna_input_count, 14), main.findViewById<TextView>(R.id.input_count).text.toString())
        // Position 1 picks the first restaurant, which the sent contact must carry as its name.
        spinner.setSelection(1)

        assertEquals(main.getString(R.string.qna_send_success), submit(main))
        // single() also proves that the failed checks before this point sent nothing to the
        // server.
        val sent = server.state.contacts().single()
        assertEquals("Dordetro Chicken" to "01012345678", sent.restaurantName to sent.phoneNumber)
        // The body is the sender-info text, formatted with restaurant, name, phone and an empty
        // fourth value, followed directly by the typed content.
        assertEquals(main.getString(R.string.qna_sender_info, "Dordetro Chicken", "Kim", "01012345678", "") + "Please call me", sent.content)

        server.stop()                                                            // the send fails
        // The form still holds valid input, so only the lost connection decides the message.
        assertEquals(main.getString(R.string.msg_failed_to_receive_from_server), submit(main))
    }
}
