package kr.co.dordetro.owner.ui.photo.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory


import io.reactivex.functions.Function

/**
 * Decodes the full image as ARGB_8888. Returns null when the bytes can't be decoded or decoding
 * throws.
 */
internal val ByteArrayToBitmapMapper = object : Function<ByteArray, Bitmap?> {
    override fun apply(it: ByteArray): Bitmap? {
        return try {
            BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                inJustDecodeBounds = false
            }.let { options ->
                BitmapFactory.decodeByteArray(it, 0, it.size, options)
            }
        } catch (e: Exception) {
            null
        }
    }
}
