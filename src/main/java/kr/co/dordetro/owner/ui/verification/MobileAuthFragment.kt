package kr.co.dordetro.owner.ui.verification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import io.reactivex.disposables.CompositeDisposable
import kr.co.dordetro.owner.R
import kr.co.dordetro.owner.ui.NonEmptyStringFilter
import kr.co.dordetro.owner.ui.RegisterServiceActivity
import kr.co.dordetro.owner.ui.common.ui.BaseFragment
import kr.co.dordetro.owner.ui.verification.presenter.VerificationPresenter
import kr.co.dordetro.owner.util.AppExitHelper
import kr.co.dordetro.owner.util.AppVersionUtil

/**
 * Phone-number screen, the root of RegisterServiceActivity. The number goes to VerificationPresenter,
 * which asks the server to send a code by SMS; SUCCESS_CODE leads on to VerificationFragment,
 * RETRY_CODE lets the user enter the number again.
 */
class MobileAuthFragment : BaseFragment() {

    private lateinit var presenter: VerificationPresenter
    private val disposables = CompositeDisposable()
    private var phoneEdit: EditText? = null
    // The number of the last request, so a late reply leads on with the number it was made for.
    private var submittedNumber: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = VerificationPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_mobile_auth, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        phoneEdit = view.findViewById(R.id.inputTelEdit)
        view.findViewById<View>(R.id.registerServiceBtn).setOnClickListener { submit() }
        view.findViewById<View>(R.id.tv_call_center_message).setOnClickListener { context?.let { AppExitHelper.callPhone(it) } }

        disposables.add(presenter.getAfterRequestVerificationStream().subscribe { code ->
            when (code) {
                VerificationPresenter.SUCCESS_CODE -> onCodeSent()
                VerificationPresenter.RETRY_CODE -> retry()
            }
        })
        fillPhoneNumber()
    }

    override fun onDestroyView() {
        disposables.clear()
        phoneEdit = null
        super.onDestroyView()
    }

    /**
     * Called by RegisterServiceActivity once the permission dialog is answered: the device's own
     * number can now be read to fill the field.
     */
    fun onPermissionAnswered() {
        fillPhoneNumber()
    }

    private fun fillPhoneNumber() {
        val edit = phoneEdit ?: return
        val ctx = context ?: return
        if (edit.text.isNullOrEmpty()) {
            val number = AppVersionUtil.getPhoneNumber(ctx)
            if (!number.isNullOrEmpty()) {
                edit.setText(number)
            }
        }
    }

    private fun submit() {
        val edit = phoneEdit ?: return
        val number = edit.text.toString().trim()
        if (!NonEmptyStringFilter.test(number)) {
            edit.requestFocus()
            return
        }
        AppVersionUtil.hideKeyboard(edit)
        submittedNumber = number
        presenter.submitPhoneNumber(number)
    }

    private fun onCodeSent() {
        val activity = activity as? RegisterServiceActivity ?: return
        activity.setMobileNumber(submittedNumber)
        activity.pushVerificationFragment(VerificationFragment())
    }

    private fun retry() {
        phoneEdit?.let {
            it.setText("")
            it.requestFocus()
        }
    }
}
