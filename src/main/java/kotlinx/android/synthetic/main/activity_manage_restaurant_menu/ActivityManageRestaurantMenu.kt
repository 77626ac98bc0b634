/*
 * Extension properties that look up this layout's views by id on any Activity. Each read calls
 * findViewById again and nothing is cached. They hold only after the activity has set this layout
 * as its content; before that, or with a view of another class, a read throws instead of giving
 * null.
 */
package kotlinx.android.synthetic.main.activity_manage_restaurant_menu

import android.app.Activity
import android.widget.TextView
import kr.co.dordetro.owner.R

// Views of layout activity_manage_restaurant_menu (RestaurantManagementActivity).
val Activity.tv_manage_menu: TextView get() = findViewById(R.id.tv_manage_menu)
val Activity.tv_manage_oe: TextView get() = findViewById(R.id.tv_manage_oe)
val Activity.tv_manage_delivery: TextView get() = findViewById(R.id.tv_manage_delivery)
val Activity.tv_manage_origin_mark: TextView get() = findViewById(R.id.tv_manage_origin_mark)
val Activity.tv_manage_review: TextView get() = findViewById(R.id.tv_manage_review)
val Activity.tv_manage_notice: TextView get() = findViewById(R.id.tv_manage_notice)
val Activity.tv_manage_delivery_takeout: TextView get() = findViewById(R.id.tv_manage_delivery_takeout)
