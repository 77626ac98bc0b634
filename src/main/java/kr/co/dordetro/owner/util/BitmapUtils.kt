/*
 * Saves bitmaps as PNG files named by the current time in milliseconds in the device gallery, and
 * also crops, resizes and loads bitmaps. saveToGallery is the entry point: it uses MediaStore
 * insertion on Android Q and later, or a file under external storage plus a media-scan broadcast
 * before that. It resizes with getResizedBitmap, writes through one of the writeBitmap overloads
 * and reports success as a Boolean. Resizing and writing recycle the bitmaps they consume, so a
 * bitmap passed to the save functions must not be used again once the write runs.
 */
package kr.co.dordetro.owner.util

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import kotlin.math.max
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.DordetroOwnerApp

// Its callers call these as BitmapUtils.xxx(...).
object BitmapUtils {

/**
 * Inserts a pending entry under DCIM/<app_name2>, writes the resized PNG into it, then clears
 * IS_PENDING so other apps can see the image. Returns false when the resolver is null, the insert
 * yields no uri, the stream cannot be opened or compress fails.
 */
@RequiresApi(Build.VERSION_CODES.Q)
fun saveToMediaStore(
    bitmap: Bitmap,
    width: Int,
    height: Int,
    contentResolver: ContentResolver?
): Boolean {
    return contentResolver?.run {
        ContentValues().run {
            val times = System.currentTimeMillis()
            put(MediaStore.Images.Media.DISPLAY_NAME, "$times.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/${DordetroOwnerApp.instance.getString(R.string.app_name2)}")
            put(MediaStore.Images.Media.IS_PENDING, 1)

            var result = false
            insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, this)?.let { uri ->
                openOutputStream(uri)?.use { output ->
                    val resizedBitmap = bitmap.getResizedBitmap(width, height)
                    result = output.writeBitmap(resizedBitmap, Bitmap.CompressFormat.PNG, 100)
                }

                // clear the pending state of this entry
                clear()
                // The values were cleared first, so this update changes only IS_PENDING; it runs
                // whether or not the write succeeded.
                put(MediaStore.Images.Media.IS_PENDING, 0)
                update(uri, this, null, null)

            }

            // This is the last expression of run, so it becomes the return value; it stays false
            // unless compress reported success.
            result
        }
    } ?: false
}

/**
 * Any exception on either path is caught and turned into false. On the pre-Q path, success means
 * only that the file exists after writing, not that compress succeeded.
 */
fun saveToGallery(
    bitmap: Bitmap,
    width: Int,
    height: Int
): Boolean {
    var result = false

    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result = saveToMediaStore(
                bitmap,
                width,
                height,
                DordetroOwnerApp.instance.contentResolver
            )
        } else {
            // Before Q, writes directly to a folder named after app_name2 at the external storage
            // root and creates it if it is missing; the result of mkdirs is not checked.
            File(Environment.getExternalStorageDirectory(), DordetroOwnerApp.instance.getString(R.string.app_name2)).run {
                if (!this.exists()) {
                    this.mkdirs()
                }

                val photoFile = File(this, "${System.currentTimeMillis()}.png")
                val resizedBitmap = bitmap.getResizedBitmap(width, height)
                photoFile.writeBitmap(resizedBitmap, Bitmap.CompressFormat.PNG, 100)

                if (photoFile.exists()) {
                    // The scan broadcast makes the new file appear in gallery apps.
                    photoFile.addPhotoToGallery()
                    result = true
                }
            }
        }

    } catch (e: Exception) {
        result = false
    }

    return result
}

/**
 * The top-level function and the extension compile to the same JVM signature (Bitmap, int, int),
 * so this one is renamed for Java callers.
 */
@JvmName("scaleCenterCropOf")
fun scaleCenterCrop(bitmap: Bitmap, newWidth: Int, newHeight: Int): Bitmap = bitmap.scaleCenterCrop(newWidth, newHeight)

/**
 * Scales so the target is fully covered, centers the result and lets the canvas clip the overflow.
 * Example: a 200x100 source cropped to 100x100 gives xScale 0.5, yScale 1.0, scale 1.0 and left
 * -50, so targetRect is (-50, 0, 150, 100) and only the middle 100 pixels remain. The receiver is
 * not recycled.
 */
fun Bitmap.scaleCenterCrop(newWidth: Int, newHeight: Int): Bitmap {
    val sourceWidth = width
    val sourceHeight = height

    // Compute the scaling factors to fit the new height and width, respectively.
    // To cover the final image, the final scaling will be the bigger
    // of these two.
    val xScale = newWidth.toFloat() / sourceWidth
    val yScale = newHeight.toFloat() / sourceHeight
    val scale = max(xScale, yScale)

    // Now get the size of the source bitmap when scaled
    val scaledWidth = scale * sourceWidth
    val scaledHeight = scale * sourceHeight

    // Let's find out the upper left coordinates if the scaled bitmap
    // should be centered in the new size give by the parameters
    val left = (newWidth - scaledWidth) / 2
    val top = (newHeight - scaledHeight) / 2

    // The target rectangle for the new, scaled version of the source bitmap will now
    // be
    val targetRect = RectF(left, top, left + scaledWidth, top + scaledHeight)

    // Finally, we create a new bitmap of the specified size and draw our new,
    // scaled bitmap onto it.
    val dest = Bitmap.createBitmap(newWidth, newHeight, config)
    val canvas = Canvas(dest)
    // A null source rect draws the whole bitmap scaled into targetRect; anything outside dest's
    // bounds is clipped.
    canvas.drawBitmap(this, null, targetRect, null)

    return dest
}

/**
 * Stretches to exactly newWidth x newHeight without keeping the aspect ratio; for example, 200x100
 * to 100x100 uses scales 0.5 and 1.0. Returns the receiver itself when the size already matches.
 * Otherwise it recycles the receiver, so callers must use only the returned bitmap.
 */
fun Bitmap.getResizedBitmap(newWidth: Int, newHeight: Int): Bitmap {
    val width = this.width
    val height = this.height

    if (newWidth == width && newHeight == height) {
        return this
    }

    // The result is always ARGB_8888, whatever the source config is.
    val result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)
    val matrix = Matrix()
    val scaleWidth = newWidth.toFloat() / width
    val scaleHeight = newHeight.toFloat() / height
    matrix.setScale(scaleWidth, scaleHeight)
    canvas.setMatrix(matrix)
    val paint = Paint(Paint.FILTER_BITMAP_FLAG).apply {
        isAntiAlias = true
        isDither = false
        isFilterBitmap = true
    }
    canvas.drawBitmap(this, 0f, 0f, paint)
    recycle()
    return result
}

/**
 * Ignores compress's Boolean result and recycles the bitmap after the stream closes, so the caller
 * gives up the bitmap.
 */
fun File.writeBitmap(
    bitmap: Bitmap,
    format: Bitmap.CompressFormat,
    quality: Int
) {
    FileOutputStream(this).use { outputStream ->
        bitmap.compress(format, quality, outputStream)
        outputStream.flush()
    }

    bitmap.recycle()
}

/**
 * Returns compress's result. The stream is consumed and closed, and the bitmap is recycled
 * afterwards.
 */
fun OutputStream.writeBitmap(
    bitmap: Bitmap,
    format: Bitmap.CompressFormat,
    quality: Int
): Boolean {
    val result = use {
        bitmap.compress(format, quality, it).apply {
            it.flush()
            it.close()
        }
    }

    bitmap.recycle()
    return result
}

fun File.addPhotoToGallery() {
    Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
        data = Uri.fromFile(this@addPhotoToGallery)
    }.also {
        DordetroOwnerApp.instance.sendBroadcast(it)
    }
}

/**
 * Returns null when either argument is null. On Q and later it decodes with ImageDecoder and
 * requests a mutable bitmap, because ImageDecoder returns an immutable one by default. Earlier
 * versions use MediaStore.getBitmap.
 */
fun loadBitmap(contentResolver: ContentResolver?, uri: Uri?): Bitmap? {
    if (contentResolver == null || uri == null) return null

    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        MediaStore.Images.Media.getBitmap(contentResolver, uri)
    } else {
        val source = ImageDecoder.createSource(contentResolver, uri)
        ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
            decoder.isMutableRequired = true
        }
    }
}
}
