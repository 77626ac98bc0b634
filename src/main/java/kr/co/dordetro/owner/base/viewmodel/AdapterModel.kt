/*
 * Contract between BaseAdapter2 and its data: the model stores typed items, answers count,
 * view-type and binding queries, and receives the callbacks that the adapter turns into change
 * notifications.
 */
package kr.co.dordetro.owner.base.viewmodel

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

interface AdapterModel {

    var dataSetChangedListener: (() -> Unit)

    fun setItemChangedListener(listener: (Int) -> Unit)

    /**
     * 1st arg : start index
     * 2nd arg : count
     */
    var rangeInsertedListener: (Int, Int) -> Unit

    fun setRangeRemovedListener(listener: ((Int, Int) -> Unit))

    var itemClickListener: (Int) -> Unit

    fun getItemViewType(index: Int): Int

    fun getItem(index: Int): Any?

    fun clear()

    /**
     * Returns null when the position should not be notified, and the adapter then skips it.
     */
    fun getItemIndex(index: Int): Int?

    fun addItem(item: Any?, viewType: Int): Int?

    fun addItems(tuples: List<Any>?)

    fun bindViewHolder(holder: RecyclerView.ViewHolder?, index: Int)

    fun addItemsOfType(tuples: List<Any>?, viewType: Int)

    fun getSize(): Int

    fun getContext(): Context?
}
