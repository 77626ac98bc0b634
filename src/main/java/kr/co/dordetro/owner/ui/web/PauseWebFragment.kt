/*
 * Shows the operating-pause page under the API base url in a BaseWebFragment. The option is passed
 * under the key the base class reads, with true as its second constructor argument, and the screen
 * is reported to tracking each time the fragment starts.
 */
package kr.co.dordetro.owner.ui.web

import android.os.Bundle
import kr.co.dordetro.owner.network.api.ApiClient
import kr.co.dordetro.owner.tracking.sendScreen
import kr.co.dordetro.owner.util.ui.webview.BaseWebOption

class PauseWebFragment : BaseWebFragment() {

    override fun onStart() {
        super.onStart()

        sendScreen("O1/OperatingPause")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = PauseWebFragment().apply {
            arguments = Bundle().apply {
                putParcelable(
                    BaseWebOption::class.java.simpleName,
                    BaseWebOption(
                        "${ApiClient.baseUrl}/owner/app/pause/",
                        true
                    )
                )
            }
        }
    }
}
