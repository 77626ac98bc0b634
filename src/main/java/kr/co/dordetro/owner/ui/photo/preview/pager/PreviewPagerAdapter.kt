/*
 * Builds a pager with exactly four pages. Each page is a SampleFragment created from its position,
 * so positions run from 0 to 3.
 */
package kr.co.dordetro.owner.ui.photo.preview.pager

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import kr.co.dordetro.owner.ui.photo.preview.SampleFragment

class PreviewPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): SampleFragment {
        return SampleFragment.newInstance(position)
    }

    override fun getCount(): Int {
        return 4
    }
}
