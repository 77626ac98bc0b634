package kotlinx.android.synthetic.main.fragment_guide_cover

import android.widget.ImageView
import androidx.fragment.app.Fragment
import kr.co.dordetro.owner.R

// Views of layout fragment_guide_cover (GuideCoverFragment).
val Fragment.iv_guide_cover: ImageView get() = requireView().findViewById(R.id.iv_guide_cover)
