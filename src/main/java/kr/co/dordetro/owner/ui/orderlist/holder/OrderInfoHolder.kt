/*
 * Binds a processed order (completed, failed or delayed, view type 1) to the same layout as
 * LiveOrderHolder, but shows the remaining time as a coloured dot and text instead of a deadline
 * animation. Taps go to orderClickListener rather than detailClickListener, with the item looked
 * up by adapter position at click time. The countdown in OrderListViewModelImpl lowers
 * remainingDeliverySeconds for orders that are not own delivery and reports those rows as changed,
 * so the text here is refreshed each second. Every toggled view is set in both branches because
 * holders are recycled.
 */
package kr.co.dordetro.owner.ui.orderlist.holder

import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ViewIds
import kr.co.dordetro.owner.base.holder.ModelViewHolder
import kr.co.dordetro.owner.packet.data.OrderListInfoData
import kr.co.dordetro.owner.ui.orderlist.viewmodel.OrderListViewModel

class OrderInfoHolder(
        parent: ViewGroup,
        viewModel: OrderListViewModel
) : ModelViewHolder<OrderListViewModel, OrderListInfoData>(R.layout.item_order_info, parent, viewModel) {

    init {
        containerView.findViewById<ConstraintLayout>(ViewIds.cl_order_list_item)?.run{
            isClickable = true
            setOnClickListener {
                // A null orderClickListener makes the tap do nothing; a non-order item at that
                // position reaches the listener as null.
                viewModel.orderClickListener?.onOrderClick(viewModel.getItem(this@OrderInfoHolder.adapterPosition) as? OrderListInfoData)
            }
        }
    }

    override fun bindItem(data: OrderListInfoData?) {
        // Null data returns before any view is touched, so a recycled row keeps its previous
        // content.
        if (data == null) return

        containerView.findViewById<TextView>(ViewIds.tv_order_time).run {
            text = data.getSubmitTime()
        }

        // Unlike LiveOrderHolder this passes isOwnDelivery to getRemainingTimeText; an empty
        // result hides both the dot and the text.
        data.getRemainingTimeText(data.isOwnDelivery).let {
            val state = data.status

            // Status is compared by exact string, so for example status "completed" with pickup
            // code "A1" hides the time even when the text is non-empty, while "completed" without
            // a pickup code shows it.
            if (it.isEmpty() || (state == "completed" && !data.pickupCode.isNullOrEmpty())) { // 포장 주문의 경우 주문 완료와 동시에 남은 시간 노출 안함
                containerView.findViewById<ImageView>(ViewIds.iv_order_time_remaining_dot).visibility = View.GONE
                containerView.findViewById<TextView>(ViewIds.tv_order_time_remaining).visibility = View.GONE
            }else {
                containerView.findViewById<ImageView>(ViewIds.iv_order_time_remaining_dot).run {
                    visibility = View.VISIBLE

                    // Completed and delayed get the green oval; failed and any other status get
                    // the default oval.
                    setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            when (state) {
                                "completed", "delayed" -> R.drawable.ic_oval_green
                                else -> R.drawable.oval
                            }
                        )
                    )
                }

                containerView.findViewById<TextView>(ViewIds.tv_order_time_remaining).run {
                    text = it

                    visibility = View.VISIBLE

                    // Text colour follows the same split as the dot: color_67b710 for completed
                    // and delayed, color_999999 otherwise.
                    setTextColor(
                        ContextCompat.getColor(
                            context,
                            when (state) {
                                "completed", "delayed" -> R.color.color_67b710
                                else -> R.color.color_999999
                            }
                        )
                    )
                }
            }
        }


        // Same icon rule as LiveOrderHolder: visibility is reset before choosing the takeout chip,
        // the delivery icon or a cleared, hidden image.
        containerView.findViewById<ImageView>(ViewIds.iv_order_type).run {

            visibility = View.VISIBLE

            data.pickupCode.let {
                when {
                    it.isNullOrEmpty() -> {
                        if (data.isOwnDelivery) {
                            setImageResource(R.drawable.ic_ygyexpress)
                        } else {
                            setImageBitmap(null)
                            visibility = View.GONE
                        }
                    }
                    else -> setImageResource(R.drawable.ic_chip_takeout)
                }
            }
        }


        containerView.findViewById<TextView>(ViewIds.tv_order_address).run {
            text = data.getAddressOrOrderInfo()
        }


        containerView.findViewById<TextView>(ViewIds.tv_order_menus).run {
            text = data.orderItems
        }


        (!data.comment.isNullOrEmpty()).let { hasComment ->
            containerView.findViewById<TextView>(ViewIds.tv_order_comment_dot).visibility = if(hasComment) View.VISIBLE else View.GONE
            // The comment text is only set when present; a hidden view keeps stale text from an
            // earlier bind.
            containerView.findViewById<TextView>(ViewIds.tv_order_comment).run {
                visibility = if(hasComment) View.VISIBLE else View.GONE
                if(hasComment) text = data.comment
            }
        }

        containerView.findViewById<TextView>(ViewIds.tv_order_pay_and_restaurant_info).run {

            // Falls back to an empty string without a context; the restaurant name becomes empty
            // when restaurantInfo or its name is null.
            val paymentInfo = this@OrderInfoHolder.context?.getString(
                R.string.label_order_pay_and_restaurant_info,
                data.paymentMethod,
                data.price,
                data.restaurantInfo?.name ?:""
            ) ?: ""

            // Html.fromHtml with flags needs API 24; the legacy mode matches what the
            // single-argument call does on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text = Html.fromHtml(paymentInfo, Html.FROM_HTML_MODE_LEGACY)
            } else {
                text = Html.fromHtml(paymentInfo)
            }

        }
    }

    /**
     * Receives the tapped processed order, or null when the item is not an OrderListInfoData.
     */
    interface OnOrderClickListener {
        fun onOrderClick(data: OrderListInfoData?)
    }

}
