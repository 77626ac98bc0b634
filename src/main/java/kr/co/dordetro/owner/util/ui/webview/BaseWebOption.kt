/*
 * An immutable set of web page options that can travel in a Bundle or Intent through a
 * hand-written Parcelable: the URL plus two flags, each stored as an int.
 */
package kr.co.dordetro.owner.util.ui.webview

import android.os.Parcel
import android.os.Parcelable

/**
 * 엔트리 풀 옵션
 * @url 주소
 * @onlyNavigateInThisPage 이 페이지내에서만 네비게이션 해야하는지 여부, 기본값: false
 * @zoomIn 줌 in 설정 여부. 기본값:false
 */
data class BaseWebOption(
    val url: String,
    val onlyNavigateInThisPage: Boolean = false,
    val zoomIn: Boolean = false
) : Parcelable {

    /**
     * The write order here must match the reads in createFromParcel. Flags are written as 1 or 0
     * and read back as true for any non-zero value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeInt(if (onlyNavigateInThisPage) 1 else 0)
        dest.writeInt(if (zoomIn) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR: Parcelable.Creator<BaseWebOption> {
        override fun createFromParcel(src: Parcel): BaseWebOption =
            BaseWebOption(
                url = src.readString() ?: "",
                onlyNavigateInThisPage =  if (src.readInt() != 0) true else false,
                zoomIn =  if (src.readInt() != 0) true else false
            )

        override fun newArray(size: Int): Array<BaseWebOption?> =
            arrayOfNulls(size)
    }
}
