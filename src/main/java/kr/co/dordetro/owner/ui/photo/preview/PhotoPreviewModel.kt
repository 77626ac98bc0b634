/*
 * Holds shared state for the photo preview screen in three BehaviorSubjects, so a late subscriber
 * still receives the latest position, crop size and folder list. Positions and crop sizes come in
 * through the post methods. loadFolders publishes image folders read through the given
 * ContentResolver on the main thread, and it registers its subscription in the inherited
 * disposables.
 */
package kr.co.dordetro.owner.ui.photo.preview

import android.content.ContentResolver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import kr.co.dordetro.owner.common.ActionViewModel
import kr.co.dordetro.owner.ui.gallery.loader.ImageFolderLoader
import kr.co.dordetro.owner.ui.localmedia.LocalMediaFolder
import kr.co.dordetro.owner.util.Logger
import kr.co.dordetro.owner.util.plusAssign
import java.util.concurrent.TimeUnit

class PhotoPreviewModel : ActionViewModel() {

    private val positionSubject: BehaviorSubject<Int> = BehaviorSubject.create()

    private val cropSizeSubject: BehaviorSubject<Pair<Int, Int>> = BehaviorSubject.create()

    /**
     * The Int is passed through unchanged from the second value of the loader's pair.
     */
    private val folderListSubject: BehaviorSubject<Pair<MutableList<LocalMediaFolder>, Int>> = BehaviorSubject.create()

    fun getPositionSubject(): BehaviorSubject<Int> = positionSubject

    fun getCropSizeSubject(): BehaviorSubject<Pair<Int, Int>> = cropSizeSubject

    fun getFolderListSubject(): BehaviorSubject<Pair<MutableList<LocalMediaFolder>, Int>> = folderListSubject

    /**
     * Width and height go out together as one Pair, so observers never see a half-updated size.
     */
    fun postCropSize(width: Int, height: Int) {
        cropSizeSubject.onNext(width to height)
    }

    fun postPosition(position: Int) {
        positionSubject.onNext(position)
    }

    fun loadFolders(contentResolver: ContentResolver) {
        // debounce lets an emission through only after 300 ms without a newer one, so a burst
        // yields one list; an error is logged and ends this subscription.
        disposables += ImageFolderLoader.loadFolders(contentResolver)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The folder list is published as a new mutable copy.
                    folderListSubject.onNext(it.first.toMutableList() to it.second)
                }, {
                    Logger.debug("$it")
                })
    }

}
