package kr.co.dordetro.owner.ui.order

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.util.PreferenceUtil

/**
 * Shown once on the first open of the registration screen: explains the permissions the app uses
 * and asks for them when confirmed. It cannot be cancelled; once the answer comes back it stores
 * that it was shown, closes and tells the host, which lets its screen use what was granted.
 */
class PermissionDialog : DialogFragment() {

    interface PermissionListener {
        fun goBackInFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_permission, container, false)
        view.findViewById<View>(R.id.tv_ok).setOnClickListener {
            @Suppress("DEPRECATION")
            requestPermissions(permissions(), REQUEST_PERMISSIONS)
        }
        return view
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSIONS) {
            context?.let { PreferenceUtil.setBoolean(it, "pref_key_was_permission_dialog_shown", true) }
            dismissAllowingStateLoss()
            (activity as? PermissionListener)?.goBackInFragment()
        }
    }

    companion object {
        private const val REQUEST_PERMISSIONS = 100

        /**
         * Phone (to fill in the number being verified), camera and storage (photo helper). From API
         * 26 the line number also needs READ_PHONE_NUMBERS.
         */
        private fun permissions(): Array<String> = ArrayList<String>().apply {
            add(Manifest.permission.READ_PHONE_STATE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) add(Manifest.permission.READ_PHONE_NUMBERS)
            add(Manifest.permission.CAMERA)
            add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }.toTypedArray()
    }
}
