package kotlinx.android.synthetic.main.layout_representative_screen

import android.widget.ImageView
import androidx.fragment.app.Fragment
import kr.co.dordetro.owner.R

// Views of layout layout_representative_screen (SampleFragment page 3).
val Fragment.iv_sample_representative_screen: ImageView get() = requireView().findViewById(R.id.iv_sample_representative_screen)
