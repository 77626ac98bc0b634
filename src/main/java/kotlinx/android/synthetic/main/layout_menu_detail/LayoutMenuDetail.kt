package kotlinx.android.synthetic.main.layout_menu_detail

import android.widget.ImageView
import androidx.fragment.app.Fragment
import kr.co.dordetro.owner.R

// Views of layout layout_menu_detail (SampleFragment page 0).
val Fragment.iv_sample_menu_detail: ImageView get() = requireView().findViewById(R.id.iv_sample_menu_detail)
