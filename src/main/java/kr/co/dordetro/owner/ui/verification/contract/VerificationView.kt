/*
 * Lets a presenter read the entered verification code and toggle SMS listening.
 */
package kr.co.dordetro.owner.ui.verification.contract

interface VerificationView {
    fun getVerificationCode(): String?
    fun stopSmsListening()
    fun startSmsListening()
}
