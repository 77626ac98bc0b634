/*
 * Shows the device's photos in a four-column grid with a drop-down list of folders, and passes the
 * selected photo to the edit screen. onCreate builds the views, subscribes to the streams, and
 * then loads photos only if storage permission is already held. onRequestPermissionsResult and
 * onResume, when the app state is 2, start the same load. Loaded folders come through the view
 * model's subject and fill both adapters. Picking a folder in the popup swaps the preview grid and
 * closes the popup, and every subscription is collected in disposables.
 */
package kr.co.dordetro.owner.ui.photo.picker

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_photo_picker.*
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.common.ui.FolderWindow
import kr.co.dordetro.owner.common.ui.GridSpacingDecoration
import kr.co.dordetro.owner.ui.common.ui.BaseActivity
import kr.co.dordetro.owner.ui.photo.edit.PhotoEditActivity
import kr.co.dordetro.owner.ui.photo.picker.adapter.FolderAdapter
import kr.co.dordetro.owner.ui.photo.picker.adapter.PreviewAdapter
import kr.co.dordetro.owner.util.AppExitHelper
import kr.co.dordetro.owner.util.plusAssign

class PhotoPickerActivity : BaseActivity() {

    private val viewModel by lazy {
        PhotoPickerViewModel()
    }

    private val photoPreviewListAdapter by lazy {
        PreviewAdapter(this)
    }

    private val photoFolderListAdapter by lazy {
        FolderAdapter(this)
    }

    /**
     * The dismiss listener runs however the popup closes, including a folder pick or a tap
     * outside, so the arrow and dimming always reset together.
     */
    private val folderWindow by lazy {
        FolderWindow(this, photoFolderListAdapter).apply {
            setOnDismissListener {
                iv_folder_open.setImageResource(R.drawable.btn_down)
                view_dimming.visibility = View.GONE
            }
        }
    }

    private fun setupViews() {
        rv_photos.apply {
            // Four columns with a 1dp gap, converted to pixels for the decoration.
            layoutManager = GridLayoutManager(this@PhotoPickerActivity, 4)
            addItemDecoration(
                    GridSpacingDecoration(AppExitHelper.dipToPx(context, 1f).toInt())
            )

            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            adapter = photoPreviewListAdapter
        }


        cl_current_folder.setOnClickListener {
            // Tapping the header toggles the popup. dismiss() also fires the dismiss listener
            // above, which resets the arrow.
            if (folderWindow.isShowing) {
                view_dimming.visibility = View.GONE
                folderWindow.dismiss()
            } else {
                folderWindow.showAsDropDown(it)
                view_dimming.visibility = View.VISIBLE
                iv_folder_open.setImageResource(R.drawable.btn_up)
            }
        }

        rl_edit.setOnClickListener {
            // The bitmap goes to PhotoEditActivity through setPendingBitmap before the start, not
            // as an Intent extra. With nothing selected, the picker just closes.
            val bitmap = photoPreviewListAdapter.viewModel.currentBitmap()
            if (bitmap != null) {
                PhotoEditActivity.setPendingBitmap(bitmap)
                val intent = Intent(this, PhotoEditActivity::class.java)
                startActivity(intent)
            } else
                finish()
        }

        rl_close.setOnClickListener {
            finish()
        }

    }

    private fun bindStreams() {

        // Each emitted position selects that item in the preview grid on the main thread.
        disposables += photoPreviewListAdapter.viewModel.positionSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    photoPreviewListAdapter.viewModel.selectItem(it)
                }, {
                    // errors are ignored
                })

        // A folder chosen in the popup sets the title, filters the folder list by its path,
        // replaces the previews with its images and closes the popup.
        disposables += photoFolderListAdapter.viewModel.folderSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    tv_current_folder_name.text = it.name
                    photoFolderListAdapter.viewModel.filterFolders(it.path)
                    photoPreviewListAdapter.viewModel.setPreviewList(it.images)
                    folderWindow.dismiss()
                    iv_folder_open.setImageResource(R.drawable.btn_down)
                }, {
                    // errors are ignored
                })

        // The pair holds all folders and the index of the one shown first. Success or error both
        // end the progress shown before the load.
        disposables += viewModel.loadPhotosSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (folders, index) ->
                    photoFolderListAdapter.viewModel.setFolders(folders)
                    tv_current_folder_name.text = folders[index].name
                    photoPreviewListAdapter.viewModel.setPreviewList(folders[index].images)
                    dismissProgress()
                }, {
                    dismissProgress()
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_photo_picker)

        setupViews()
        bindStreams()

        // When this returns false nothing loads here; loading waits for a granted result under
        // REQUEST_STORAGE_PERMISSION.
        if (ensureStoragePermissions(true)) {
            showProgress()
            viewModel.loadPhotos(contentResolver)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Loading starts only for this request code, when the first result is a grant.
        if (requestCode == REQUEST_STORAGE_PERMISSION && permissions.isNotEmpty() && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showProgress()
            viewModel.loadPhotos(contentResolver)
        }
    }

    override fun onResume() {
        super.onResume()

        // Only state 2 triggers a reload here. The permission check runs without the flag used in
        // onCreate.
        when (DordetroOwnerApp.instance.appState) {
            2 -> {
                if (ensureStoragePermissions()) {
                    showProgress()
                    viewModel.loadPhotos(contentResolver)
                }
            }
        }
    }
}
