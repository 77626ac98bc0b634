/*
 * Thumbnail strip contract: taps come out as positions on positionSubject, selectItem marks one
 * item active, and currentBitmap decodes that item's image.
 */
package kr.co.dordetro.owner.ui.photo.picker.viewmodel

import android.graphics.Bitmap
import io.reactivex.subjects.BehaviorSubject
import kr.co.dordetro.owner.base.viewmodel.AdapterModel
import kr.co.dordetro.owner.ui.localmedia.LocalMedia

interface PreviewViewModel : AdapterModel {

    val positionSubject: BehaviorSubject<Int>

    fun emitPosition(position: Int)

    fun setPreviewList(localMediaList: List<LocalMedia>)

    fun selectItem(position: Int)

    fun currentBitmap(): Bitmap?
}
