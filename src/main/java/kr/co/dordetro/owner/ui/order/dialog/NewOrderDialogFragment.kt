/*
 * Rebuilds an arrival push from the arguments bundle, binds it to a NewOrderViewModel through data
 * binding, and opens the order list when the view model's accept callback runs. newInstance writes
 * the four push fields under private keys, and getPushStatus reads them back under the same keys,
 * so the two must change together.
 */
package kr.co.dordetro.owner.ui.order.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.binding.OrderArrivalBinding
import kr.co.dordetro.owner.fcm.push.PushStatus
import kr.co.dordetro.owner.ui.MainActivity

/**
 * The order-arrival dialog. The push it shows travels in the arguments, so a dialog restored by
 * the fragment manager shows the same push. It can only be closed with its buttons.
 */
class NewOrderDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps are ignored, so closing depends on the view model posting
        // NoPush.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<OrderArrivalBinding>(inflater, R.layout.dialog_delivery_order_arrival, container, false)
        // The accept button runs this lambda only after it has stopped the alarm and posted
        // NoPush.
        binding.setViewModel(NewOrderViewModel(getPushStatus()) { openOrderList() })
        // The bound values are applied at once, so the returned view already shows the right
        // message and visibilities.
        binding.executePendingBindings()
        return binding.root
    }

    private fun getPushStatus(): PushStatus.HasPush {
        // requireArguments throws if the fragment was created without newInstance.
        val args = requireArguments()
        // A missing key falls back to an empty string, and an empty multipleMessage makes the view
        // model show the single-order text.
        return PushStatus.HasPush(
            pushType = args.getString(KEY_PUSH_TYPE, ""),
            orderType = args.getString(KEY_ORDER_TYPE, ""),
            multipleMessage = args.getString(KEY_MULTIPLE_MESSAGE, ""),
            orderLink = args.getString(KEY_ORDER_LINK, "")
        )
    }

    /**
     * Brings MainActivity to the front on the order list and reloads it (extra_refresh_activity).
     */
    private fun openOrderList() {
        val intent = Intent(requireContext(), MainActivity::class.java)
        // If MainActivity is already running, activities above it are finished and that same
        // instance receives the intent.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("extra_refresh_activity", true)
        startActivity(intent)
    }

    companion object {
        /**
         * NewOrderDialogController shows and dismisses the dialog under this tag.
         */
        const val TAG = "NewOrderDialogFragment"
        private const val KEY_PUSH_TYPE = "key_push_type"
        private const val KEY_ORDER_TYPE = "key_order_type"
        private const val KEY_MULTIPLE_MESSAGE = "key_multiple_message"
        private const val KEY_ORDER_LINK = "key_order_link"

        fun newInstance(status: PushStatus.HasPush): NewOrderDialogFragment {
            return NewOrderDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_PUSH_TYPE, status.pushType)
                    putString(KEY_ORDER_TYPE, status.orderType)
                    putString(KEY_MULTIPLE_MESSAGE, status.multipleMessage)
                    putString(KEY_ORDER_LINK, status.orderLink)
                }
            }
        }
    }
}
