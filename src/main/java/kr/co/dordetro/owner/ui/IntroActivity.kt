package kr.co.dordetro.owner.ui

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.newrelic.agent.android.NewRelic
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.data.GlobalData
import kr.co.dordetro.owner.data.PushParamConstants
import kr.co.dordetro.owner.packet.LoginInfo
import kr.co.dordetro.owner.packet.ServiceInfo
import kr.co.dordetro.owner.service.account.AccountRepository
import kr.co.dordetro.owner.util.AppExitHelper
import kr.co.dordetro.owner.util.DeepLinkManager
import kr.co.dordetro.owner.util.PreferenceUtil
import kr.co.dordetro.owner.util.network.NetworkUtil
import kr.co.dordetro.owner.util.ui.DialogHelper
import java.util.ArrayList

/**
 * Launcher screen, also opened by a notification tap (extras intent_type="gcm", orderLink), by a deep
 * link (VIEW intent) and by ChangeHostActivity's restart. It keeps the link for MainActivity, loads
 * the service info, applies the kill and update gates, and then logs a registered device in (secret
 * key saved) and opens MainActivity, or opens the registration flow.
 */
class IntroActivity : AppCompatActivity() {

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NewRelic.startInteraction("Display IntroActivity")
        setContentView(R.layout.activity_intro)
        findViewById<TextView>(R.id.tv_label_version_info).text = getString(R.string.shell_intro_version, DordetroOwnerApp.version)

        // MainActivity opens a stored deep link in onResume, and the order page of a push in onCreate or onNewIntent.
        intent.dataString?.let { DeepLinkManager.storeAppLink(it) }
        intent.getStringExtra(PushParamConstants.EXTRA_PUSH_ORDER_LINK)?.takeIf { it.isNotEmpty() }?.let {
            GlobalData.getInstance().orderLink = it
        }

        fetchServiceInfo()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun fetchServiceInfo() {
        disposables.add(AccountRepository.fetchServiceInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(ErrorLogConsumer)
                .subscribe({ serviceInfo ->
                    DordetroOwnerApp.instance.setServiceInfo(serviceInfo)
                    checkServiceInfo(serviceInfo)
                }, { showConnectionError() }))
    }

    /**
     * A kill version only leads to the store; an update may be put off. An urgent notice inside its
     * time window is shown before going on.
     */
    private fun checkServiceInfo(serviceInfo: ServiceInfo) {
        val urgent = serviceInfo.urgent
        when {
            serviceInfo.needToKill ->
                DialogHelper.showDialog(this, getString(R.string.app_name), getString(R.string.shell_msg_kill_version), Runnable {
                    AppExitHelper.openMarket(this)
                    finish()
                }, false, null)
            urgent != null && urgent.isValidRange ->
                DialogHelper.showDialog(this, getString(R.string.notice), urgent.title, Runnable { checkUpdate(serviceInfo) }, false, null)
            else -> checkUpdate(serviceInfo)
        }
    }

    private fun checkUpdate(serviceInfo: ServiceInfo) {
        if (serviceInfo.needToUpdate) {
            DialogHelper.showConfirmDialog(this, getString(R.string.app_name), getString(R.string.shell_msg_update_available),
                    getString(R.string.shell_update), Runnable {
                AppExitHelper.openMarket(this)
                finish()
            }, getString(R.string.shell_later), Runnable { startApp() }, false)
        } else {
            startApp()
        }
    }

    /**
     * A saved secret key means the device is registered. Otherwise the registration flow takes over
     * (with IS_OPEN_FORCED it goes on to the restaurant check and MainActivity) and back from it
     * leaves the app.
     */
    private fun startApp() {
        val secretKey = PreferenceUtil.getString(this, "pref_key_secretkey", "")
        if (secretKey.isNullOrEmpty()) {
            startActivity(Intent(this, RegisterServiceActivity::class.java).putExtra("IS_OPEN_FORCED", true))
            finish()
        } else {
            login(secretKey)
        }
    }

    private fun login(secretKey: String) {
        val phoneNumber = PreferenceUtil.getString(this, "pref_key_my_phone", "")
        val pushToken = PreferenceUtil.getString(this, "pref_key_saved_gcm_reg_id", "")
        disposables.add(AccountRepository.loginDevice(phoneNumber, pushToken, secretKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(TraceLogConsumer)
                .subscribe({ loginInfo ->
                    if (LoginResultFilter.test(loginInfo)) onLoggedIn(loginInfo) else onLoginRefused(loginInfo)
                }, { showConnectionError() }))
    }

    private fun onLoggedIn(loginInfo: LoginInfo) {
        GlobalData.getInstance().appId = loginInfo.appId
        GlobalData.getInstance().setRestaurantList(loginInfo.restaurants ?: ArrayList())
        GlobalData.getInstance().setShowMall(loginInfo.showMall)
        PreferenceUtil.setString(this, "pref_key_app_id", loginInfo.appId)

        // The session is set now, so the push token can be registered with the server.
        AppExitHelper.registerFcmToken(this)

        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }

    /**
     * The server no longer knows this device: the saved keys are dropped and the device registers again.
     */
    private fun onLoginRefused(loginInfo: LoginInfo) {
        PreferenceUtil.setString(this, "pref_key_app_id", "")
        PreferenceUtil.setString(this, "pref_key_secretkey", "")
        val message = if (loginInfo.errorMessage.isEmpty()) getString(R.string.shell_msg_login_refused) else loginInfo.errorMessage
        DialogHelper.showDialog(this, getString(R.string.app_name), message, Runnable { startApp() }, false, null)
    }

    private fun showConnectionError() {
        val message = if (NetworkUtil.isConnected(this))
            getString(R.string.msg_failed_to_receive_from_server)
        else
            getString(R.string.msg_cannot_connect_server_check_netstate)
        DialogHelper.showDialog(this, getString(R.string.app_name), message, Runnable { finish() }, false, null)
    }
}
