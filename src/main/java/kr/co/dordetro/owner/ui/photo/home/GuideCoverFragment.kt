/*
 * Displays one guide cover picked by its pager position and, for the first covers, opens a web
 * page when tapped. newInstance puts the position in the arguments bundle, position reads it back
 * lazily on first use, and setupView uses it to index both the drawable array and the link array.
 * setupView runs from onViewCreated because the synthetic iv_guide_cover reference resolves
 * against the inflated layout.
 */
package kr.co.dordetro.owner.ui.photo.home

import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.fragment_guide_cover.*
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ui.common.ui.BaseFragment

class GuideCoverFragment : BaseFragment() {

    companion object {
        private const val KEY_GUIDE_POSITION = "key_guide_position"

        /**
         * Passing the position through arguments rather than a constructor lets the framework
         * recreate the fragment with the same page.
         */
        fun newInstance(position: Int): GuideCoverFragment =
                GuideCoverFragment()
                    .also {
                        val bundle = Bundle()
                        bundle.putInt(KEY_GUIDE_POSITION, position)

                        it.arguments = bundle
                    }
    }

    /**
     * Falls back to 0 when arguments are null, so a fragment built without newInstance shows the
     * first cover.
     */
    private val position by lazy {
        arguments?.getInt(KEY_GUIDE_POSITION) ?: 0
    }

    /**
     * Five drawables, matching the pager count of five; a position of 5 or more would throw here.
     */
    private val coverImageIds = arrayOf(R.drawable.main_001, R.drawable.main_002, R.drawable.main_003, R.drawable.main_004,
            R.drawable.main_005)

    private val guidePostUrls = arrayOf<String>("http://pf.kakao.com/_sampleGuide/1001", "https://pf.kakao.com/_sampleGuide/1002",
            "http://pf.kakao.com/_sampleGuide/1003")

    private fun setupView() {
        Glide.with(this)
                .load(coverImageIds[position])
                .centerCrop()
                .dontAnimate()
                .into(iv_guide_cover)

        iv_guide_cover.setOnClickListener {
            // Only the first covers link to a guide post
            if (position < 3) {
                // guidePostUrls holds three entries, so the guard above also keeps this index in
                // range; covers 3 and 4 open nothing.
                Intent(ACTION_VIEW)
                        .also {
                            it.data = Uri.parse(guidePostUrls[position])
                        }
                        .also { intent ->
                            startActivity(intent)
                        }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_guide_cover, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
