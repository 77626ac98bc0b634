package kr.co.dordetro.owner.listener.click;

import android.view.View;

/**
 * Forwards a click to its callback together with the action id it was created with.
 **/
public final class ClickHandler implements View.OnClickListener {

    final int actionId;
    final ActionCallback callback;

    /**
     * The action id is handed back unchanged on every click, so one callback can serve several
     * views.
     */
    public ClickHandler(ActionCallback callback, int actionId) {
        this.callback = callback;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View view) {
        callback.onAction(actionId, view);
    }

    public interface ActionCallback {
        void onAction(int actionId, View view);
    }
}
