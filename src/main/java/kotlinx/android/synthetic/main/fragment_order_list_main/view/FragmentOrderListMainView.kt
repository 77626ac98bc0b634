/*
 * Extension properties on a View, meant to be read on the inflated root of
 * fragment_order_list_main; each read searches that view and its descendants again.
 */
package kotlinx.android.synthetic.main.fragment_order_list_main.view

import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.ogaclejapan.smarttablayout.SmartTabLayout
import kr.co.dordetro.owner.R

val View.tab_order_type: SmartTabLayout get() = findViewById(R.id.tab_order_type)
val View.view_pager_order_list: ViewPager get() = findViewById(R.id.view_pager_order_list)
val View.iv_refresh_order_list: ImageView get() = findViewById(R.id.iv_refresh_order_list)
val View.iv_top_order_list: ImageView get() = findViewById(R.id.iv_top_order_list)
