/*
 * Shows the owner's orders as a tabbed pager of order types and keeps it in step with a view model
 * shared across the activity. When the view is created, the fragment subscribes to the view
 * model's loading, tab-count and error streams, then wires up the pager, its custom tabs and the
 * refresh and top buttons. Each call to loadPage, whether from resume, a tab click or refresh,
 * asks the view model for that tab's orders and re-emits the tab position. Results come back
 * through the subscribed streams on the main thread until onDestroyView clears them.
 */
package kr.co.dordetro.owner.ui.order2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import com.newrelic.agent.android.NewRelic
import kotlinx.android.synthetic.main.fragment_order_list_main.view.*
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.sound.AlarmSoundPlayer
import kr.co.dordetro.owner.tracking.sendScreen
import kr.co.dordetro.owner.ui.common.ui.BaseFragment
import kr.co.dordetro.owner.ui.order.pager.OrderTypePagerAdapter
import kr.co.dordetro.owner.ui.orderlist2.OrderListMainViewModel
import kr.co.dordetro.owner.util.Logger
import kr.co.dordetro.owner.util.network.NetworkUtil
import kr.co.dordetro.owner.util.plusAssign

class OrderListMainFragment : BaseFragment() {

    /**
     * The view model is scoped to the activity, so other fragments of the same activity get the
     * same instance; the fragment must be attached the first time this is read.
     */
    private val orderListMainViewModel: OrderListMainViewModel by lazy {
        ViewModelProviders.of(activity!!).get(OrderListMainViewModel::class.java)
    }

    private val disposables = CompositeDisposable()

    /**
     * The adapter is built on childFragmentManager, so the page fragments are children of this
     * fragment rather than of the activity.
     */
    private val orderListMainPagerAdapter: OrderTypePagerAdapter by lazy {
        OrderTypePagerAdapter(childFragmentManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NewRelic.startInteraction("Display OrderListMainFragment")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with a null parent, so layout params declared on the root are not
        // resolved against the container.
        return inflater.inflate(R.layout.fragment_order_list_main, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subscriptions go into this fragment's disposables, which onDestroyView clears, since the
        // view model outlives the view and the fragment.
        bindViewModel(orderListMainViewModel)
        setupViews()
    }

    override fun onStart() {
        super.onStart()
        sendScreen("O1/OrderBill/Waiting")
    }

    override fun onResume() {
        super.onResume()
        // The visible page reloads on every resume, so coming back to the screen shows fresh
        // orders.
        loadPage(requireView().view_pager_order_list.currentItem)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment's subscriptions are dropped here, so later emissions from the longer-lived
        // view model never reach requireView on a destroyed view.
        disposables.clear()
        view?.view_pager_order_list?.adapter = null
        childFragmentManager.fragments.clear()
    }

    companion object {
        @JvmStatic
        fun newInstance(): OrderListMainFragment = OrderListMainFragment()
    }

    private fun setupViews() {
        view?.view_pager_order_list?.adapter = orderListMainPagerAdapter
        with(requireView().tab_order_type) {
            // Each tab is inflated from its own layout and filled by the adapter; showTabCount
            // later finds its count and icon views inside these tab views.
            setCustomTabView { container, position, _ ->
                LayoutInflater.from(container.context)
                    .inflate(R.layout.layout_order_list_type_tab, container, false).also { tabItemView ->
                        orderListMainPagerAdapter.bindTabView(tabItemView, position)
                    }
            }
            setViewPager(view?.view_pager_order_list)
            setOnTabClickListener { position ->
                loadPage(position)
            }
        }

        requireView().iv_refresh_order_list.setOnClickListener {
            loadPage(requireView().view_pager_order_list.currentItem)
        }

        requireView().iv_top_order_list.setOnClickListener {
            // Only the current position is re-emitted here; no orders are requested.
            orderListMainViewModel.emitTabPosition(requireView().view_pager_order_list.currentItem)
        }
    }

    /**
     * When the fragment is hidden, the progress and request are skipped but the position is still
     * emitted; for example, loadPage(2) while hidden only calls emitTabPosition(2).
     */
    private fun loadPage(position: Int) {
        if(!isHidden) {
            showProgress()
            orderListMainViewModel.requestOrderList(position)
        }
        orderListMainViewModel.emitTabPosition(position)
    }

    /**
     * The arguments come from the tab-count stream's pair: (0, 3) sets "3" and shows the icon,
     * while (1, 3) sets "3" and hides it. If no tab exists at that index, nothing changes.
     */
    private fun showTabCount(tabIndex: Int, totalCount: Int) =
        requireView().tab_order_type.getTabAt(tabIndex)?.apply {
            findViewById<TextView>(R.id.tv_tab_order_count).text = totalCount.toString()
            // The new-order icon is only shown on the first tab while it holds orders
            findViewById<ImageView>(R.id.iv_new_order_icon).visibility =
                if (tabIndex == 0 && totalCount > 0) View.VISIBLE else View.GONE
        }

    /**
     * This returns false when there is no view, because a null item never equals 0.
     */
    fun isFirstTabSelected() = view?.view_pager_order_list?.currentItem == 0

    fun resetToFirstTab() {
        // Completing on the main thread moves the body onto that thread. The subscription is held
        // by the view model's disposables, not the fragment's, so the body reaches the view only
        // through nullable calls.
        orderListMainViewModel.disposables += Completable.complete().observeOn(AndroidSchedulers.mainThread()).subscribe(Action {
            if(!isHidden) {
                orderListMainViewModel.requestOrderList(0)
                orderListMainViewModel.emitTabPosition(0)
                view?.view_pager_order_list?.currentItem = 0
            }
            // Stop the alarm once no order needs it anymore
            if(!orderListMainViewModel.isAlarmNeeded){
                AlarmSoundPlayer.stopAlarm()
            }
        }, Consumer<Throwable> {
            Logger.error(it.message)
        })
    }

    fun bindViewModel(viewModel: OrderListMainViewModel) {
        disposables += viewModel.getLoadingSubject().observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (it) showProgress() else dismissProgress()
        }, {
            Logger.error("OrderListMainFragment", "@## progressVisibility error ${it.message}")
        })
        disposables += viewModel.getTabCountSubject().observeOn(AndroidSchedulers.mainThread()).subscribe({
            showTabCount(it.first, it.second)
        }, {
            Logger.error("OrderListMainFragment", "@## totalCount error ${it.message}")
        })

        disposables += viewModel.getErrorMessageSubject().observeOn(AndroidSchedulers.mainThread()).subscribe({ message ->
            if(message.isNullOrEmpty()) {
                showServerErrorToast()
            } else {
                Toast.makeText(DordetroOwnerApp.instance, message, Toast.LENGTH_LONG).show()
            }
        }, {
            showServerErrorToast()
        })
    }

    private fun showServerErrorToast() {
        DordetroOwnerApp.appContext?.let {
            // The toast text depends on connectivity: when connected, the server is blamed;
            // otherwise the user is told to check the network.
            Toast.makeText(it, if (NetworkUtil.isConnected(it)) {
                it.getString(R.string.msg_failed_to_receive_from_server)
            } else {
                it.getString(R.string.msg_cannot_connect_server_check_netstate)
            }, Toast.LENGTH_LONG).show()
        }
    }
}
