package kr.co.dordetro.owner.ui.order.dialog

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.common.controller.DialogFragmentPresenterProviders
import kr.co.dordetro.owner.fcm.push.PushStatus
import kr.co.dordetro.owner.util.plusAssign

/**
 * The subscriber of DordetroOwnerApp.newOrderSubject. While an activity is resumed it listens to
 * the push state: HasPush shows the order-arrival dialog in that activity, NoPush dismisses it.
 * The subject keeps its last state, so an activity resumed while a push is still open shows the
 * dialog too.
 */
object NewOrderDialogController : Application.ActivityLifecycleCallbacks {

    private val disposables = CompositeDisposable()

    @JvmStatic
    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity !is FragmentActivity) return
        val presenter = DialogFragmentPresenterProviders.of(activity)
        disposables += DordetroOwnerApp.newOrderSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { status ->
                when (status) {
                    is PushStatus.HasPush -> presenter.show(NewOrderDialogFragment.newInstance(status), NewOrderDialogFragment.TAG)
                    is PushStatus.NoPush -> presenter.dismiss(NewOrderDialogFragment.TAG)
                }
            }
    }

    override fun onActivityPaused(activity: Activity) {
        disposables.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
