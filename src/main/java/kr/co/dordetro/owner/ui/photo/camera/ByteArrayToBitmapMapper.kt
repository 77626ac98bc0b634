/*
 * Decodes JPEG bytes into an ARGB_8888 bitmap. It returns null when decoding throws, and
 * BitmapFactory also returns null for data it cannot decode.
 */
package kr.co.dordetro.owner.ui.photo.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory


import io.reactivex.functions.Function

internal val ByteArrayToBitmapMapper = object : Function<ByteArray, Bitmap?> {
    override fun apply(bytes: ByteArray): Bitmap? {
        return try {
            BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                inJustDecodeBounds = false
            }.let { options ->
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            }
        } catch (e: Exception) {
            null
        }
    }
}
