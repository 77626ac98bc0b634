package kr.co.dordetro.owner.ui.order.dialog

import android.view.View
import androidx.databinding.ObservableField
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.fcm.push.PushStatus
import kr.co.dordetro.owner.sound.AlarmSoundPlayer

/**
 * View model of the order-arrival dialog (dialog_delivery_order_arrival, OrderArrivalBinding).
 * An empty multipleMessage shows the single-order text; otherwise the message is shown instead.
 * Both buttons stop the alarm and end the push state (NoPush), which dismisses the dialog;
 * accept also opens the order list.
 */
class NewOrderViewModel(status: PushStatus.HasPush, private val openOrderList: () -> Unit) {

    val multipleMessage = ObservableField<String>(status.multipleMessage)

    val multipleTypeVisibility = ObservableField<Int>(if (status.multipleMessage.isEmpty()) View.GONE else View.VISIBLE)

    val singleTypeVisibility = ObservableField<Int>(if (status.multipleMessage.isEmpty()) View.VISIBLE else View.GONE)

    fun onAcceptClick() {
        closeArrival()
        openOrderList()
    }

    fun onRejectClick() {
        closeArrival()
    }

    private fun closeArrival() {
        AlarmSoundPlayer.stopAlarm()
        DordetroOwnerApp.instance.showNewOrderEvent(PushStatus.NoPush)
    }
}
