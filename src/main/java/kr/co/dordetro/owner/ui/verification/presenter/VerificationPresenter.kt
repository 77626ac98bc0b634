/*
 * Sends a phone number to the account service to request a verification code and reports the
 * outcome through an Int stream the screen can observe. submitPhoneNumber pushes into a
 * BehaviorSubject that is subscribed in init, so each number triggers requestVerificationCode. A
 * response whose result is ok emits SUCCESS_CODE. Server errors become dialogs or toasts chosen by
 * the error's result field, and some dialog buttons emit RETRY_CODE. The fragment supplies
 * strings, context and dialogs, and its isDetachedOrFinishing flag gates most UI work.
 */
package kr.co.dordetro.owner.ui.verification.presenter

import android.text.TextUtils
import android.widget.Toast
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.DordetroOwnerApp
import kr.co.dordetro.owner.util.AppExitHelper
import kr.co.dordetro.owner.util.Logger
import kr.co.dordetro.owner.util.PreferenceUtil
import kr.co.dordetro.owner.util.network.NetworkUtil
import kr.co.dordetro.owner.network.api.ApiClient
import kr.co.dordetro.owner.packet.CommonError
import kr.co.dordetro.owner.packet.VerificationResult
import kr.co.dordetro.owner.service.account.AccountRepository
import kr.co.dordetro.owner.ui.common.ui.BaseFragment
import kr.co.dordetro.owner.util.ui.DialogHelper
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.TimeUnit

class VerificationPresenter(val fragment: BaseFragment) {
    /**
     * The subscription made in init exists before any submit, so every submitted number reaches
     * requestVerificationCode.
     */
    private val phoneNumberSubject: BehaviorSubject<String> = BehaviorSubject.create() // receive phone number from UI
    /**
     * Emits SUCCESS_CODE or RETRY_CODE without replay, so observers that subscribe after an
     * emission miss it.
     */
    private val afterRequestVerificationCodeSubject: PublishSubject<Int> = PublishSubject.create()

    companion object {
        const val SUCCESS_CODE = 0
        // Emitted when the user chooses to re-enter the number from an error dialog.
        var RETRY_CODE = 1
    }

    /**
     * hide() exposes only the Observable side, so callers cannot push codes themselves.
     */
    fun getAfterRequestVerificationStream(): Observable<Int>
        = afterRequestVerificationCodeSubject.hide()


    /**
     * Runs after the subject properties above are initialised, because Kotlin runs property
     * initialisers and init blocks in declaration order.
     */
    init {
        // 화면으로부터 전달받은 전화번호로 인증 진행을 위한 작업 파이프라인 생성.
        subscribeToPhoneNumber()
    }

    fun submitPhoneNumber(phoneNumber: String)
        = phoneNumberSubject.onNext(phoneNumber)

    private fun subscribeToPhoneNumber() {
        // Errors and completion are ignored; the shown code never completes or errors the subject.
        phoneNumberSubject.hide().subscribe(object: io.reactivex.observers.DisposableObserver<String>() {
            override fun onNext(phoneNumber: String) {
                this@VerificationPresenter.requestVerificationCode(phoneNumber)
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        })
    }

    /**
     * Builds one request per submitted number; results are observed on the main thread so that the
     * dialog and toast code can touch views.
     */
    private fun requestVerificationCode(phoneNumber: String) {
        AccountRepository
                .fetchVerification(phoneNumber)
                .subscribeOn(Schedulers.io())
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(ApiClient.handleErrors({ throwable ->
                    if (throwable is HttpException) {
                        val errorResponse = throwable.response()
                        // Only non-2xx HTTP responses are parsed; non-HTTP throwables take the
                        // connectivity toast in the outer else branch.
                        if (errorResponse != null && !errorResponse.isSuccessful) {
                            try {
                                // The error body is parsed as CommonError JSON; reading the body
                                // can throw IOException, which is caught at the end of this block.
                                val commonError = Gson().fromJson(errorResponse.errorBody()?.string(), CommonError::class.java)

                                // Dialogs need a result code and a live fragment; otherwise a
                                // generic toast is shown if the fragment is still alive.
                                if (commonError != null && !commonError.result.isNullOrEmpty() && !fragment.isDetachedOrFinishing) {
                                    // Local helper for one-button alerts whose confirm action
                                    // finishes the host activity.
                                    fun showErrorDialog(title: String, body: String) {
                                        DialogHelper.showAlertDialog(fragment.context, title, body, Runnable {
                                            if (!fragment.isDetachedOrFinishing) {
                                                fragment.activity?.finish()
                                            }
                                        }, false, null)
                                    }

                                    val alertTitle = fragment.getString(R.string.notice)

                                    if ("error".equals(commonError.result, ignoreCase = true)) {
                                        // Result codes are compared ignoring case, so ERROR or
                                        // error both land here. Re-enter emits RETRY_CODE, and the
                                        // other button calls through AppExitHelper only while the
                                        // fragment is alive.
                                        DialogHelper.showTwoButtonDialog(fragment.activity, alertTitle,
                                                fragment.getString(R.string.send_veri_error_unregister_at_cs),
                                                fragment.getString(R.string.re_input), Runnable { afterRequestVerificationCodeSubject.onNext(RETRY_CODE) },
                                                fragment.getString(R.string.call_cs_center), Runnable {
                                            if (!fragment.isDetachedOrFinishing) {
                                                AppExitHelper.callPhone(fragment.activity)
                                            }
                                        }, false)
                                    } else if ("ban_error".equals(commonError.result, ignoreCase = true)) {
                                        // Both ban_error and sms_error end the screen once the
                                        // alert is confirmed.
                                        showErrorDialog(alertTitle, fragment.getString(R.string.send_veri_error_over_3times))
                                    } else if ("sms_error".equals(commonError.result, ignoreCase = true)) {
                                        showErrorDialog(alertTitle, fragment.getString(R.string.send_veri_error_fail_send_sms))
                                    } else if ("no_restaurant_found".equals(commonError.result, ignoreCase = true)) {
                                        // no_restaurant_found always shows the formatted default
                                        // message, with a fixed number string filling its
                                        // placeholder.
                                        DialogHelper.showTwoButtonDialog(fragment.activity, alertTitle,
                                                String.format(fragment.getString(R.string.send_veri_error_fail_no_register), "0000-0000"),
                                                fragment.getString(R.string.re_input), Runnable { if (!fragment.isDetachedOrFinishing) afterRequestVerificationCodeSubject.onNext(RETRY_CODE) },
                                                fragment.getString(R.string.call_cs_center), Runnable {
                                            if (!fragment.isDetachedOrFinishing) {
                                                AppExitHelper.callPhone(fragment.context)
                                            }
                                        }, false)
                                    } else if ("error_no_restaurant".equals(commonError.result, ignoreCase = true)) {
                                        val errorMessage = String.format(fragment.getString(R.string.send_veri_error_fail_no_register), "0000-0000")
                                        // Here the server's errorMessage is preferred, falling
                                        // back to the same formatted message when it is null or
                                        // empty.
                                        DialogHelper.showTwoButtonDialog(fragment.context, alertTitle, if (TextUtils.isEmpty(commonError.errorMessage)) errorMessage else commonError.errorMessage ?: "",
                                                fragment.getString(R.string.re_input), Runnable { if (!fragment.isDetachedOrFinishing) afterRequestVerificationCodeSubject.onNext(RETRY_CODE) },
                                                fragment.getString(R.string.call_cs_center), Runnable {
                                            if (!fragment.isDetachedOrFinishing) {
                                                AppExitHelper.callPhone(fragment.context)
                                            }
                                        }, false)
                                    } else if (commonError.errorMessage.isNullOrEmpty()) {
                                        // Unknown result codes show the server message as a toast,
                                        // or a generic failure text when none is given.
                                        Toast.makeText(fragment.context, fragment.getString(R.string.msg_failed_to_receive_from_server), Toast.LENGTH_LONG).show()
                                    } else {
                                        Toast.makeText(fragment.context, commonError.errorMessage, Toast.LENGTH_LONG).show()

                                    }
                                } else {
                                    if (!fragment.isDetachedOrFinishing) {
                                        Toast.makeText(fragment.context, fragment.getString(R.string.msg_failed_to_receive_from_server), Toast.LENGTH_LONG).show()
                                    }
                                }
                            } catch (ex: IOException) {
                                Logger.log(ex.message)
                            }

                        }
                    } else {
                        // Non-HTTP failures pick their text by connectivity: a receive-failure
                        // message when connected, a check-network message otherwise.
                        Toast.makeText(fragment.context, if (NetworkUtil.isConnected(DordetroOwnerApp.appContext))
                            fragment.getString(R.string.msg_failed_to_receive_from_server)
                        else
                            fragment.getString(R.string.msg_cannot_connect_server_check_netstate)
                            , Toast.LENGTH_LONG).show()
                    }
                }))
                .subscribe(Consumer<VerificationResult> { verificationResult ->
                    PreferenceUtil.putString(fragment.context, "pref_key_my_phone", phoneNumber)
                    // The number is saved before the result is checked, so it is stored even when
                    // result is not ok. Only ok emits SUCCESS_CODE; other results emit nothing.
                    if ("ok".equals(verificationResult.result, ignoreCase = true)) {
                        afterRequestVerificationCodeSubject.onNext(SUCCESS_CODE)
                    }
                }, VerificationErrorLogger())
    }

    /**
     * Terminal error handler; without it, an error reaching subscribe would go to RxJava's global
     * error handler.
     */
    private class VerificationErrorLogger: Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Logger.log(throwable.message)
        }
    }
}
