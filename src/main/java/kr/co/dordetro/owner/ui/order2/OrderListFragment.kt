/*
 * Shows one tab of the order list, picked by the "type" argument, in a RecyclerView. The tab
 * shares an activity-scoped OrderListMainViewModel with other fragments of the same activity,
 * which holds the paging cursor, per-tab "has next" state and a scroll-to-top signal. It also has
 * its own adapter model and an OrderListViewModel that is built from both. Scrolling near the end
 * requests the next page, and a tapped item opens its detail page in a web view. Subscriptions go
 * into viewModel.disposables and are cleared in onDestroyView. The countdown starts in onResume
 * and its resources are released in onPause.
 */
package kr.co.dordetro.owner.ui.order2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ViewIds
import kr.co.dordetro.owner.base.lifecycle.ViewModelDelegate
import kr.co.dordetro.owner.base.lifecycle.createFactory
import kr.co.dordetro.owner.base.lifecycle.getCustomKey
import kr.co.dordetro.owner.packet.data.OrderListInfoData
import kr.co.dordetro.owner.ui.common.ui.BaseFragment
import kr.co.dordetro.owner.ui.orderlist.OrderListAdapter
import kr.co.dordetro.owner.ui.orderlist.viewmodel.OrderListViewModelImpl as OrderListAdapterViewModel
import kr.co.dordetro.owner.ui.orderlist2.OrderListMainViewModel
import kr.co.dordetro.owner.ui.orderlist2.OrderListViewModel
import kr.co.dordetro.owner.ui.web.WebViewActivity
import kr.co.dordetro.owner.util.plusAssign
import kr.co.dordetro.owner.util.Logger

class OrderListFragment : BaseFragment() {

    /**
     * Scoped to the activity, so every tab fragment of that activity sees the same instance;
     * activity!! throws if this is first read while detached.
     */
    private val mainViewModel: OrderListMainViewModel by lazy {
        ViewModelProviders.of(activity!!).get(OrderListMainViewModel::class.java)
    }

    /**
     * Built directly rather than taken from a provider, on first use; context!! requires the
     * fragment to be attached at that moment.
     */
    private val adapterViewModel: OrderListAdapterViewModel by lazy {
        OrderListAdapterViewModel(context!!)
    }

    /**
     * The factory hands out adapterViewModel only when the fragment's store has no model under the
     * key yet; otherwise the stored model is given to the adapter.
     */
    private val recyclerAdapter: OrderListAdapter by lazy {
        val factory = createFactory { adapterViewModel }
        val factoryProvider = ViewModelProviders.of(this, factory)
        val providedAdapterViewModel = if ("".isNotEmpty()) {
            factoryProvider.get("", OrderListAdapterViewModel::class.java)
        } else {
            factoryProvider.get(OrderListAdapterViewModel::class.java.getCustomKey(), OrderListAdapterViewModel::class.java)
        }
        OrderListAdapter(providedAdapterViewModel)
    }

    /**
     * The builder passes the shared main model, the adapter model and the tab type, so the tab
     * type is fixed when the model is first built.
     */
    private val viewModel: OrderListViewModel by ViewModelDelegate<OrderListViewModel>(false, this, OrderListViewModel::class.java.getCustomKey(), OrderListViewModel::class.java) {
        OrderListViewModel(mainViewModel, adapterViewModel, getType())
    }

    private fun getType(): Int {
        // Missing arguments or a missing "type" key both give tab 0.
        return arguments?.getInt("type", 0) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_list, null)
    }

    /*
     * 스크롤 위치를 체크하기 위한 리스너.
     * 마지막으로 보이는 위치가 itemCount - 2 인 경우 다음 데이터 호출
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // The cast depends on the LinearLayoutManager set in onViewCreated.
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val itemCount = recyclerAdapter.itemCount
            val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
            if (mainViewModel.hasNextForTab(getType())) {
                // Paging fires once the last visible position reaches itemCount - 2, for example
                // 18 with 20 items, also when a fling lands further on.
                if (lastVisibleItem >= itemCount - 2) {
                    val orderNumber = mainViewModel.getLastOrderNumber()
                    // The cursor is taken, so each page is asked for once; its answer sets the next.
                    mainViewModel.setLastOrderNumber(null)
                    // While the cursor is null, for instance with a request still pending,
                    // scrolling requests nothing.
                    orderNumber?.let { mainViewModel.requestOrderListByNumber(getType(), orderNumber) }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter model's subscriptions are cleared before the view model is cleared.
        with(adapterViewModel.disposables) {
            clear()
        }
        // Clears this fragment's own model, which also disposes the scroll-top and detail
        // subscriptions added in onViewCreated.
        viewModel.clear()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so the countdown only runs while the fragment is resumed.
        adapterViewModel.releaseResources()
    }

    override fun onResume() {
        super.onResume()
        // With no orders in total, no countdown is started.
        if (mainViewModel.getCurrentTotalCount() > 0) {
            adapterViewModel.startCountdown(getType())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(ViewIds.rv_order_list)?.let { recyclerView ->
            with(recyclerView) {
                layoutManager = LinearLayoutManager(activity)
                adapter = recyclerAdapter
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
                addOnScrollListener(scrollListener)
            }
        }
        // Both observers are registered on every view creation and are disposed again in
        // onDestroyView.
        observeScrollTop(mainViewModel)
        observeDetailNavigation(viewModel)
    }

    private fun observeScrollTop(vm: OrderListMainViewModel) {
        val disposable = vm.getPositionSubject()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::scrollTop, ScrollTopErrorLogger)
        // Added to this fragment's own view model, which onDestroyView clears.
        viewModel.disposables += disposable
    }

    // 현재 탭 타입과 같으면 화면에 보이는 리스트를 맨 위로 스크롤
    private fun scrollTop(tabType: Int?) {
        if (tabType == getType()) {
            // Only the tab whose type matches scrolls, and only while the fragment is visible.
            view?.findViewById<RecyclerView>(ViewIds.rv_order_list)?.takeIf { isVisible }?.scrollToPosition(0)
        }
    }

    private fun observeDetailNavigation(vm: OrderListViewModel) {
        val disposable = vm.getListItemSubject()
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::goToDetailWebView, GoToDetailErrorLogger)
        vm.disposables += disposable
        // The view model calls back into this fragment to append the bottom item.
        vm.addBottomItem = this::addBottomItem
    }

    private fun addBottomItem() {
        if (isDetachedOrFinishing())
            return
        // 리스트 끝에 타입 3 아이템을 추가하고 변경된 위치를 알려줌.
        view?.findViewById<RecyclerView>(ViewIds.rv_order_list)?.post {
            with(adapterViewModel) {
                addItem(null, 3)
                getItemChangedListener().invoke(getSize() - 1)
            }
        }
    }

    private fun goToDetailWebView(data: OrderListInfoData) {
        val title = getString(R.string.order_accept_details)
        openWebView(title, data.orderLink)
    }

    private object ScrollTopErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Logger.error(TAG, "@## scrollTop error " + t.message)
        }
    }

    private object GoToDetailErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Logger.error(TAG, "@## goToDetailWebView error " + t.message)
        }
    }

    /**
     * Opens WebViewActivity with the title, the URL, a fixed TYPE extra and openNavigateThisPage
     * set to true.
     */
    private fun openWebView(title: String, url: String) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("TITLE", title)
        intent.putExtra("URL", url)
        intent.putExtra("TYPE", 6)
        intent.putExtra("openNavigateThisPage", true)
        startActivity(intent)
    }

    companion object {
        private const val TAG = "OrderListFragment"
    }
}
