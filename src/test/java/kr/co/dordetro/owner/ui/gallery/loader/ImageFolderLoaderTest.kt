/*
 * Checks that ImageFolderLoader.loadFolders groups the images in TestMediaStore by directory, puts
 * an all-images folder first, and emits the folder list together with the index of the folder to
 * select. The single test puts rows, subscribes, and reads the first emission. It then adds one
 * more image so the loader reloads. Finally it disposes the subscription and checks that the
 * content observer on the external images URI was removed.
 */
package kr.co.dordetro.owner.ui.gallery.loader

import android.provider.MediaStore
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ui.localmedia.LocalMediaFolder
import kr.co.dordetro.owner.ui.photo.PhotoTestBase
import kr.co.dordetro.owner.ui.photo.TestMediaStore
import kr.co.dordetro.owner.ui.photo.TestMediaStore.Companion.put
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageFolderLoaderTest : PhotoTestBase() {

    @Test
    fun groupsByDirectoryAllImagesFirstAppFolderChosenAndReloadsWithoutDuplicates() {
        val appFolder = app.getString(R.string.app_name2)
        val a1 = put("DCIM/Camera/a1.jpg", 10, 10)
        val b1 = put("Pictures/$appFolder/b1.png", 10, 10)
        put("Download/gone.jpg", 10, 10)
        File(TestMediaStore.root, "Download/gone.jpg").delete() // a row whose file is gone is left out
        val a2 = put("DCIM/Camera/a2.jpg", 10, 10)

        // Each emission is a folder list paired with the selected index; keeping every emission
        // lets the test count how many reloads happened.
        val loads = ArrayList<Pair<List<LocalMediaFolder>, Int>>()
        val subscription = ImageFolderLoader.loadFolders(app.contentResolver).subscribe { loads += it }
        // Looks the name up in the latest emission only, so after the reload it reads the new list
        // rather than the first one.
        fun folder(name: String) = loads.last().first.single { it.name == name }
        // single() fails if subscribing gave zero emissions or more than one before any row was
        // added.
        val (folders, index) = loads.single()
        assertEquals(app.getString(R.string.all_images), folders[0].name)
        assertEquals(listOf(a2, b1, a1), folders[0].images.map { it.uri }) // newest first
        assertEquals(setOf("Camera", appFolder), folders.drop(1).map { it.name }.toSet())
        assertEquals(File(TestMediaStore.root, "DCIM/Camera").absolutePath, folder("Camera").path)
        assertEquals(listOf(a2, a1), folder("Camera").images.map { it.uri })
        // The selected index points at the folder named by app_name2, not at the all-images folder
        // at position 0.
        assertEquals(folder(appFolder), folders[index])
        assertTrue(folders[index].isDefaultFolder && folders[index].isSelected)
        assertEquals(1, folders.count { it.isSelected })

        put("DCIM/Camera/a3.jpg", 10, 10)
        settle()
        // Adding one row must cause exactly one more emission, with no repeated load.
        assertEquals(2, loads.size)
        assertEquals(3, folder("Camera").images.size)
        assertEquals(3, folder("Camera").imageNum)
        // All images grows from three to four (a3, a2, b1, a1), and the row whose file was deleted
        // still stays out.
        assertEquals(4, loads.last().first[0].images.size)

        subscription.dispose()
        // Once disposed, the loader must leave no observer registered on the images URI.
        assertTrue(shadowOf(app.contentResolver).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty())
    }
}
