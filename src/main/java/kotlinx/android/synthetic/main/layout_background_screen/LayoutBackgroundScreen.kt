package kotlinx.android.synthetic.main.layout_background_screen

import android.widget.ImageView
import androidx.fragment.app.Fragment
import kr.co.dordetro.owner.R

// Views of layout layout_background_screen (SampleFragment page 2).
val Fragment.iv_sample_background_screen: ImageView get() = requireView().findViewById(R.id.iv_sample_background_screen)
