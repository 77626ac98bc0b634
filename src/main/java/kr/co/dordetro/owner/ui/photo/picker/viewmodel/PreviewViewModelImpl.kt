/*
 * Keeps the thumbnail list and one selected position. Replacing the list resets the selection to
 * the first item. Selecting moves the isActive flag from the old item to the new one and notifies
 * both rows. currentBitmap decodes the uri of the selected item on demand.
 */
package kr.co.dordetro.owner.ui.photo.picker.viewmodel

import android.content.Context
import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.subjects.BehaviorSubject
import kr.co.dordetro.owner.base.viewmodel.DefaultAdapterModel
import kr.co.dordetro.owner.ui.localmedia.LocalMedia
import kr.co.dordetro.owner.util.BitmapUtils

class PreviewViewModelImpl(context: Context?) : DefaultAdapterModel(context), PreviewViewModel {

    /**
     * Starts at -1, so the first selectItem call clears no old row.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    override val positionSubject: BehaviorSubject<Int> = BehaviorSubject.create()

    override fun emitPosition(position: Int) {
        positionSubject.onNext(position)
    }

    /**
     * The old item is deactivated before clear(), while getItem can still find it.
     */
    override fun setPreviewList(localMediaList: List<LocalMedia>) {
        (getItem(selectedPosition) as? LocalMedia)?.isActive = false
        // Selection resets to 0 even when the new list is empty.
        selectedPosition = 0
        clear()
        // The first item starts out active; an empty list is passed on as null
        addItems(localMediaList.takeIf { it.isNotEmpty() }?.apply { get(0).isActive = true })
        dataSetChangedListener.invoke()
    }

    override fun selectItem(position: Int) {
        if (position < 0) {
            return
        }
        // With selection 2 and a tap on 5: item 2 is cleared and row 2 is redrawn, then item 5 is
        // set and row 5 is redrawn.
        if (selectedPosition >= 0) {
            (getItem(selectedPosition) as? LocalMedia)?.isActive = false
            getItemChangedListener().invoke(selectedPosition)
        }
        (getItem(position) as? LocalMedia)?.isActive = true
        selectedPosition = position
        getItemChangedListener().invoke(selectedPosition)
    }

    override fun currentBitmap(): Bitmap? {
        val uri = (getItem(selectedPosition) as? LocalMedia)?.uri
        return BitmapUtils.loadBitmap(getContext()?.contentResolver, uri)
    }
}
