/*
 * Forwards a lifecycle ON_DESTROY event to the providers object's onDestroy, passing the owner;
 * every other event and the onAny pass are ignored.
 */
package kr.co.dordetro.owner.common.controller;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class DialogFragmentPresenterProviders_LifecycleAdapter implements GeneratedAdapter {
    final DialogFragmentPresenterProviders providers;

    DialogFragmentPresenterProviders_LifecycleAdapter(DialogFragmentPresenterProviders providers) {
        this.providers = providers;
    }

    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if(!onAny) {
            if(event == Lifecycle.Event.ON_DESTROY) {
                // With a logger present, the call runs only if the logger approves it, so
                // onDestroy is not invoked twice for one event.
                if(!hasLogger || logger.approveCall("onDestroy", 2)) {
                    this.providers.onDestroy(owner);
                }

            }
        }
    }
}
