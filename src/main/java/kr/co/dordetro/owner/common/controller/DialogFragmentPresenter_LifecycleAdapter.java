/*
 * Forwards lifecycle resume, pause and destroy events to the matching no-argument presenter
 * methods; the onAny pass and all other events do nothing.
 */
package kr.co.dordetro.owner.common.controller;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class DialogFragmentPresenter_LifecycleAdapter implements GeneratedAdapter {
    final DialogFragmentPresenter presenter;

    DialogFragmentPresenter_LifecycleAdapter(DialogFragmentPresenter presenter) {
        this.presenter = presenter;
    }

    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if(!onAny) {
            if(event == Lifecycle.Event.ON_RESUME) {
                // Each branch asks the logger, when there is one, before calling, so the same
                // presenter method is not run twice for one event; without a logger the call
                // always happens.
                if(!hasLogger || logger.approveCall("onResume", 1)) {
                    this.presenter.onResume();
                }

            } else if(event == Lifecycle.Event.ON_PAUSE) {
                if(!hasLogger || logger.approveCall("onPause", 1)) {
                    this.presenter.onPause();
                }

            } else if(event == Lifecycle.Event.ON_DESTROY) {
                if(!hasLogger || logger.approveCall("onDestroy", 1)) {
                    this.presenter.onDestroy();
                }

            }
        }
    }
}
