/*
 * Lets the user pick a photo from the device's folders, preview it on one of four sample screens,
 * and either open it in the editor or save a cropped copy to the gallery. Clicks on the bottom
 * buttons, the folder dropdown and the photo grid go to the screen's view model or to the
 * adapters' view models. Their subjects are observed in observeViewModel, which updates the views
 * on the main thread. Folder loading starts only once storage permission is confirmed, and its
 * result clears the progress indicator. After each change of screen, folder or photo,
 * updatePreviewImage hands the selected bitmap to the sample fragment that is currently visible.
 */
package kr.co.dordetro.owner.ui.photo.preview

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_photo_preview.*
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.base.lifecycle.ActivityViewModelDelegate
import kr.co.dordetro.owner.base.lifecycle.getCustomKey
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.common.ui.FolderWindow
import kr.co.dordetro.owner.common.ui.GridSpacingDecoration
import kr.co.dordetro.owner.ui.common.ui.BaseActivity
import kr.co.dordetro.owner.ui.photo.edit.PhotoEditActivity
import kr.co.dordetro.owner.ui.photo.picker.adapter.FolderAdapter
import kr.co.dordetro.owner.ui.photo.picker.adapter.PreviewAdapter
import kr.co.dordetro.owner.ui.photo.preview.pager.PreviewPagerAdapter
import kr.co.dordetro.owner.util.BitmapUtils
import kr.co.dordetro.owner.util.dpToPx
import kr.co.dordetro.owner.util.plusAssign

class PhotoPreviewActivity : BaseActivity() {

    private val viewModel by ActivityViewModelDelegate(this, PhotoPreviewModel::class.java.getCustomKey()) { PhotoPreviewModel() }
    private val photoPreviewListAdapter by lazy { PreviewAdapter(this) }
    private val photoFolderListAdapter by lazy { FolderAdapter(this) }
    /**
     * The array order matches the positions posted by the four buttons (0 to 3) and the pager
     * pages, because the position observer uses the emitted position as an index into this array.
     */
    private val bottomButtonArray: Array<out TextView> by lazy {
        arrayOf(
                tv_menu_detail, tv_menu_list, tv_background_screen, tv_representative_screen
        )
    }
    private val pagerAdapter by lazy { PreviewPagerAdapter(supportFragmentManager) }
    private val folderWindow by lazy { FolderWindow(this, photoFolderListAdapter, true) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_preview)
        setupViews()
        observeViewModel()
        // Folders load here only if the permission check already passes; otherwise loading waits
        // for onRequestPermissionsResult.
        if (ensureStoragePermissions(true)) {
            showProgress()
            viewModel.loadFolders(contentResolver)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_STORAGE_PERMISSION -> {
                // Only the first grant result is checked. The arrays are tested for emptiness
                // first because a cancelled request can deliver empty arrays.
                if (permissions.isNotEmpty() && grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showProgress()
                    viewModel.loadFolders(contentResolver)
                }
            }
            else -> {
                // Nothing to do
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // On resume, folders reload only when the app state equals 2 and storage permission is
        // already held, so no permission prompt comes from this path.
        if (DordetroOwnerApp.instance.appState == 2
                && ensureStoragePermissions()) {
            showProgress()
            viewModel.loadFolders(contentResolver)
        }
    }

    private fun currentSampleFragment(): SampleFragment? {
        // Builds a tag of the form "android:switcher:<pager id>:<current page>", the tag
        // FragmentPagerAdapter gives its pages. The lookup returns null if that page has not been
        // created yet or is not a SampleFragment.
        val fragmentTag = "android:switcher:" + view_pager_preview_sample.id + ":" + view_pager_preview_sample.currentItem
        return supportFragmentManager.findFragmentByTag(fragmentTag) as? SampleFragment
    }

    private fun setupViews() {
        rl_close.setOnClickListener { finish() }
        tv_finish.setOnClickListener { finish() }
        tv_edit.setOnClickListener {
            // The bitmap is handed over through a static setter before the editor starts. It can
            // be null when no photo is selected.
            PhotoEditActivity.setPendingBitmap(photoPreviewListAdapter.viewModel.currentBitmap())
            startActivity(Intent(this@PhotoPreviewActivity, PhotoEditActivity::class.java).apply {
                putExtra("from_photo_preview", true)
            })
        }
        tv_save.setOnClickListener {
            showProgress()
            // The representative screen (page 3) saves at 300 by 300, and every other page saves
            // at 1080 by 640. For example, on the background screen (page 2) the size posted is
            // (1080, 640).
            val cropSize: Array<Int> = when {
                view_pager_preview_sample.currentItem != 3 ->
                    arrayOf(1080, 640)
                else -> arrayOf(300, 300)
            }
            // Nothing is saved here: posting the size triggers the crop-size subscription in
            // observeViewModel, which does the save.
            viewModel.postCropSize(cropSize[0], cropSize[1])
        }
        tv_menu_detail.apply {
            // Page 0 is marked selected at startup to match the pager's initial item. Later
            // selection changes come from the position observer.
            isSelected = true
            setOnClickListener { viewModel.postPosition(0) }
        }
        tv_menu_list.setOnClickListener { viewModel.postPosition(1) }
        tv_background_screen.setOnClickListener { viewModel.postPosition(2) }
        tv_representative_screen.setOnClickListener { viewModel.postPosition(3) }
        rv_photos.apply {
            layoutManager = GridLayoutManager(this@PhotoPreviewActivity, 4)
            addItemDecoration(GridSpacingDecoration(
                    (context.dpToPx(1f)).toInt()
            ))
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = this@PhotoPreviewActivity.photoPreviewListAdapter
        }
        cl_current_folder.setOnClickListener {
            // The header works as a toggle: if the photo grid is hidden, it reopens the grid;
            // otherwise it shows the folder dropdown, unless the dropdown is already open.
            if (rv_photos.visibility == View.GONE) {
                iv_folder_open.setImageResource(R.drawable.btn_down)
                rv_photos.visibility = View.VISIBLE
                tv_folder_select.visibility = View.VISIBLE
            } else {
                if (!folderWindow.isShowing) {
                    folderWindow.showAsDropDown(cl_current_folder)
                }
            }
        }
        tv_alert_message.text =
                String.format(getString(R.string.this_screen_is_a_selected_screen_example), tv_menu_detail.text)
        view_pager_preview_sample.apply {
            adapter = pagerAdapter
            // Consuming every touch means pages change only through the bottom buttons, which go
            // through postPosition.
            setOnTouchListener { _, _ -> true } // Disable swipe to change item
        }
    }

    private fun observeViewModel() {
        disposables += viewModel.getPositionSubject()
                .observeOn(mainThread())
                .subscribe({ position ->
                    // Under menu detail, list, background screen, representative screen.
                    bottomButtonArray.forEachIndexed { index, textView ->
                        textView.isSelected = (index == position)
                    }
                    // The hint text names the selected button, for example the list button's label
                    // when position is 1.
                    tv_alert_message.text =
                            String.format(
                                    getString(R.string.this_screen_is_a_selected_screen_example),
                                    bottomButtonArray[position].text
                            )
                    // Show screen view pages from view model.
                    view_pager_preview_sample.setCurrentItem(position, false)
                    // Switching screens collapses the photo grid, and the arrow shows the
                    // collapsed state.
                    iv_folder_open.setImageResource(R.drawable.btn_up)
                    rv_photos.visibility = View.GONE
                    tv_folder_select.visibility = View.GONE
                    updatePreviewImage()
                }, {})
        // Save image
        disposables += viewModel.getCropSizeSubject()
                // Prevent multiple click
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .map { cropSize ->
                    var result = false
                    // This block runs on an io thread because of subscribeOn. The result stays
                    // false when there is no visible fragment or no bitmap, and that leads to the
                    // failure toast.
                    currentSampleFragment()?.currentBitmap()?.let { bitmap ->
                        result = BitmapUtils.saveToGallery(bitmap, cropSize.first, cropSize.second)
                    }
                    result
                }
                .delay(300, TimeUnit.MILLISECONDS)
                .map { result: Boolean ->
                    if (result) R.string.it_has_been_saved
                    else R.string.image_save_failed
                }
                .observeOn(mainThread())
                .subscribe({
                    dismissProgress()
                    Toast.makeText(this@PhotoPreviewActivity, it, Toast.LENGTH_LONG).show()
                    // The folders are reloaded so the saved image appears in the list. The
                    // progress shown next is cleared by the folder-list observer.
                    viewModel.loadFolders(contentResolver)
                    showProgress()
                }, { dismissProgress() })
        disposables += viewModel.getFolderListSubject()
                .observeOn(mainThread())
                .subscribe({
                    // The emission pairs the folder list with the index of the current folder. The
                    // index must be valid for the list, and an empty list makes list[index] throw.
                    val list = it.first
                    val index = it.second
                    photoFolderListAdapter.viewModel.setFolders(list)
                    val currentFolder = list[index]
                    tv_current_folder_name.text = currentFolder.name
                    // Show edit and save buttons only for non-default folders
                    tv_edit.visibility = if (currentFolder.isDefaultFolder) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    tv_save.visibility = if (currentFolder.isDefaultFolder) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    // The finish button follows the opposite rule to edit and save, so a default
                    // folder shows only finish.
                    tv_finish.visibility = if (currentFolder.isDefaultFolder) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    // The grid gets the current folder's images before the preview refreshes, so
                    // currentBitmap reads from the new list.
                    photoPreviewListAdapter.viewModel.setPreviewList(list[index].images)
                    updatePreviewImage()
                    // This ends the progress started in onCreate, onResume, the permission
                    // callback or after a save.
                    dismissProgress()
                }, { dismissProgress() })
        disposables += photoPreviewListAdapter.viewModel
                .positionSubject
                .observeOn(mainThread())
                .subscribe({
                    iv_folder_open.setImageResource(R.drawable.btn_up)
                    rv_photos.visibility = View.GONE
                    tv_folder_select.visibility = View.GONE
                    // The tapped position is selected before the preview refreshes, so the
                    // fragment receives the newly chosen bitmap.
                    photoPreviewListAdapter.viewModel.selectItem(it)
                    updatePreviewImage()
                }, {})
        disposables += photoFolderListAdapter.viewModel
                .folderSubject
                .observeOn(mainThread())
                .subscribe({ folder ->
                    folder.name?.let {
                        tv_current_folder_name.text = it
                        // Show edit and save buttons only for non-default folders
                        tv_edit.visibility = if (folder.isDefaultFolder) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                        tv_save.visibility = if (folder.isDefaultFolder) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                        tv_finish.visibility = if (folder.isDefaultFolder) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }
                    // The filter and the list update still run when the folder name is null; only
                    // the header text and button states are skipped then.
                    photoFolderListAdapter.viewModel.filterFolders(folder.path)
                    photoPreviewListAdapter.viewModel.setPreviewList(folder.images)
                    updatePreviewImage()
                    // The dropdown closes after each folder selection.
                    folderWindow.dismiss()
                }, {})
    }

    // Shows the currently selected photo on the visible sample screen
    private fun updatePreviewImage() {
        // Nothing happens when no bitmap is selected or no sample fragment is found. The flag is
        // false only on page 3, the same split that sets the crop size.
        photoPreviewListAdapter.viewModel.currentBitmap()?.let { bitmap ->
            currentSampleFragment()?.showBitmap(bitmap, view_pager_preview_sample.currentItem != 3)
        }
    }

}
