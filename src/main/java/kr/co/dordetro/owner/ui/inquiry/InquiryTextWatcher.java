/*
 * Tells the inquiry form about every edit in a watched field by calling onInputChanged on each
 * text change.
 */
package kr.co.dordetro.owner.ui.inquiry;

import android.text.Editable;
import android.text.TextWatcher;

class InquiryTextWatcher implements TextWatcher {
    final InquiryFormFragment fragment;

    InquiryTextWatcher(InquiryFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Called for every change, typed or set in code, with no check of what changed.
        fragment.onInputChanged();
    }

    @Override
    public void afterTextChanged(Editable text) {
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    }
}
