/*
 * Inflates a layout as a RecyclerView holder tied to an AdapterModel and routes untyped items into
 * typed subclass binding. bind() makes the row visible, hands the item to bindItem, and hides the
 * row if binding throws.
 */
package kr.co.dordetro.owner.base.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import kr.co.dordetro.owner.base.viewmodel.AdapterModel

/**
 * Inflation uses the view model's context, or the parent's context when that is null.
 */
abstract class ModelViewHolder<VIEW_MODEL : AdapterModel, ITEM>(
    @LayoutRes layoutRes: Int,
    parent: ViewGroup?,
    val viewModel: VIEW_MODEL
) : ContainerViewHolder(LayoutInflater.from(viewModel.getContext() ?: parent!!.context).inflate(layoutRes, parent, false)) {

    protected val context: Context?
        get() = viewModel.getContext()

    fun bind(item: Any?) {
        try {
            // Shown again, since a holder hidden by a failed bind may be recycled for a valid item.
            containerView.visibility = View.VISIBLE
            bindItem(item as? ITEM)
        } catch (e: Exception) {
            containerView.visibility = View.GONE
        }
    }

    abstract fun bindItem(item: ITEM?)
}
