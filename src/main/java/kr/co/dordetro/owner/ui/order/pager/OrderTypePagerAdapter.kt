/*
 * Supplies two order list pages, for waiting and completed receptions, and fills in each tab's
 * title view. The page position is passed as the "type" argument of each OrderListFragment and
 * also picks the tab title.
 */
package kr.co.dordetro.owner.ui.order.pager

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ui.order2.OrderListFragment

class OrderTypePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getCount() = 2

    /**
     * Any position other than 0 or 1 falls back to the waiting title.
     */
    private fun getTabTitle(context: Context, position: Int): CharSequence {
        return when (position) {
            0 -> context.getString(R.string.waiting_reception_type)
            1 -> context.getString(R.string.complete_reception_type)
            else -> context.getString(R.string.waiting_reception_type)
        }
    }

    /**
     * FragmentPagerAdapter calls this only when a page has no fragment yet, and each call builds a
     * new one.
     */
    override fun getItem(position: Int): Fragment {
        return OrderListFragment().apply {
            arguments = Bundle().apply {
                putInt("type", position)
            }
        }
    }

    fun bindTabView(tabView: View, position: Int): View {
        val tvTitle = tabView.findViewById<TextView>(R.id.tv_tab_order_type)
        val context = tabView.context
        tvTitle.text = getTabTitle(context, position)
        return tabView
    }

}
