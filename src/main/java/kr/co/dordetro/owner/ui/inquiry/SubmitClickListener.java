/*
 * Checks the inquiry form when submit is pressed and sends it when the check passes.
 */
package kr.co.dordetro.owner.ui.inquiry;

import android.annotation.SuppressLint;
import android.view.View;

import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.util.ui.DialogHelper;

class SubmitClickListener implements View.OnClickListener {
    final InquiryFormFragment fragment;

    SubmitClickListener(InquiryFormFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {

        // Name, phone and content are checked in that order, and only the first empty one is
        // reported. For example, when both phone and content are empty, only the phone message is
        // shown and the phone field gets focus. Email is never checked.
        boolean hasError = false;
        String errorMsg = "";
        String title = fragment.getString(R.string.app_name);

        if (fragment.nameInput.getText().toString().isEmpty()) {
            hasError = true;
            errorMsg = fragment.getString(R.string.qna_notice_input_name);
            // Saved on the fragment so that FocusInputRunnable can focus this field after the
            // alert closes.
            fragment.focusTarget = fragment.nameInput;
        } else if (fragment.phoneInput.getText().toString().isEmpty()) {
            hasError = true;
            errorMsg = fragment.getString(R.string.qna_notice_input_phone);
            fragment.focusTarget = fragment.phoneInput;
        } else if (fragment.contentInput.getText().toString().isEmpty()) {
            hasError = true;
            errorMsg = fragment.getString(R.string.qna_notice_input_content);
            fragment.focusTarget = fragment.contentInput;
        } else {
            // getSelectedItem must not be null here, which requires the spinner to have an item
            // selected.
            String category = fragment.categorySpinner.getSelectedItem().toString();
            CharSequence name = fragment.nameInput.getText().toString();
            String phone = fragment.phoneInput.getText().toString();
            CharSequence email = fragment.emailInput.getText().toString();
            String content = fragment.contentInput.getText().toString();

            // The sender details are formatted with the qna_sender_info string, in the order
            // category, name, phone, email, and placed ahead of the text typed by the user.
            content = String.format(fragment.getString(R.string.qna_sender_info), category, name, phone, email) + content;

            // Category and phone are also passed on their own, next to the combined content.
            fragment.submitInquiry(category, phone, content);
        }

        if (hasError) {
            // The alert cannot be cancelled, and FocusInputRunnable runs once it is confirmed.
            DialogHelper.showAlert(fragment.getActivity(), title, errorMsg, new FocusInputRunnable(this), false, null);
        }

    }
}
