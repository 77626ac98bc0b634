/*
 * Binds a waiting order (view type 0) to the shared order-info layout: submit time, the pending
 * countdown and its deadline animation, order-type icon, address, menu, an optional comment and a
 * payment line. The click listener is wired once in init and looks the item up by adapter position
 * when tapped, so it follows whatever the row currently shows. The countdown in
 * OrderListViewModelImpl lowers pendingSeconds each second and reports the row as changed. Each
 * toggled view is set in both cases because holders are recycled between orders.
 */
package kr.co.dordetro.owner.ui.orderlist.holder

import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ViewIds
import kr.co.dordetro.owner.base.holder.ModelViewHolder
import kr.co.dordetro.owner.packet.data.OrderListInfoData
import kr.co.dordetro.owner.ui.orderlist.viewmodel.OrderListViewModel

class LiveOrderHolder(
    parent: ViewGroup,
    viewModel: OrderListViewModel
) : ModelViewHolder<OrderListViewModel, OrderListInfoData>(R.layout.item_order_info, parent, viewModel) {

    init {
        containerView.findViewById<ConstraintLayout>(ViewIds.cl_order_list_item)?.run{
            isClickable = true
            setOnClickListener {
                // Nothing happens when detailClickListener is null; the as? cast hands the
                // listener null when the item at that position is not an OrderListInfoData.
                viewModel.detailClickListener?.onOrderClick(viewModel.getItem(this@LiveOrderHolder.adapterPosition) as? OrderListInfoData)
            }
        }
    }

    override fun bindItem(data: OrderListInfoData?) {
        // Returning early on null leaves whatever an earlier bind put into the recycled views.
        if (data == null) return


        containerView.findViewById<TextView>(ViewIds.tv_order_time).run {
            text = data.getSubmitTime()
        }


        // The deadline animation is visible only for 1 to 59 pending seconds; playAnimation() runs
        // in that range, cancelAnimation() otherwise.
        data.pendingSeconds.let {
            (it in 1..59).let { isSoon ->
                containerView.findViewById<LottieAnimationView>(ViewIds.lav_soon_deadline).run {
                    visibility = if(isSoon) View.VISIBLE else View.GONE

                    if(isSoon)
                        playAnimation()
                    else
                        cancelAnimation()

                }
            }
        }

        containerView.findViewById<TextView>(ViewIds.tv_order_time_remaining).run {
            // Uses the no-argument getRemainingTimeText, unlike OrderInfoHolder, and changes each
            // time the countdown refreshes this row.
            text = data.getRemainingTimeText()
        }


        // Visibility is reset first because a recycled row may have hidden the icon; a pickup code
        // shows the takeout chip, otherwise own-delivery orders show the delivery icon and the
        // rest clear the bitmap and hide it.
        containerView.findViewById<ImageView>(ViewIds.iv_order_type).run {

            visibility = View.VISIBLE

            data.pickupCode.let {
                when {
                    it.isNullOrEmpty() -> {
                        if(data.isOwnDelivery) {
                            setImageResource(R.drawable.ic_ygyexpress)
                        }else {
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
            containerView.findViewById<TextView>(ViewIds.tv_order_comment_dot).visibility = if (hasComment) View.VISIBLE else View.GONE
            // Text is only assigned when a comment exists; without one the view is hidden but
            // keeps its previous text.
            containerView.findViewById<TextView>(ViewIds.tv_order_comment).run {
                visibility = if (hasComment) View.VISIBLE else View.GONE
                if (hasComment) text = data.comment
            }
        }

        containerView.findViewById<TextView>(ViewIds.tv_order_pay_and_restaurant_info).run {

            // With no context the line falls back to an empty string; the formatted resource takes
            // payment method, price and restaurant name, with an empty name when restaurantInfo or
            // its name is null.
            val paymentInfo = this@LiveOrderHolder.context?.getString(
                R.string.label_order_pay_and_restaurant_info,
                data.paymentMethod,
                data.price,
                data.restaurantInfo?.name ?:""
            ) ?: ""

            // The flags overload of fromHtml exists from API 24 (N); older devices use the
            // single-argument form, and FROM_HTML_MODE_LEGACY keeps both paths parsing alike.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text = Html.fromHtml(paymentInfo, Html.FROM_HTML_MODE_LEGACY)
            } else {
                text = Html.fromHtml(paymentInfo)
            }

        }

    }

    /**
     * Receives the tapped waiting order, or null when the tapped item is not an OrderListInfoData.
     */
    interface OnDetailClickListener {
        fun onOrderClick(data: OrderListInfoData?)
    }

}
