/*
 * Feeds the guide pager a fresh GuideCoverFragment for each of five positions, with the page index
 * as the fragment's only argument.
 */
package kr.co.dordetro.owner.ui.photo.home.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import kr.co.dordetro.owner.ui.photo.home.GuideCoverFragment

class PhotoGuidePagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): GuideCoverFragment =
            GuideCoverFragment.newInstance(position)

    override fun getCount(): Int =
            5
}
