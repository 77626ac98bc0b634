/*
 * Shows one of four sample screen layouts, chosen by the position stored in its arguments, and
 * puts a bitmap into that layout's sample image view. newInstance stores the position, and
 * onCreateView inflates the matching layout. showBitmap and currentBitmap both act on the image
 * view that selectImageView picks for that position. showBitmap takes its decode size from the
 * isLarge flag, while currentBitmap takes its crop size from the position.
 */
package kr.co.dordetro.owner.ui.photo.preview

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.layout_background_screen.*
import kotlinx.android.synthetic.main.layout_menu_detail.*
import kotlinx.android.synthetic.main.layout_menu_list.*
import kotlinx.android.synthetic.main.layout_representative_screen.*
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ui.common.ui.BaseFragment
import kr.co.dordetro.owner.util.BitmapUtils

class SampleFragment : BaseFragment() {

    /**
     * The position must be 0 to 3, because it indexes this array.
     */
    private val sampleLayoutResArray by lazy {
        arrayOf(
                R.layout.layout_menu_detail,
                R.layout.layout_menu_list,
                R.layout.layout_background_screen,
                R.layout.layout_representative_screen
        )
    }

    /**
     * Read once on first use; without arguments the position is 0, the menu detail layout.
     */
    private val currentPosition by lazy {
        arguments?.getInt(KEY_SAMPLE_POSITION) ?: 0
    }

    /**
     * Position 3 falls to the else branch, which matches the representative screen layout at index
     * 3 of the array.
     */
    private fun selectImageView(): ImageView =
            when (currentPosition) {
                0 -> iv_sample_menu_detail
                1 -> iv_sample_menu_list
                2 -> iv_sample_background_screen
                else -> iv_sample_representative_screen
            }

    /**
     * Glide loads asynchronously, so the view holds the new bitmap only after the request
     * finishes; a currentBitmap call made earlier reads the previous drawable.
     */
    fun showBitmap(bitmap: Bitmap, isLarge: Boolean) {
        val glide = Glide.with(this)
                .load(bitmap)
        val requestOptions = RequestOptions.formatOf(
                DecodeFormat.PREFER_ARGB_8888
        )
        // Large samples are decoded to 1080×640 and small ones to 300×300.
        if (isLarge) {
            requestOptions.override(1080, 640)
        } else {
            requestOptions.override(300, 300)
        }
        glide.apply(requestOptions)
                .into(selectImageView())
    }

    fun currentBitmap(): Bitmap {
        // The drawable is cast to BitmapDrawable, so a bitmap must already be shown; an empty view
        // fails the cast.
        val drawable = selectImageView().drawable as BitmapDrawable
        val bitmap = drawable.bitmap
        // Positions 0 to 2 crop to 1080×640 and position 3 crops to 300×300, whatever flag
        // showBitmap was given.
        return if (currentPosition != 3) {
            BitmapUtils.scaleCenterCrop(bitmap, 1080, 640)
        } else {
            BitmapUtils.scaleCenterCrop(bitmap, 300, 300)
        }
    }

    companion object {

        private const val KEY_SAMPLE_POSITION = "key_sample_position"

        /**
         * The position goes into the arguments Bundle, which the platform restores when the
         * fragment is recreated.
         */
        fun newInstance(position: Int): SampleFragment {
            val fragment = SampleFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_SAMPLE_POSITION, position)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(sampleLayoutResArray[currentPosition], container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // At position 1, the menu list layout, tv_money gets a strikethrough by adding the flag to
        // its existing paint flags.
        if (currentPosition == 1) {
            tv_money.paintFlags = tv_money.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
