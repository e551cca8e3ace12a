/*
 * Hides the login progress bar and then shows either a success dialog or an error dialog chosen
 * from the JSON reply; run needs the fragment's binding and activityContext to be set.
 */
package app.runnables;

import android.view.View;

import app.callbacks.UiUtils;

import com.teldato.livebets.LoginFragment;
import com.teldato.livebets.R;

import org.json.JSONObject;

/** UI-thread handling of the Google registration reply on the login screen (subscribe again). */
public final class DispatchRunnable implements Runnable {
    public final LoginFragment fragment;
    public final JSONObject response;

    // kind is not used.
    public DispatchRunnable(LoginFragment fragment, int kind, JSONObject response) {
        this.fragment = fragment;
        this.response = response;
    }

    @Override
    public void run() {
        fragment.binding.progressBar.setVisibility(View.GONE);
        // As the other subscription replies: success is an "error" whose text is "0".
        if (response.optString("error").equals("0")) {
            // The success text is the reply's "msg", or subscript_success when "msg" is absent.
            UiUtils.showMessageDialog(fragment.activityContext, response.optString("msg", fragment.getString(R.string.subscript_success)), false);
        } else {
            // A missing "error" reads as "" and so counts as a failure. The error text is
            // "error_msg", then "msg", and otherwise an empty string.
            UiUtils.showError(fragment.activityContext, response.optString("error_msg", response.optString("msg")));
        }
    }
}
