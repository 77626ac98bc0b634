package kr.co.dordetro.owner.ui.order.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import kr.co.dordetro.owner.R

/**
 * One-time guide to a new feature, shown by MainActivity on its first start. Either close button
 * dismisses it.
 */
class NewFeatureGuideDialog(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_new_feature_guide)
        findViewById<View>(R.id.btn_close_new_feature_guide).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_close_x_new_feature_guide).setOnClickListener { dismiss() }
    }
}
