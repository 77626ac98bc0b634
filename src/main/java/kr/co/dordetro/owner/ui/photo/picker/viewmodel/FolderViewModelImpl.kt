package kr.co.dordetro.owner.ui.photo.picker.viewmodel

import android.content.Context
import io.reactivex.subjects.BehaviorSubject
import kr.co.dordetro.owner.base.viewmodel.DefaultAdapterModel
import kr.co.dordetro.owner.ui.localmedia.LocalMediaFolder

class FolderViewModelImpl(context: Context?) : DefaultAdapterModel(context), FolderViewModel {

    /**
     * Set only by setFolders; calling filterFolders first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var allFolders: List<LocalMediaFolder>

    override val folderSubject: BehaviorSubject<LocalMediaFolder> = BehaviorSubject.create()

    private fun refreshFolders(list: List<LocalMediaFolder>) {
        clear()
        addItems(list)
        dataSetChangedListener.invoke()
    }

    override fun selectFolder(localMediaFolder: LocalMediaFolder) {
        folderSubject.onNext(localMediaFolder)
    }

    override fun setFolders(mediaFolderList: List<LocalMediaFolder>) {
        allFolders = mediaFolderList
        // Folders already flagged isSelected are left out of the shown list.
        val list = mediaFolderList.filter { !it.isSelected }
        refreshFolders(list)
    }

    override fun filterFolders(path: String?) {
        // Previously hidden folders become visible again; the folder whose path matches is hidden
        allFolders.toMutableList().forEach {
            // A hidden folder is only unhidden in this pass and is not matched against path.
            if (it.isSelected) {
                it.isSelected = false
                return@forEach
            }
            // A null path matches no folder, so every folder ends up visible.
            if (it.path.equals(path)) {
                it.isSelected = true
            }
        }
        val list = allFolders.filter { !it.isSelected }
        refreshFolders(list)
    }

}
