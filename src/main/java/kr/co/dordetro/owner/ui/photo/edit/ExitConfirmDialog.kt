/*
 * Asks for confirmation in a dialog with the common dialog theme, stretched to the screen's width
 * and sized to its content's height; the caller's callback decides what confirming does.
 */
package kr.co.dordetro.owner.ui.photo.edit

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout

import kotlinx.android.synthetic.main.dialog_exit_without_image_save.*

import kr.co.dordetro.owner.R

/**
 * OK dismisses and runs the given callback; cancel only dismisses.
 */
class ExitConfirmDialog(context: Context, val finishActivity: () -> Unit) : Dialog(context, R.style.Theme_DialogCommonSkin) {

    private fun bindButtons() {
        tv_cancel.setOnClickListener { dismiss() }
        tv_ok.setOnClickListener {
            dismiss()
            finishActivity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_exit_without_image_save)
        window?.attributes?.width = LinearLayout.LayoutParams.MATCH_PARENT
        window?.attributes?.height = LinearLayout.LayoutParams.WRAP_CONTENT
        // The buttons come from the layout, so they can be bound only after setContentView.
        bindButtons()
    }
}
