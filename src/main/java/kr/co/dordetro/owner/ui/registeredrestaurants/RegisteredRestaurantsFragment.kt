/*
 * Shows the owner's registered restaurants and opens the management screen for the one tapped. The
 * lazily built adapter owns the view model, and the navigator is built over that same model, so
 * items it loads appear in the list and row taps reach it. onViewCreated first wires the
 * navigator's callbacks, then sets up the list and starts loading, which either fills the model or
 * calls back to show the empty view.
 */
package kr.co.dordetro.owner.ui.registeredrestaurants

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieSyncManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.newrelic.agent.android.NewRelic

import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ViewIds
import kr.co.dordetro.owner.common.controller.timer.TimerViewModel
import kr.co.dordetro.owner.common.ui.SafeRecyclerView
import kr.co.dordetro.owner.ui.common.ui.BaseFragment
import kr.co.dordetro.owner.ui.custom.DateWithAppCodeLayout
import kr.co.dordetro.owner.ui.manage.RestaurantManagementActivity
import kr.co.dordetro.owner.ui.main.adapter.restaurant.RestaurantRegisterManagerAdapter
import kr.co.dordetro.owner.ui.registeredrestaurants.management.RegisteredRestaurantsNavigatorImpl
import kr.co.dordetro.owner.ui.registeredrestaurants.management.RestaurantManagementNavigator
import kr.co.dordetro.owner.util.AppExitHelper

class RegisteredRestaurantsFragment : BaseFragment() {

    /**
     * Built on first use and reads context at that moment, so first access must come after the
     * fragment is attached.
     */
    private val restaurantListAdapter by lazy { RestaurantRegisterManagerAdapter(context) }

    /**
     * Takes the adapter's view model, so first access here also creates the adapter.
     */
    private val navigator: RestaurantManagementNavigator by lazy {
        RegisteredRestaurantsNavigatorImpl(
                restaurantListAdapter.viewModel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NewRelic.startInteraction("Display RestaurantsManagementFragment")
        // Creates the instance that onResume and onPause later start and stop.
        CookieSyncManager.createInstance(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_registred_restaurants, container, false)

    override fun onPause() {
        super.onPause()
        CookieSyncManager.getInstance()?.stopSync()
    }

    override fun onResume() {
        super.onResume()
        CookieSyncManager.getInstance()?.startSync()
    }

    override fun onStart() {
        super.onStart()
        navigator.trackScreen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before loadRestaurants below: both callbacks are lateinit in the navigator, and
        // showEmptyView can be invoked during loading.
        setUpNavigator(navigator)

        requireView().findViewById<ImageView>(ViewIds.img_btn_back).setOnClickListener { AppExitHelper.goBack() }

        requireView().findViewById<SafeRecyclerView>(ViewIds.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = restaurantListAdapter
        }

        requireView().findViewById<TextView>(ViewIds.tv_call_center).setOnClickListener {
            AppExitHelper.callCallCenter(context)
        }

        // Resets to the list-visible state on each view creation; only the showEmptyView callback
        // flips these when no restaurants exist.
        requireView().findViewById<TextView>(ViewIds.tv_empty_view).apply {
            visibility = View.GONE
        }
        requireView().findViewById<SafeRecyclerView>(ViewIds.recycler_view).apply {
            visibility = View.VISIBLE
        }
        navigator.loadRestaurants()

        // The header text follows the title stream of the activity-scoped TimerViewModel.
        requireView().findViewById<DateWithAppCodeLayout>(ViewIds.view_date_with_app_code)
                .setDateTimeStream(timerViewModel.titleObservable)
    }

    /**
     * Looked up on each access in the activity's ViewModel store, so fragments of the same
     * activity share one instance; the fragment must be attached to a FragmentActivity here.
     */
    private val timerViewModel
        get() = ViewModelProviders.of(activity as FragmentActivity)[TimerViewModel::class.java]

    private fun setUpNavigator(navigator: RestaurantManagementNavigator) {
        // Receives the tapped restaurant's name and id and passes them as the key-title and key-id
        // extras.
        navigator.goToManageMenu = { name, id ->
            val intent = Intent(context, RestaurantManagementActivity::class.java).apply {
                putExtra("key-title", name)
                putExtra("key-id", id)
            }
            startActivity(intent)
        }

        navigator.showEmptyView = {
            requireView().findViewById<TextView>(ViewIds.tv_empty_view).apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<SafeRecyclerView>(ViewIds.recycler_view).apply {
                visibility = View.GONE
            }
        }
    }

    companion object
}
