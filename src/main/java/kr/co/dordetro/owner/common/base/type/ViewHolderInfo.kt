/*
 * Value type describing how an item's holder is shown, with equality, hashing and text output over
 * all four fields.
 */
package kr.co.dordetro.owner.common.base.type

class ViewHolderInfo(
        override val viewType: Int,
        private val partnerViewType: Int = -1,
        private val isSection: Boolean = false,
        var isShowHolder: Boolean = false
) : ViewHolderType(viewType) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ViewHolderInfo) return false

        if (viewType != other.viewType) return false
        if (partnerViewType != other.partnerViewType) return false
        if (isSection != other.isSection) return false
        if (isShowHolder != other.isShowHolder) return false

        return true
    }

    override fun hashCode(): Int {
        var result = viewType.hashCode()
        result = 31 * result + partnerViewType.hashCode()
        result = 31 * result + (if (isSection) 1 else 0)
        // For viewType 2, partner -1, not a section and shown, the result goes 2, then 61, then
        // 1891, then 58622.
        result = 31 * result + (if (isShowHolder) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ViewHolderInfo(" +
                "viewType=$viewType, " +
                "partnerViewType=$partnerViewType, " +
                "isSection=$isSection, " +
                "isShowHolder=$isShowHolder" +
                ")"
    }
}
