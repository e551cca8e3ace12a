/*
 * Volley error listener that does no handling itself: each failure is wrapped, together with the
 * fixed kind and the fragment, in a UiAction that runs through the fragment's activityContext on
 * the UI thread.
 */
package handlers;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldato.livebets.InfoFragment;

import uiactions.UiAction;

/** Error listener of the info screen's Google-actions request: shows the error on the UI thread. */
public final class ErrorHandler implements Response.ErrorListener {
    public final int kind;
    public final InfoFragment fragment;

    public ErrorHandler(int kind, InfoFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.activityContext.runOnUiThread(new UiAction(fragment, kind, error));
    }
}
