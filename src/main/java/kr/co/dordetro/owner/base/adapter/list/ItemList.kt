package kr.co.dordetro.owner.base.adapter.list

import kr.co.dordetro.owner.common.base.type.ViewHolderInfo
import kr.co.dordetro.owner.common.base.type.ViewHolderType

/**
 * Item list for Adapter.
 *
 *   ***************************
 *  *        HEADER_ITEM        *
 *   ***************************
 *  *      ITEM at index 0      *
 *  *      ITEM at index 1      *
 *  *      ITEM at index 2      *
 *  *          ......           *
 *  *         ......            *
 *  *          ......           *
 *  *     ITEM at index N-2     *
 *  *     ITEM at index N-1     *
 *   ***************************
 *  *        FOOTER_ITEM        *
 *   ***************************
 *
 * - if(index < 0) // out of bound
 * - if(isValidPosition(index)) // item index
 * - if(isHeaderPosition(index)) // header index
 * - if(isFooterPosition(index)) // footer index
 * - if(resolvePosition(index) > -1) // valid data index
 */
class ItemList {

    /**
     * Negative section values that cannot collide with ordinary sections. add() routes them to the
     * header or footer slot.
     */
    companion object {
        const val TYPE_HEADER = -1000
        const val TYPE_FOOTER = -2000
    }

    /**
     * The header and footer pairs persist across clear(); only their visibility flags are reset.
     */
    private var headerItem: Pair<Any?, ViewHolderInfo> = null to ViewHolderInfo(TYPE_HEADER)
    private var footerItem: Pair<Any?, ViewHolderInfo> = null to ViewHolderInfo(TYPE_FOOTER)

    val items: MutableList<Pair<Any?, ViewHolderType>> = ArrayList()

    /**
     * Example: header and footer shown with 3 items gives count 5. The header is at 0, the items
     * are at 1..3 and the footer is at 4.
     */
    val count: Int get() = dataCount + (if (hasHeader) 1 else 0) + (if (hasFooter) 1 else 0)

    val dataCount: Int get() = items.size

    private val headerIndex: Int? get() = if (!hasHeader) null else 0

    /**
     * Always the last adapter position, so it moves as items are added.
     */
    private val footerIndex: Int? get() = if (!hasFooter) null else count - 1

    private val hasHeader: Boolean get() = headerItem.second.isShowHolder

    private val hasFooter: Boolean get() = footerItem.second.isShowHolder

    fun clear() {
        // Hides the header and footer without dropping their data; a later add() with TYPE_HEADER
        // or TYPE_FOOTER replaces them.
        headerItem.second.isShowHolder = false
        footerItem.second.isShowHolder = false
        items.clear()
    }

    fun add(
        item: Any?,
        viewType: Int,
        partnerViewType: Int,
        isSection: Boolean,
        isShowHolder: Boolean
    ): Int? {

        // build a data item
        val data = item to ViewHolderInfo(viewType, partnerViewType, isSection, isShowHolder)

        // add data
        when (viewType) {
            // Replaces any previous header. No item is added to items.
            TYPE_HEADER -> headerItem = data
            TYPE_FOOTER -> footerItem = data
            else -> items.add(data)
        }

        // return indexOf
        return indexOf(data)
    }

    /**
     * Pair equality is structural, so the first equal pair wins. A pair equal to the header or
     * footer resolves to their slot, and null comes back when that slot is hidden.
     */
    fun indexOf(data: Pair<Any?, ViewHolderType>): Int? {
        return when (data) {
            headerItem -> headerIndex
            footerItem -> footerIndex
            else -> toAdapterPosition(items.indexOf(data))
        }
    }

    fun resolvePosition(index: Int): Int? {
        val dataIndex = toDataPosition(index)
        // Rejects both the header (dataIndex -1) and the footer (dataIndex == items.size).
        // Example: header shown, 3 items, index 4 gives 3, so null.
        return if (dataIndex > -1 && dataIndex < items.size) {
            dataIndex
        } else {
            null
        }
    }

    /**
     * Converts data position to adapter position.
     *
     * - HasHeader: adapterPos = dataPos + 1
     * - NoHeader: adapterPos == dataPos
     */
    fun toAdapterPosition(position: Int): Int {
        return position + if (hasHeader) 1 else 0
    }

    /**
     * Converts adapter position to data position.
     *
     * - HasHeader: dataPos = adapterPos - 1
     * - NoHeader: dataPos == adapterPos
     *
     * @param position any int value, Negative means out of data bound
     */
    fun toDataPosition(position: Int): Int {
        return position - if (hasHeader) 1 else 0
    }

    fun getItem(index: Int): Pair<Any?, ViewHolderType>? {
        return if (isHeaderPosition(index)) {
            headerItem
        } else if (isFooterPosition(index)) {
            footerItem
        } else {
            // Resolve again after checking [Header] and [Footer] position
            resolvePosition(index)?.let { items[it] }
        }
    }

    fun isValidPosition(index: Int): Boolean {
        // Covers header and footer positions too, not just data rows.
        return index > -1 && index < count
    }

    fun isFooterPosition(index: Int): Boolean {
        return hasFooter && index == count - 1
    }

    fun isHeaderPosition(index: Int): Boolean {
        return hasHeader && index == 0
    }
}
