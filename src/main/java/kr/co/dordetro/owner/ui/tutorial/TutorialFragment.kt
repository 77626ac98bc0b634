/*
 * Inflates a whole layout whose resource id arrives as a fragment argument. The id is written to
 * the saved state so the same layout returns after the fragment is recreated.
 */
package kr.co.dordetro.owner.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kr.co.dordetro.owner.ui.common.ui.BaseFragment

class TutorialFragment : BaseFragment() {
    private var resourceId = 0

    companion object Companion {
        private val resourceIdKey = "key_resourceid"
        fun newInstance(resourceId: Int): TutorialFragment {
            val fragment = TutorialFragment()
            val args = Bundle()
            args.putInt(resourceIdKey, resourceId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (savedInstanceState != null) {
            // After recreation the saved id takes precedence over the arguments. Both paths fall
            // back to 0, so newInstance must be given a real layout id.
            resourceId = savedInstanceState.getInt(resourceIdKey, resourceId)
        } else {
            resourceId = arguments?.getInt(resourceIdKey, 0) ?: 0
        }
        return inflater.inflate(resourceId, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(resourceIdKey, resourceId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
