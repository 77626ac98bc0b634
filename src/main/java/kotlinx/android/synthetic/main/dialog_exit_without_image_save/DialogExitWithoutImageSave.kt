/*
 * Dialog extension properties; each read searches the dialog's window, so they work only after its
 * content is set.
 */
package kotlinx.android.synthetic.main.dialog_exit_without_image_save

import android.app.Dialog
import android.widget.TextView
import kr.co.dordetro.owner.R

// Views of layout dialog_exit_without_image_save (ExitConfirmDialog).
val Dialog.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
val Dialog.tv_ok: TextView get() = findViewById(R.id.tv_ok)
