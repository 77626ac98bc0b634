/*
 * Extension properties that look up the web page screen's views by id on any Activity, on every
 * read.
 */
package kotlinx.android.synthetic.main.activity_webview

import android.app.Activity
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.webkit.WebView
import kr.co.dordetro.owner.R

// Views of layout activity_webview (WebViewActivity). iv_back and iv_top may be absent.
val Activity.webview_main: WebView get() = findViewById(R.id.webview_main)
val Activity.pb_loading: ProgressBar get() = findViewById(R.id.pb_loading)
val Activity.tv_menu_title: TextView get() = findViewById(R.id.tv_menu_title)
/**
 * Nullable, so a layout without this id gives null here and callers must use ?.; the other entries
 * throw instead.
 */
val Activity.iv_back: ImageView? get() = findViewById(R.id.iv_back)
val Activity.iv_top: ImageView? get() = findViewById(R.id.iv_top)
