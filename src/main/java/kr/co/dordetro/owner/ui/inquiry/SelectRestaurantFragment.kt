/*
 * Fetches the restaurant list from MiscRepository off the main thread, keeps the entries of this
 * fragment's restaurantType in a RestaurantAdapter, and opens a tapped restaurant in
 * WebViewActivity. The type is read from the arguments bundle every time it is needed.
 * onViewCreated sets up the app code, the back button, the list layout and a subscription that
 * writes the timer's title into the date view. onActivityCreated then builds the adapter and
 * starts the load. Both subscriptions are disposed in onDestroyView. onStart records the screen
 * and, for type 1 only, stores the last access time.
 */
package kr.co.dordetro.owner.ui.inquiry

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subscribers.DisposableSubscriber
import io.reactivex.schedulers.Schedulers
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ViewIds
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.common.controller.timer.TimerViewModel
import kr.co.dordetro.owner.data.GlobalData
import kr.co.dordetro.owner.network.api.ApiClient
import kr.co.dordetro.owner.packet.CommonError
import kr.co.dordetro.owner.packet.RestaurantListInfo
import kr.co.dordetro.owner.packet.data.RestaurantInfo
import kr.co.dordetro.owner.service.misc.MiscRepository
import kr.co.dordetro.owner.tracking.sendScreen
import kr.co.dordetro.owner.ui.common.ui.BaseFragment
import kr.co.dordetro.owner.ui.list.RestaurantAdapter
import kr.co.dordetro.owner.ui.web.WebViewActivity
import kr.co.dordetro.owner.util.AppExitHelper
import kr.co.dordetro.owner.util.Logger
import kr.co.dordetro.owner.util.PreferenceUtil
import kr.co.dordetro.owner.util.network.NetworkUtil
import retrofit2.HttpException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 기능: list 화면
 */
class SelectRestaurantFragment() : BaseFragment() {

    // The type is kept in the arguments, so the fragment manager can recreate this fragment.
    constructor(restaurantType: Int) : this() {
        arguments = Bundle().apply { putInt("restaurant_type", restaurantType) }
    }

    /**
     * requireArguments throws if no arguments were set; if the bundle lacks the key, getInt
     * returns 0.
     */
    val restaurantType: Int
        get() = requireArguments().getInt("restaurant_type")

    // region Private property
    private var titleDisposable: Disposable? = null
    /**
     * Kept so that onDestroyView can stop the fetch from delivering results to a destroyed view.
     */
    private var listDisposable: Disposable? = null
    /**
     * Assigned in onActivityCreated before loadRestaurants runs, because the subscriber callbacks
     * read it.
     */
    private lateinit var restaurantsAdapter: RestaurantAdapter
    // endregion Private property

    // region Private method
    private fun loadRestaurants() {
        // Resolved before the request starts; the activity!! throws if the fragment is detached.
        val failureMessage = activity!!.getString(R.string.msg_failed_to_receive_from_server)

        // The work runs on the io scheduler and results come back on the main thread, so the
        // toasts and adapter updates run on the UI thread. subscribeWith returns the subscriber
        // itself, which is the Disposable stored here.
        listDisposable = MiscRepository
                .fetchRestaurantList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(ApiClient.handleErrors(Consumer<Throwable> { throwable ->
                    // Prefer the server's own error message, else a generic one depending on connectivity
                    var message: CharSequence = ""

                    // Only HTTP failures with a non-successful response are parsed. Example: a
                    // body with result "fail" and errorMessage "X" shows "X", but if either field
                    // is missing or empty, the generic text is used.
                    if (throwable is HttpException) {
                        throwable.response()?.let { response ->
                            if (!response.isSuccessful) {
                                // Gson returns null for a null body string, so a missing error
                                // body falls through to the generic message.
                                Gson().fromJson(response.errorBody()?.string(), CommonError::class.java)?.let {
                                    if (it.errorMessage?.isNotEmpty() == true &&
                                            it.result?.isNotEmpty() == true) {
                                        message = it.errorMessage!!
                                    }
                                }
                            }
                        }
                    }

                    // With no server message, the text depends on connectivity: an offline device
                    // gets the check-your-network message, and otherwise the failed-to-receive
                    // message is shown.
                    if (message.isEmpty()) {
                        Toast.makeText(context,
                                if (!NetworkUtil.isConnected(DordetroOwnerApp.appContext)) getString(R.string.msg_cannot_connect_server_check_netstate)
                                else getString(R.string.msg_failed_to_receive_from_server),
                                Toast.LENGTH_LONG)
                                .show()
                    } else {
                        Toast.makeText(context,
                                message,
                                Toast.LENGTH_LONG)
                                .show()
                    }
                }))
                .subscribeWith(object : DisposableSubscriber<RestaurantListInfo>(){
                    override fun onNext(value: RestaurantListInfo) {
                        // The result must equal "ok" in any letter case. Any other result,
                        // including null, shows the server's errorMessage, or the prepared failure
                        // text if that is null or empty.
                        if (value.result != null && value.result!!.equals("ok", ignoreCase = true)) {
                            // Entries are added by restaurantType, and the listener is then told
                            // that the data changed.
                            restaurantsAdapter.viewModel.addItemsOfType(value.restaurants, restaurantType)
                            restaurantsAdapter.viewModel.dataSetChangedListener()
                        } else {
                            val errorMessage = value.errorMessage
                            Toast.makeText(activity,
                                    if (errorMessage.isNullOrEmpty()) failureMessage else errorMessage,
                                    Toast.LENGTH_LONG)
                                    .show()
                        }
                    }

                    override fun onComplete() {}

                    // Runs after the doOnError handler and always shows the generic failure text,
                    // whatever that handler showed.
                    override fun onError(e: Throwable) {
                        Toast.makeText(activity, getString(R.string.msg_failed_to_receive_from_server), Toast.LENGTH_LONG)
                                .show()
                    }

                })
    }

    private fun timerViewModel() =
            ViewModelProviders.of(activity as FragmentActivity).get(TimerViewModel::class.java)
    // endregion Private method

    // region Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_main_center_select_restaurant, null)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Created here, so it exists before loadRestaurants subscribes and before any click can
        // reach it.
        restaurantsAdapter = RestaurantAdapter(requireActivity())
        restaurantsAdapter.viewModel.itemClickListener = { position ->
            val item = restaurantsAdapter.viewModel.getItem(position)
            val restaurantInfo = item as? RestaurantInfo
            restaurantInfo?.apply {
                // A null id or name is passed on as an empty string.
                openRestaurantPage(id ?: "", name ?: "")
            }
        }

        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.rv_main)
        recyclerView.adapter = restaurantsAdapter
        loadRestaurants()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Disposing the fetch and the title subscription keeps their callbacks from calling
        // requireView after the view is gone.
        listDisposable?.dispose()
        if (titleDisposable != null) {
            titleDisposable!!.dispose()
            titleDisposable = null
        }
    }

    override fun onStart() {
        super.onStart()
        sendScreen("O1/Management/ChooseRestaurant")
        // Stored as year-month-day hour:minute:second, formatted in the device's default locale.
        if (restaurantType == 1) {
            val lastAccessTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(
                    Date(System.currentTimeMillis()))
            PreferenceUtil.putString(DordetroOwnerApp.appContext,
                    "pref_key_last_access_time",
                    lastAccessTime)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The app code is shown only when GlobalData and its appId are both present; otherwise
        // tv_code keeps its layout text.
        if (GlobalData.getInstance() != null) {
            if (GlobalData.getInstance().appId != null) {
                requireView().findViewById<TextView>(ViewIds.tv_code).text = GlobalData.getInstance()
                        .appId
            }
        }

        requireView().findViewById<ImageView>(ViewIds.iv_back).setOnClickListener(SelectBackClickListener)
        requireView().findViewById<RecyclerView>(ViewIds.rv_main).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            addItemDecoration(RestaurantAdapter.DividerDecoration(activity!!, RecyclerView.VERTICAL))
        }

        // The title stream is observed on the main thread so that the TextView can be updated;
        // errors go to LogErrorConsumer.
        titleDisposable = timerViewModel().titleObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    requireView().findViewById<TextView>(ViewIds.tv_date).text = it
                }, LogErrorConsumer)
    }
    // endregion Lifecycle

    private fun openRestaurantPage(id: String, title: String) {
        context?.let { ctx ->
            val intent = Intent(ctx, WebViewActivity::class.java).apply {
                // Passes this fragment's restaurantType as the page type, together with the tapped
                // restaurant's id and name.
                putExtra("TYPE", restaurantType)
                putExtra("ID", id)
                putExtra("TITLE", title)
            }

            // Started from the context, so no result comes back to this fragment.
            ctx.startActivity(intent)
        }
    }

    // region Private object
    private object LogErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {
            // A null throwable logs a null message under TAG.
            Logger.error(TAG, throwable?.message)
        }
    }


    private object SelectBackClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            AppExitHelper.goBack()
        }
    }

    companion object {
        val TAG = "SelectRestaurantFragment"
    }
    // endregion Private object
}
