/*
 * Called after a validation alert closes, it gives focus to the field that the submit check marked
 * as needing input.
 */
package kr.co.dordetro.owner.ui.inquiry;

class FocusInputRunnable implements Runnable {
    final SubmitClickListener listener;

    FocusInputRunnable(SubmitClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The target can be null if no check has chosen a field, and then nothing is focused.
        if (listener.fragment.focusTarget != null) {
            listener.fragment.focusTarget.requestFocus();
        }
    }
}
