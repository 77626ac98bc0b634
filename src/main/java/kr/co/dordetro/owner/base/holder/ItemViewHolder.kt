/*
 * Fixes the ModelViewHolder view model type to AdapterModel, so subclasses choose only the item
 * type they bind.
 */
package kr.co.dordetro.owner.base.holder

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import kr.co.dordetro.owner.base.viewmodel.AdapterModel

abstract class ItemViewHolder<ITEM>(
    @LayoutRes layoutRes: Int,
    parent: ViewGroup,
    viewModel: AdapterModel
) : ModelViewHolder<AdapterModel, ITEM>(layoutRes, parent, viewModel)
