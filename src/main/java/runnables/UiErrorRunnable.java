package runnables;

import com.android.volley.VolleyError;
import com.teldato.livebets.InfoFragment;

import uiactions.UiAction;

/** The same UI-thread error display as UiAction, under the name FragmentCallback uses. */
public final class UiErrorRunnable implements Runnable {
    public final UiAction action;

    public UiErrorRunnable(InfoFragment fragment, int kind, VolleyError error) {
        this.action = new UiAction(fragment, kind, error);
    }

    @Override
    public void run() {
        action.run();
    }
}
