/*
 * Review row of the restaurant list: clicks go to the shared AdapterModel with the row position.
 * Binding shows either a review summary block or a no-review label, depending on the review count
 * of a RestaurantInfo.
 */
package kr.co.dordetro.owner.ui.list.holder

import android.text.Html
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ViewIds
import kr.co.dordetro.owner.base.holder.ModelViewHolder
import kr.co.dordetro.owner.base.viewmodel.AdapterModel
import kr.co.dordetro.owner.packet.data.RestaurantInfo

class ReviewViewHolder(group: ViewGroup, viewModel: AdapterModel)
    : ModelViewHolder<AdapterModel, RestaurantInfo>(R.layout.list_restaurants_for_review, group, viewModel) {

    init {
        itemView.setOnClickListener {
            viewModel.itemClickListener(adapterPosition)
        }
    }

    override fun bindItem(info: RestaurantInfo?) {
        itemView.findViewById<TextView>(ViewIds.tv_name).text = info?.name

        // A null info or a null count is treated as 0 and takes the no-review branch; a count of 3
        // shows the summary block.
        if ((info?.reviewCount ?: 0) > 0) {
            itemView.findViewById<LinearLayout>(ViewIds.ll_review_info).visibility = VISIBLE
            itemView.findViewById<TextView>(ViewIds.tv_no_review).visibility = GONE
            // The review_info resource is filled with a label and a value, then parsed as HTML so
            // that markup in the resource is styled; with a null context an empty string is
            // parsed.
            itemView.findViewById<TextView>(ViewIds.tv_review_avg).text = Html.fromHtml(context?.getString(R.string.review_info, "별점", info?.reviewAvgString)
                    ?: "")
            itemView.findViewById<TextView>(ViewIds.tv_review_count).text = Html.fromHtml(context?.getString(R.string.review_info, "리뷰", (info?.reviewCount).toString())
                    ?: "")
            itemView.findViewById<TextView>(ViewIds.tv_reply_count).text = Html.fromHtml(context?.getString(R.string.review_info, "댓글", (info?.ownerReplyCount).toString())
                    ?: "")
            itemView.findViewById<TextView>(ViewIds.tv_recent_review_count).text = Html.fromHtml(context?.getString(R.string.review_info_recent_review_count, (info?.recentReviewCount).toString())
                    ?: "")
        } else {
            itemView.findViewById<LinearLayout>(ViewIds.ll_review_info).visibility = GONE
            itemView.findViewById<TextView>(ViewIds.tv_no_review).visibility = VISIBLE
        }
    }
}
