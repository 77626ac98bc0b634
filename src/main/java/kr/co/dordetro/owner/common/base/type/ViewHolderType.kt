package kr.co.dordetro.owner.common.base.type

/**
 * Sealed base exposing viewType, which ViewHolderInfo overrides as a constructor property.
 */
sealed class ViewHolderType(open val viewType: Int)
