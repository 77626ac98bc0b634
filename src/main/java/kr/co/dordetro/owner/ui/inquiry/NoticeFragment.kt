/*
 * Shows the owner's notice list, taken from the app-wide service info, in a vertical list, and
 * opens a tapped notice in WebViewActivity. The lazily built EventAdapter is shared by the loading
 * code, the click handler and the detail opener. onViewCreated sets up the back button, the list
 * layout and divider, and the date stream from the activity's TimerViewModel. onActivityCreated,
 * which runs after it, wires the item click, attaches the adapter and loads the events. Opening a
 * notice clears its new flag, records its id in EventReadStore and redraws the list before the
 * page opens.
 */
package kr.co.dordetro.owner.ui.inquiry

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.newrelic.agent.android.NewRelic
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ViewIds
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.common.controller.timer.TimerViewModel
import kr.co.dordetro.owner.common.ui.SafeRecyclerView
import kr.co.dordetro.owner.packet.data.EventInfo
import kr.co.dordetro.owner.tracking.sendScreen
import kr.co.dordetro.owner.ui.common.ui.BaseFragment
import kr.co.dordetro.owner.ui.custom.DateWithAppCodeLayout
import kr.co.dordetro.owner.ui.list.EventAdapter
import kr.co.dordetro.owner.ui.list.RestaurantAdapter
import kr.co.dordetro.owner.ui.web.WebViewActivity
import kr.co.dordetro.owner.util.AppExitHelper
import kr.co.dordetro.owner.util.db.EventReadStore

/**
 * 기능: 공지사항 화면
 */
class NoticeFragment : BaseFragment() {
    // region Private property
    private val listAdapter by lazy {
        // Built on first access and needs an attached context, so it must not be touched before
        // the fragment is attached.
        EventAdapter(requireContext())
    }
    // endregion Private property

    // region Private method
    private fun loadEvents() {
        val viewModel = listAdapter.viewModel
        // The view model is cleared first so that a reload starts from an empty list instead of
        // adding to the old entries.
        viewModel.clear()
        // When serviceInfo is null the list stays cleared and no change notification is sent.
        DordetroOwnerApp.instance.serviceInfo?.let {
            viewModel.addItems(it.eventList)
            viewModel.dataSetChangedListener()
        }
    }

    /**
     * Scoped to the activity, so this fragment shares one TimerViewModel instance with other
     * fragments of the same activity; the cast throws if the fragment is detached.
     */
    private fun timerViewModel() =
            ViewModelProviders.of(activity as FragmentActivity).get(TimerViewModel::class.java)
    // endregion Private method

    // region Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_main_center_notice, null)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val viewModel = listAdapter.viewModel

        // Items that are not EventInfo are ignored by the safe cast.
        viewModel.itemClickListener = { position ->
            val item = listAdapter.viewModel.getItem(position)
            val eventItemInfo = item as? EventInfo
            eventItemInfo?.apply {
                // Only the in-memory item is updated here; the read state is saved in
                // openNoticeDetail.
                isNewItem = false
                openNoticeDetail(id, title, url)
            }
        }

        // requireView is safe here because onActivityCreated runs after onCreateView and
        // onViewCreated.
        val recyclerView = requireView().findViewById<SafeRecyclerView>(ViewIds.rv_main)
        recyclerView?.adapter = listAdapter

        loadEvents()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NewRelic.startInteraction("Display NoticeFragment")
    }

    override fun onStart() {
        super.onStart()
        sendScreen("O1/CS/YGY_Notice")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(ViewIds.iv_back)?.setOnClickListener(NoticeBackClickListener)

        requireView().findViewById<SafeRecyclerView>(ViewIds.rv_main)?.apply {
            layoutManager = LinearLayoutManager(this@NoticeFragment.context, RecyclerView.VERTICAL, false)
            addItemDecoration(RestaurantAdapter.DividerDecoration(activity!!, RecyclerView.VERTICAL))
        }

        timerViewModel().titleObservable.apply {
            requireView().findViewById<DateWithAppCodeLayout>(ViewIds.ll_date_with_app_code).setDateTimeStream(
                    this)
        }
    }
    // endregion Lifecycle

    private fun openNoticeDetail(id: String?, title: String?, url: String?) {
        // Does nothing when the fragment is no longer attached to an activity.
        activity?.let {
            // Remember the notice as read before the list is redrawn
            val eventReadStore = EventReadStore(it)
            eventReadStore.open()
            eventReadStore.addEvent(id)
            eventReadStore.close()

            // Redraws the list so that the cleared new flag shows before the web page covers the
            // screen.
            listAdapter.notifyDataSetChanged()

            val intent = Intent(it, WebViewActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("URL", url)
            intent.putExtra("TYPE", 7)
            intent.putExtra("openNavigateThisPage", true)
            startActivityForResult(intent, 0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
    }

    // region Private object
    private object NoticeBackClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            AppExitHelper.goBack()
        }
    }
    // endregion Private object
}
