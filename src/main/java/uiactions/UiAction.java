/*
 * Runs a VisibilityRunnable of kind 1 synchronously rather than posting it, then shows the error
 * text through UiUtils in the fragment's activity context.
 */
package uiactions;

import app.callbacks.UiUtils;
import app.callbacks.VisibilityRunnable;

import com.android.volley.VolleyError;
import com.teldato.livebets.InfoFragment;
import com.teldato.livebets.R;

/** Runs on the UI thread after an info-screen request failed: hides the progress view, shows the error. */
public final class UiAction implements Runnable {
    public final InfoFragment fragment;
    public final VolleyError error;

    // kind is not used.
    public UiAction(InfoFragment fragment, int kind, VolleyError error) {
        this.fragment = fragment;
        this.error = error;
    }

    @Override
    public void run() {
        new VisibilityRunnable(fragment, 1).run();
        // A null or empty error message is replaced with the request-timeout text.
        String message = error.getMessage();
        // For example, a timeout error with a null message shows the err_request_timeout string;
        // any non-empty message is shown as it is.
        if (message == null || message.isEmpty()) {
            message = fragment.getString(R.string.err_request_timeout);
        }
        UiUtils.showError(fragment.activityContext, message);
    }
}
