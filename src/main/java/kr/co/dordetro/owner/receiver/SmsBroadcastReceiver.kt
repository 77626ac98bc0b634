/*
 * Catches one-time codes from the Play services SMS Retriever and passes them to a callback.
 * startListening stores the callback, registers this receiver for the retrieved-SMS action and
 * starts the retriever. onReceive checks the delivery status and runs the message through
 * extractCode before calling the callback. stopListening undoes both the callback and the
 * registration.
 */
package kr.co.dordetro.owner.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import kr.co.dordetro.owner.util.Logger
import kr.co.dordetro.owner.util.StringUtil
import java.util.regex.Pattern

class SmsBroadcastReceiver : BroadcastReceiver() {

    private var smsCallback: ((String) -> Unit)? = null

    fun startListening(context: Context?, callback: ((String) -> Unit)?) {
        smsCallback = callback

        // The application context is used here and in stopListening, so both calls target the same
        // context whichever Activity is passed in.
        context?.applicationContext?.let { applicationContext ->
            try {
                // Only a sender holding the SMS retriever's permission (Play services) can deliver a code.
                applicationContext.registerReceiver(this, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), SmsRetriever.SEND_PERMISSION, null)
            } catch (e: IllegalArgumentException) {
                // A failed registration is only logged; the retriever is still started, but this
                // receiver will not get the result.
                Logger.error(e.message)
            }

            // start the SMS retriever client for this context
            SmsRetriever.getClient(applicationContext)?.startSmsRetriever()
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent?.action) {
            val extras = intent?.extras
            // as? gives null when the extra is missing or is not a Status, and the check below
            // drops that case.
            val status = extras?.get(SmsRetriever.EXTRA_STATUS) as? Status

            // Only a non-null Status whose status code is SUCCESS lets the message through; anything else is
            // dropped silently.
            if (status != null && status.statusCode == CommonStatusCodes.SUCCESS) {
                val message = extras?.getString(SmsRetriever.EXTRA_SMS_MESSAGE)
                extractCode(message)?.let {
                    smsCallback?.invoke(it)
                }
            }
        }
    }

    /**
     * Bracketed digits win, so "code [123456]" gives 123456. Otherwise the first four consecutive
     * digits are taken, so "code 98765" gives 9876. With no match it returns null.
     */
    private fun extractCode(message: String?): String? {
        return if (!StringUtil.hasText(message)) {
            null
        } else {
            var code: String? = null
            // message!! relies on hasText having rejected null above.
            val matcher = Pattern.compile("\\[([0-9]+)]").matcher(message!!)
            if (matcher.find()) {
                code = matcher.group(1)
            }

            if (!StringUtil.hasText(code)) {
                val fourDigitMatcher = Pattern.compile("[0-9]{4}").matcher(message)
                if (fourDigitMatcher.find()) {
                    code = fourDigitMatcher.group()
                }
            }

            code
        }
    }

    fun stopListening(context: Context?) {
        // With the callback cleared first, any broadcast handled after this point invokes nothing.
        smsCallback = null

        context?.applicationContext?.let {
            try {
                it.unregisterReceiver(this)
            } catch (e: IllegalArgumentException) {
                Logger.error(e.message)
            }
        }
    }
}
