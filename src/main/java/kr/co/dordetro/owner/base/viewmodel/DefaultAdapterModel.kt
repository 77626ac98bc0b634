/*
 * Keeps the list items in an ItemList, each stored with its view-holder info, and serves them to
 * BaseAdapter2. Every add path ends in addItemInSection, so a subclass can override that one
 * method to change how items are stored. The add and clear methods here do not call the change
 * listeners themselves.
 */
package kr.co.dordetro.owner.base.viewmodel

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import kr.co.dordetro.owner.base.adapter.list.ItemList
import kr.co.dordetro.owner.base.holder.ModelViewHolder

@Suppress("UNCHECKED_CAST")
open class DefaultAdapterModel(
        private val context: Context?
) : kr.co.dordetro.owner.common.ActionViewModel(), kr.co.dordetro.owner.base.viewmodel.AdapterModel {
    override fun getContext(): Context? {
        return context
    }

    protected val items: ItemList = ItemList()


    override  var dataSetChangedListener: (() -> Unit)
        get() = _dataSetChangedListener
        set(value) {_dataSetChangedListener = value}

    /**
     * lateinit, so reading dataSetChangedListener before an adapter assigns it throws
     * UninitializedPropertyAccessException. The same holds for the item-changed and range-inserted
     * callbacks.
     */
    private lateinit var _dataSetChangedListener: (() -> Unit)


    open fun getItemChangedListener(): ((Int) -> Unit) {
        return _itemChangedListener
    }

    override fun setItemChangedListener(listener: (Int) -> Unit) {
        _itemChangedListener = listener
    }

    private lateinit var _itemChangedListener: ((Int) -> Unit)

    /**
     * 1st arg : start index
     * 2nd arg : count
     */
    override  lateinit var rangeInsertedListener: ((Int, Int) -> Unit)

    open override  fun setRangeRemovedListener(listener: (Int, Int) -> Unit) {}

    @Suppress("ObjectLiteralToLambda")
    override var itemClickListener: (Int) -> Unit = object : (Int) -> Unit {
        override fun invoke(position: Int) {}
    }

    override fun getItemViewType(position: Int): Int {
        // Gives -1 when there is no item or no info at the position. BaseAdapter2 then creates an
        // item holder, because only -2000 and -1000 are handled specially.
        return items.getItem(position)?.second?.viewType ?: -1
    }

    override fun getSize(): Int {
        return items.count
    }

    /*
    Managing items
     */

    override fun getItem(position: Int): Any? {
        return items.getItem(position)?.first
    }

    override fun clear() {
        items.clear()
    }

    override fun getItemIndex(index: Int): Int? {
        // Passes the index through unchanged when ItemList accepts it as valid, and returns null
        // otherwise.
        return index.takeIf { items.isValidPosition(it) }
    }

    override fun addItem(item: Any?, viewType: Int): Int? {
        return addItem(item, viewType, true)
    }

    open fun addItem(item: Any?, viewType: Int, isShowHolder: Boolean): Int? {
        // -1 as the partner view type, as ViewHolderInfo has by default.
        return addItemInSection(item, viewType, -1, isShowHolder = isShowHolder)
    }

    open fun addItemInSection(item: Any?, viewType: Int, partnerViewType: Int, isSection: Boolean = false, isShowHolder: Boolean): Int? {
        return items.add(item, viewType, partnerViewType, isSection, isShowHolder)
    }

    override fun addItems(tuples: List<Any>?) {
        addItemsOfType(tuples, -1)
    }

    override fun addItemsOfType(tuples: List<Any>?, viewType: Int) {
        addItemsInternal(tuples, viewType, -1, isShowHolder = true)
    }

    open fun addItemsInternal(tuples: List<Any>?, viewType: Int, partnerViewType: Int, isShowHolder: Boolean) {
        // A null list adds nothing. Each element goes through addItemInSection on its own, and the
        // indexes that call returns are discarded.
        tuples?.forEach {
            addItemInSection(it, viewType, partnerViewType, isShowHolder = isShowHolder)
        }
    }

    /*
    Bindings
     */

    override fun bindViewHolder(holder: RecyclerView.ViewHolder?, index: Int) {
        // Null holders and holders other than ModelViewHolder are left unbound. A ModelViewHolder
        // gets the stored item, which may be null.
        when (holder) {
            is ModelViewHolder<*, *> -> holder.bind(getItem(index))
        }
    }
}
