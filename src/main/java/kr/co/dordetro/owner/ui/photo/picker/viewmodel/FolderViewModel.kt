/*
 * Folder list contract: setFolders and filterFolders rebuild the visible folders, and a chosen
 * folder is published on folderSubject, which replays the latest value to new subscribers.
 */
package kr.co.dordetro.owner.ui.photo.picker.viewmodel

import io.reactivex.subjects.BehaviorSubject
import kr.co.dordetro.owner.base.viewmodel.AdapterModel
import kr.co.dordetro.owner.ui.localmedia.LocalMediaFolder

interface FolderViewModel : AdapterModel {

    val folderSubject: BehaviorSubject<LocalMediaFolder>

    fun selectFolder(localMediaFolder: LocalMediaFolder)

    fun setFolders(mediaFolderList: List<LocalMediaFolder>)

    fun filterFolders(path: String?)
}
