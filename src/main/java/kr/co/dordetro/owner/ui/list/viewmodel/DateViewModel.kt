package kr.co.dordetro.owner.ui.list.viewmodel

import kr.co.dordetro.owner.base.viewmodel.AdapterModel

/**
 * Adapter model that can also turn a received date string into display text.
 */
interface DateViewModel : AdapterModel {
    fun formatDate(date: String?): String
}
