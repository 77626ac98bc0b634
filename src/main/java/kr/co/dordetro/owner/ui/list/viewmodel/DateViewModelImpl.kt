/*
 * Date-formatting adapter model: formatDate parses the string with the dateFormat pattern and
 * formats the result again with a pattern using 년, 월 and 일. It returns an empty string for null
 * input, and logs the message and returns an empty string when parsing throws.
 */
package kr.co.dordetro.owner.ui.list.viewmodel

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Locale
import kr.co.dordetro.owner.base.viewmodel.DefaultAdapterModel
import kr.co.dordetro.owner.util.Logger

class DateViewModelImpl (context: Context) : DefaultAdapterModel(context), DateViewModel {
    /** Format of received date */
    val dateFormat = SimpleDateFormat("yyyymmdd", Locale.getDefault())

    override fun formatDate(date: String?): String = date?.let {
        try {
            dateFormat.parse(it).let {
                SimpleDateFormat("yyyy년 mm월 dd일", Locale.getDefault()).format(it)
            }
        } catch (e: Exception) {
            Logger.log(e.message)
            ""
        }
    } ?: ""
}
