/*
 * Reads image folders through ImageFolderLoader and republishes them on a BehaviorSubject, so a
 * subscriber that attaches after loading still receives the latest list.
 */
package kr.co.dordetro.owner.ui.photo.picker

import android.content.ContentResolver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import kr.co.dordetro.owner.common.ActionViewModel
import kr.co.dordetro.owner.ui.gallery.loader.ImageFolderLoader
import kr.co.dordetro.owner.ui.localmedia.LocalMediaFolder
import kr.co.dordetro.owner.util.plusAssign
import java.util.concurrent.TimeUnit

class PhotoPickerViewModel : ActionViewModel() {

    /**
     * Holds a copied folder list and the index of the folder to show first.
     */
    val loadPhotosSubject: BehaviorSubject<Pair<List<LocalMediaFolder>, Int>> = BehaviorSubject.create()

    /**
     * Every call adds a new subscription. A loader error is passed on to the subject's subscriber.
     */
    fun loadPhotos(contentResolver: ContentResolver) {
        // Debounce passes an emission only after 300 ms pass with no newer one, so a burst of
        // loader results yields just the last one.
        disposables += ImageFolderLoader.loadFolders(contentResolver)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (folders, index) -> loadPhotosSubject.onNext(Pair(folders.toList(), index)) }, loadPhotosSubject::onError)
    }
}
