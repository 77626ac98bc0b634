/*
 * Gives a view pager one TutorialFragment per layout id, in list order. The ids are copied at
 * construction, so later changes to the caller's list do not alter the pages.
 */
package kr.co.dordetro.owner.ui.tutorial

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TutorialPagerAdapter(fm: FragmentManager, resourceList: ArrayList<Int>) : FragmentPagerAdapter(fm) {
    private val resourceIds = ArrayList<Int>()

    init {
        resourceIds.addAll(resourceList)
    }

    override fun getCount(): Int {
        return resourceIds.size
    }

    override fun getItem(position: Int): Fragment {
        return TutorialFragment.newInstance(resourceIds[position])
    }
}
