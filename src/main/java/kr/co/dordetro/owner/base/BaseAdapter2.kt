/*
 * Binds a RecyclerView to an AdapterModel. The model supplies the item count, the view types and
 * the binding, and the adapter only creates holders, choosing a section, footer or item kind from
 * the view type. The init block gives the model callbacks that turn its change events into
 * RecyclerView notifications, so the model must be handed to its adapter before it reports any
 * changes.
 */
package kr.co.dordetro.owner.base

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kr.co.dordetro.owner.base.holder.ItemViewHolder

abstract class BaseAdapter2<VIEW_MODEL : kr.co.dordetro.owner.base.viewmodel.AdapterModel>(
        val viewModel: VIEW_MODEL
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Runs at construction, before any subclass init. In DefaultAdapterModel each setter replaces
     * the previous callback, so a second adapter built on the same model would take these
     * callbacks over.
     */
    init {
        viewModel.dataSetChangedListener = { notifyDataSetChanged() }

        viewModel.setItemChangedListener {
            // getItemIndex returns null for a position it rejects, and then no notification is
            // sent.
            viewModel.getItemIndex(it)?.let {
                notifyItemChanged(it)
            }
        }

        viewModel.rangeInsertedListener = { startIndex: Int, size: Int ->
            viewModel.getItemIndex(startIndex)?.let {
                notifyItemRangeInserted(it, size)
            }
        }

        viewModel.setRangeRemovedListener { startIndex: Int, size: Int ->
            viewModel.getItemIndex(startIndex)?.let {
                notifyItemRangeRemoved(it, size)
            }
        }
    }

    abstract fun createItemHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    open fun createSectionHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Placeholder holder whose bind does nothing; override this to show real section content.
        return object : ItemViewHolder<Any?>(0, parent, viewModel) {
            override fun bindItem(item: Any?) {

            }
        }
    }

    open fun createFooterHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return object : ItemViewHolder<Any?>(0, parent, viewModel) {
            override fun bindItem(item: Any?) {

            }
        }
    }

    override fun getItemCount(): Int {
        return viewModel.getSize()
    }

    override fun getItemViewType(position: Int): Int {
        return viewModel.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        viewModel.bindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // -2000: section holder, -1000: footer holder, anything else: item holder
        when (viewType) {
            -2000 -> {
                viewHolder = createSectionHolder(parent, viewType)
            }
            -1000 -> {
                viewHolder = createFooterHolder(parent, viewType)
            }
            else -> {
                // Also reached for -1, which DefaultAdapterModel reports when no item is stored at
                // a position.
                viewHolder = createItemHolder(parent, viewType)
            }

        }
        return viewHolder
    }
}
