/*
 * Groups JPEG and PNG images from MediaStore by parent directory and emits the folder list
 * together with the index of the folder to preselect. loadFolders wraps ImageCursorOnSubscribe in
 * a buffering Flowable, so every MediaStore change yields a rebuilt list, and doFinally
 * unregisters the observer when the stream ends or is cancelled. Each cursor is read completely
 * inside map, because the source closes it as soon as onNext returns. Position 0 is always an
 * all-images entry, which shifts every directory folder's index by one.
 */
package kr.co.dordetro.owner.ui.gallery.loader

import android.content.ContentResolver
import android.content.ContentUris
import android.provider.MediaStore
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.io.File
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.ui.localmedia.LocalMedia
import kr.co.dordetro.owner.ui.localmedia.LocalMediaFolder

object ImageFolderLoader {

    fun loadFolders(contentResolver: ContentResolver): Flowable<Pair<List<LocalMediaFolder>, Int>> {
        val cursorLoader = ImageCursorOnSubscribe(contentResolver)
        // Trampoline runs subscribe, meaning observer registration and the first query, on the
        // subscribing thread.
        return Flowable.create(cursorLoader, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.trampoline())
                .doFinally { cursorLoader.unregisterObserver() }
                .map {
                    // A map of its own per emission, so a reload after a change starts from empty.
                    val folderHashMap = HashMap<String, LocalMediaFolder>()
                    val selectedIndex: Int
                    val localMediaList: ArrayList<LocalMedia> = ArrayList()
                    while (it.moveToNext()) {
                        val imagePath: String = it.getString(it.getColumnIndex(MediaStore.Images.Media.DATA))
                        val imageFile = File(imagePath)

                        val id: Long = it.getLong(it.getColumnIndex(MediaStore.Images.Media._ID))
                        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)

                        // A row is kept only when this check passes; skipped rows count toward
                        // neither a folder nor all images.
                        if (imageFile.exists() || imageFile.length() > 0) {
                            val folder = folderFor(imagePath, folderHashMap)
                            val localMedia = LocalMedia(uri = uri)
                            localMediaList.add(localMedia)
                            folder.apply {
                                images.add(localMedia)
                                // Recomputed after each add, so it always equals the folder's
                                // image count.
                                imageNum = images.size
                            }
                        }
                    }
                    // Keeps the last key containing app_name2, giving -1 when none does, and flags
                    // every matching folder as default. Example: keys [a, b, c] with only b
                    // matching gives 1. HashMap iterates keys and values in the same order, so
                    // this index also lines up with folders.
                    selectedIndex = folderHashMap.keys.foldIndexed(-1, { index, acc, path ->
                        if (path.contains(DordetroOwnerApp.instance.getString(R.string.app_name2))) {
                            folderHashMap[path]?.isDefaultFolder = true
                            index
                        } else acc
                    })

                    val allImages = LocalMediaFolder(name = DordetroOwnerApp.instance.getString(R.string.all_images), imageNum = localMediaList.size, images = localMediaList)
                    val folders = ArrayList<LocalMediaFolder>(folderHashMap.values)
                    folders.add(0, allImages)
                    // The +1 skips the all-images entry at 0, so b at 1 becomes 2; with no match,
                    // all images is selected.
                    folders[if (selectedIndex < 0) 0 else selectedIndex + 1].isSelected = true
                    Pair(folders, if (selectedIndex < 0) 0 else selectedIndex + 1)
                }
    }

    /**
     * Looks up the folder by the parent directory path, creating and storing one on first use.
     */
    private fun folderFor(filePath: String, folderHashMap: HashMap<String, LocalMediaFolder>): LocalMediaFolder {
        val directory = File(filePath).parentFile
        return if (folderHashMap.containsKey(directory.path)) {
            folderHashMap[directory.path]!!
        } else {
            val folder = LocalMediaFolder(name = directory.name, path = directory.absolutePath)
            folderHashMap[directory.path] = folder
            folder
        }
    }
}
