package kr.co.dordetro.owner.ui.photo

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.MediaStore.Images.Media
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.canhub.cropper.CropImageView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ui.photo.edit.PhotoEditActivity
import kr.co.dordetro.owner.ui.photo.home.PhotoHelperHomeActivity
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Shared set-up of the photo-helper tests: Rx timers on a test clock (io inline), a media store
 * with real image files, screens started the way the home screen starts them.
 */
abstract class PhotoTestBase {
    val clock = TestScheduler()
    val app get() = RuntimeEnvironment.getApplication()

    @Before fun rxOnTestClock() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        TestMediaStore.install()
    }

    @After fun reset() {
        RxJavaPlugins.reset()
        TestMediaStore.root.deleteRecursively()
    }

    /** Runs the main looper and the Rx clock [ms] forward (+ a few frames for layout). */
    fun settle(ms: Long = 0) {
        shadowOf(Looper.getMainLooper()).idle()
        clock.advanceTimeBy(ms, TimeUnit.MILLISECONDS)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms + 20))
    }

    /** Waits (for Glide's own threads) until [done] holds. */
    fun waitFor(done: () -> Boolean): Boolean {
        repeat(250) { if (done()) return true; Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        return done()
    }

    fun next(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity
    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    fun Activity.header() = findViewById<TextView>(R.id.tv_current_folder_name).text.toString()
    fun Activity.grid() = findViewById<RecyclerView>(R.id.rv_photos)
    fun Activity.thumb(i: Int) = grid().findViewHolderForAdapterPosition(i)!!.itemView

    /** Opens the folder drop-down; returns the folder names it lists and clicks [choose]. */
    fun Activity.folders(choose: String): Set<String> {
        click(R.id.cl_current_folder)
        settle()
        val list = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_photo_folders)
        val rows = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        fun name(row: View) = row.findViewById<TextView>(R.id.tv_folder_name).text.toString()
        rows.first { name(it) == choose }.performClick()
        settle()
        return rows.map(::name).toSet()
    }

    /** Opens the home screen, clicks [button] and starts the screen the app's intent names. */
    inline fun <reified T : Activity> fromHome(button: Int): T {
        val home = Robolectric.buildActivity(PhotoHelperHomeActivity::class.java).setup().get()
        home.click(button)
        return Robolectric.buildActivity(T::class.java, next(home)!!).setup().get().also { settle(300) }
    }

    /** Starts the editor [intent] names; the bounds of the image it was handed. */
    fun editorImage(intent: Intent): Rect {
        val editor = Robolectric.buildActivity(PhotoEditActivity::class.java, intent).setup().get()
        return editor.findViewById<CropImageView>(R.id.iv_photo_preview).wholeImageRect!!
    }
}

/** The device's media store (Robolectric has none): rows in memory, image files in a temp folder. */
class TestMediaStore : ContentProvider() {
    private class Row(val id: Long, val file: File, val mime: String, var pending: Int)

    private val rows = ArrayList<Row>()

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    // Like the real store: pending rows hidden, only the asked types, newest first.
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        if (failing) throw IllegalStateException("the media store is unavailable") else MatrixCursor(projection).apply {
            rows.filter { it.pending == 0 && (args == null || it.mime in args) }.sortedByDescending { it.id }.forEach { r ->
                addRow(projection!!.map { mapOf(Media.DATA to r.file.path, Media.DATE_TAKEN to r.id, Media._ID to r.id)[it] })
            }
        }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val file = values!!.getAsString(Media.DATA)?.let(::File)
            ?: File(File(root, values.getAsString(Media.RELATIVE_PATH)), values.getAsString(Media.DISPLAY_NAME))
        file.parentFile!!.mkdirs()
        rows += Row(rows.size + 1L, file, values.getAsString(Media.MIME_TYPE), values.getAsInteger(Media.IS_PENDING) ?: 0)
        val rowUri = ContentUris.withAppendedId(uri, rows.size.toLong())
        // The bytes go through streams: a ParcelFileDescriptor can't be closed on JDK 17 without --add-opens.
        shadowOf(context!!.contentResolver).registerInputStreamSupplier(rowUri) { FileInputStream(file) }
        shadowOf(context!!.contentResolver).registerOutputStreamSupplier(rowUri) { FileOutputStream(file) }
        context!!.contentResolver.notifyChange(Media.EXTERNAL_CONTENT_URI, null)
        return rowUri
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        rows.first { it.id == ContentUris.parseId(uri) }.pending = values!!.getAsInteger(Media.IS_PENDING)
        context!!.contentResolver.notifyChange(Media.EXTERNAL_CONTENT_URI, null)
        return 1
    }

    companion object {
        lateinit var root: File
        /** Set by a test: every query fails, as with a store that has crashed. */
        var failing = false

        fun install() {
            failing = false
            root = Files.createTempDirectory("media").toFile()
            Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        }

        /** Puts a [w]x[h] photo at [path] (under the storage root) into the store, as a camera app does. */
        fun put(path: String, w: Int, h: Int): Uri {
            val resolver = RuntimeEnvironment.getApplication().contentResolver
            val png = path.endsWith(".png")
            val uri = resolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(Media.DATA, File(root, path).path)
                put(Media.MIME_TYPE, if (png) "image/png" else "image/jpeg")
            })!!
            resolver.openOutputStream(uri)!!.use {
                Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, it)
            }
            return uri
        }
    }
}
