package kr.co.dordetro.owner.ui.verification.contract

/**
 * Contract the verification screen implements for its presenter.
 */
interface VerificationView {
    fun getPhoneNumber(): String?
    fun showLoading()
    fun onVerificationSuccess()
}
