/*
 * Lets the inquiry content field scroll its own text inside the form's scroll view. When the
 * finger lifts, it scrolls the form to the bottom.
 */
package kr.co.dordetro.owner.ui.inquiry;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import kr.co.dordetro.owner.R;

class ContentTouchListener implements View.OnTouchListener {
    final InquiryFormFragment fragment;

    ContentTouchListener(InquiryFormFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the content field is handled, and touches on any other view pass through unchanged.
        if (v.getId() == R.id.et_req_content) {
            // While a gesture is in progress, the parent must not take the touch away, so drag
            // movements scroll the text field and not the form.
            v.getParent().requestDisallowInterceptTouchEvent(true);

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    fragment.scrollView.fullScroll(View.FOCUS_DOWN);
                    // Interception is allowed again once the gesture ends, so later touches
                    // outside the field can scroll the form.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        // Returning false leaves the field's own handling in place, such as placing the cursor and
        // taking focus.
        return false;
    }
}
