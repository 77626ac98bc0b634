/*
 * Fragment extension properties that go through requireView(), so a read throws before the
 * fragment's view exists or after it is destroyed.
 */
package kotlinx.android.synthetic.main.layout_menu_list

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import kr.co.dordetro.owner.R

// Views of layout layout_menu_list (SampleFragment page 1).
val Fragment.iv_sample_menu_list: ImageView get() = requireView().findViewById(R.id.iv_sample_menu_list)
val Fragment.tv_money: TextView get() = requireView().findViewById(R.id.tv_money)
