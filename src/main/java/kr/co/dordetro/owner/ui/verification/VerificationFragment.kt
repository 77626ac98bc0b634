/*
 * Sends a code, typed or forwarded from the SMS, to AccountRepository.registerDevice, together
 * with the phone number held by RegisterServiceActivity and the saved push token. The call runs on
 * an io thread and its reply is handled on the main thread. A reply whose result is ok stores the
 * secret key, app id and phone in preferences, fills GlobalData, registers the push token and
 * calls finishRegistration(true); any other result shows the server's message. An HTTP error of
 * already_registered opens a dialog that sends the same request again with forceRegister true. The
 * subscription is held in disposables, which onDestroyView clears.
 */
package kr.co.dordetro.owner.ui.verification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.data.GlobalData
import kr.co.dordetro.owner.network.api.ApiClient
import kr.co.dordetro.owner.packet.CommonError
import kr.co.dordetro.owner.packet.RegisterInfo
import kr.co.dordetro.owner.service.account.AccountRepository
import kr.co.dordetro.owner.ui.DebugLogConsumer
import kr.co.dordetro.owner.ui.NonEmptyStringFilter
import kr.co.dordetro.owner.ui.RegisterServiceActivity
import kr.co.dordetro.owner.ui.common.ui.BaseFragment
import kr.co.dordetro.owner.ui.verification.contract.VerificationView
import kr.co.dordetro.owner.util.AppExitHelper
import kr.co.dordetro.owner.util.PreferenceUtil
import kr.co.dordetro.owner.util.network.NetworkUtil
import kr.co.dordetro.owner.util.ui.DialogHelper
import retrofit2.HttpException
import java.util.ArrayList

/**
 * Code-entry screen pushed by MobileAuthFragment. The code comes from the SMS (RegisterServiceActivity
 * forwards it) or is typed in; registering the device saves the secret key, app id and phone, fills
 * GlobalData and lets the activity lead on through finishRegistration.
 */
class VerificationFragment : BaseFragment() {

    private val disposables = CompositeDisposable()
    private var codeEdit: EditText? = null
    /**
     * Set by setVerificationCode and kept even while there is no view, so onViewCreated fills the
     * field from it before it asks the activity.
     */
    private var pendingCode: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_verification, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        codeEdit = view.findViewById(R.id.inputCertificationEdit)
        // The button always asks for a normal registration; only the already_registered dialog
        // calls submit(true).
        view.findViewById<View>(R.id.registerServiceBtn).setOnClickListener { submit(false) }

        // A code that came by SMS before this screen was shown is kept by the activity.
        (pendingCode ?: (activity as? VerificationView)?.getVerificationCode())?.let { codeEdit?.setText(it) }
    }

    override fun onDestroyView() {
        disposables.clear()
        codeEdit = null
        super.onDestroyView()
    }

    /**
     * Called by RegisterServiceActivity with the code read from the SMS.
     */
    fun setVerificationCode(code: String) {
        pendingCode = code
        codeEdit?.setText(code)
    }

    private fun submit(forceRegister: Boolean) {
        // With no view this gives an empty string rather than null.
        val code = codeEdit?.text?.toString()?.trim().orEmpty()
        if (!NonEmptyStringFilter.test(code)) {
            codeEdit?.requestFocus()
            return
        }
        val activity = activity as? RegisterServiceActivity ?: return
        // Without the number that MobileAuthFragment gave the activity through setMobileNumber,
        // nothing is sent and no progress is shown.
        val mobileNumber = activity.mobileNumber ?: return
        // When no token has been saved yet, an empty token is sent.
        val pushToken = PreferenceUtil.getString(activity, "pref_key_saved_gcm_reg_id", "")

        showProgress()
        disposables.add(AccountRepository.registerDevice(mobileNumber, code, pushToken, forceRegister)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(ApiClient.handleErrors(Consumer { e ->
                    dismissProgress()
                    showError(e)
                }))
                .subscribe({ info ->
                    dismissProgress()
                    onRegistered(info, mobileNumber)
                }, DebugLogConsumer))
    }

    private fun onRegistered(info: RegisterInfo, mobileNumber: String) {
        val ctx = context ?: return
        // The server can answer without an HTTP error but with a result other than ok; that counts
        // as a failure and shows the server's message, or a generic one when the message is empty.
        if (!"ok".equals(info.result, ignoreCase = true)) {
            Toast.makeText(ctx, if (info.errorMessage.isEmpty()) getString(R.string.msg_failed_to_receive_from_server) else info.errorMessage, Toast.LENGTH_LONG).show()
            return
        }

        PreferenceUtil.setString(ctx, "pref_key_secretkey", info.secretKey)
        PreferenceUtil.setString(ctx, "pref_key_app_id", info.appId)
        // The phone stored here is the one that was sent, not one taken from the reply.
        PreferenceUtil.setString(ctx, "pref_key_my_phone", mobileNumber)
        GlobalData.getInstance().appId = info.appId
        // A null restaurant list in the reply becomes an empty list.
        GlobalData.getInstance().setRestaurantList(info.restaurants ?: ArrayList())
        GlobalData.getInstance().setShowMall(info.showMall)

        // The device now has a session, so its push token can be registered.
        AppExitHelper.registerFcmToken(ctx)
        (activity as? RegisterServiceActivity)?.finishRegistration(true)
    }

    /**
     * A number registered on another device may be moved here when the user agrees (force_register);
     * other server errors show their message, and failures without a reply tell a server problem
     * apart from no network.
     */
    private fun showError(e: Throwable) {
        // The dialog and toasts need a live screen, so an error that arrives after the screen is
        // gone is dropped.
        if (isDetachedOrFinishing) return
        val ctx = context ?: return

        if (e is HttpException) {
            val error = try {
                // The error body is read as CommonError; a body that can't be parsed makes error
                // null, which leads to the generic toast below.
                Gson().fromJson(e.response()?.errorBody()?.string(), CommonError::class.java)
            } catch (ex: Exception) {
                null
            }
            if ("already_registered".equals(error?.result, ignoreCase = true)) {
                // OK sends the request again with forceRegister true, reading the code from the
                // field once more, and only if the fragment is still there. Cancel runs nothing,
                // and because cancelable is false, back can't close the dialog.
                DialogHelper.showTwoButtonDialog(ctx, getString(R.string.notice), getString(R.string.shell_verification_force_register),
                        getString(R.string.ok), Runnable { if (!isDetachedOrFinishing) submit(true) },
                        getString(R.string.cancel), null, false)
            } else {
                val message = error?.errorMessage
                Toast.makeText(ctx, if (message.isNullOrEmpty()) getString(R.string.msg_failed_to_receive_from_server) else message, Toast.LENGTH_LONG).show()
            }
        } else {
            // When no HTTP reply came, a connected network points to a server problem; otherwise
            // the user is asked to check the network.
            Toast.makeText(ctx, if (NetworkUtil.isConnected(DordetroOwnerApp.appContext))
                getString(R.string.msg_failed_to_receive_from_server)
            else
                getString(R.string.msg_cannot_connect_server_check_netstate), Toast.LENGTH_LONG).show()
        }
    }
}
