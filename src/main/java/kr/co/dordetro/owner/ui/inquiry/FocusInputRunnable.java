package kr.co.dordetro.owner.ui.inquiry;

/**
 * Given to the validation alert; focuses the field that failed, if one was set.
 */
class FocusInputRunnable implements Runnable {
    final SubmitClickListener apt;

    FocusInputRunnable(SubmitClickListener apt) {
        this.apt = apt;
    }

    @Override
    public void run() {
        if (apt.fragment.focusTarget != null) {
            apt.fragment.focusTarget.requestFocus();
        }
    }
}
