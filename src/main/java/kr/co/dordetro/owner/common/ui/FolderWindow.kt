/*
 * Builds a PopupWindow from layout_folder_window whose RecyclerView shows the caller's adapter as
 * one vertical column, full width and as tall as its content. This class handles no item clicks;
 * the adapter stays owned by the caller. When dimBehind is set, the dimming is applied only after
 * the window is shown.
 */
package kr.co.dordetro.owner.common.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kr.co.dordetro.owner.R

/**
 * Drop-down list of photo folders shown under the folder header. A tap outside closes it. With
 * dimBehind the screen behind it is dimmed, for screens without their own dimming view.
 */
class FolderWindow(
        context: Context,
        adapter: RecyclerView.Adapter<*>,
        private val dimBehind: Boolean = false
) : PopupWindow(context) {

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_folder_window, null)
        contentView.findViewById<RecyclerView>(R.id.rv_photo_folders).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A non-null background is what lets PopupWindow close on an outside touch; transparent
        // keeps the list's own look.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Focusable, so the window takes key events and back closes it.
        isFocusable = true
        isOutsideTouchable = true
    }

    override fun showAsDropDown(anchor: View) {
        super.showAsDropDown(anchor)
        if (dimBehind) {
            // The dim flag must go on the window that holds the popup, so the root view's window
            // params are changed and pushed back through updateViewLayout.
            val root = contentView.rootView
            // If the root carries no WindowManager params, the dimming step is skipped and the
            // popup stays shown.
            val params = root.layoutParams as? WindowManager.LayoutParams ?: return
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            params.dimAmount = 0.5f
            (contentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).updateViewLayout(root, params)
        }
    }
}
