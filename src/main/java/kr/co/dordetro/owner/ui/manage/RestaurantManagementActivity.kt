/*
 * Shows a restaurant's management menu, reading the title and restaurant id from the launching
 * intent and binding a view model built from that id. Each menu row opens WebViewActivity with the
 * row's label as subtitle, the same title and id, and a fixed integer type per row. Back
 * navigation plays a slide-out animation, and each start reports a screen view.
 */
package kr.co.dordetro.owner.ui.manage

import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import kotlinx.android.synthetic.main.activity_manage_restaurant_menu.*
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.binding.ManageBinding
import kr.co.dordetro.owner.tracking.sendScreen
import kr.co.dordetro.owner.ui.common.ui.BaseActivity
import kr.co.dordetro.owner.ui.toolbar.MainToolbar
import kr.co.dordetro.owner.ui.web.WebViewActivity

class RestaurantManagementActivity : BaseActivity() {

    /**
     * Read lazily on first use; a missing intent or extra yields an empty string, which is still
     * forwarded to the view model and the web view.
     */
    private val title : String by lazy { intent?.getStringExtra("key-title") ?: "" }
    private val id: String by lazy { intent?.getStringExtra("key-id") ?: "" }

    /**
     * Created lazily, so the repository check in its init block starts only when onCreate binds
     * it.
     */
    private val restaurantManagementMenuViewModel by lazy { RestaurantManagementMenuViewModel(id) }

    private lateinit var binding : ManageBinding

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the transition override applies to the finish the back press
        // triggered.
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //레이아웃 설정
        binding = DataBindingUtil.setContentView(this, R.layout.activity_manage_restaurant_menu)
        binding.setViewModel(restaurantManagementMenuViewModel)
        //탭 설정
        initLayout()
        //타이틀 텍스트 설정
        setToolbarTitle(title)
        //탭 활성화
        setToolbarMode(MainToolbar.MODE_BACK)
        //메뉴판 관리
        tv_manage_menu.setOnClickListener{
            openWebView(tv_manage_menu.text.toString(), 2)
        }
        //오픈마트 관리
        tv_manage_oe.setOnClickListener{
            openWebView(tv_manage_oe.text.toString(), 3)
        }
//        배달지역 관리
        tv_manage_delivery.setOnClickListener{
            openWebView(tv_manage_delivery.text.toString(), 4)
        }
//        원산지 표시 관리
        tv_manage_origin_mark.setOnClickListener{
            openWebView(tv_manage_origin_mark.text.toString(), 5)
        }
//        리뷰 관리
        tv_manage_review.setOnClickListener{
            openWebView(tv_manage_review.text.toString(), 1)
        }
//        최근 소식 관리
        tv_manage_notice.setOnClickListener{
            openWebView(tv_manage_notice.text.toString(), 0)
        }
//        알뜰장보기 관리
        tv_manage_delivery_takeout.setOnClickListener{
            openWebView(tv_manage_delivery_takeout.text.toString(), 8)
        }
    }

    /**
     * Every row shares this launcher; only the subtitle and type differ between rows.
     */
    private fun openWebView(subtitle: String, type: Int) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("SUBTITLE", subtitle)
        intent.putExtra("TITLE", title)
        intent.putExtra("TYPE", type)
        intent.putExtra("ID", id)
        startActivity(intent)
    }

    override fun onStart() {
        super.onStart()
        sendScreen("O1/Management")
    }
}
