/*
 * Volley error listener that treats its target as a RegisterFragment, hands the error to a
 * RegisterErrorHandler through KeyboardUtils.checkIfFragmentAttached, and then clears the
 * fragment's registrationPending flag.
 */
package handlers;

import app.callbacks.RegisterErrorHandler;
import app.utils.KeyboardUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldato.livebets.RegisterFragment;

/**
 * Error listener of the register stage-2 request; kind 9 has a RegisterFragment as target: the
 * error is shown while the fragment is attached and registrationPending is cleared.
 */
public final class RequestErrorHandler implements Response.ErrorListener {
    public final int kind;
    public final Object target;

    public RequestErrorHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // The target must be a RegisterFragment; any other object makes this cast throw
        // ClassCastException.
        RegisterFragment fragment = (RegisterFragment) this.target;
        KeyboardUtils.checkIfFragmentAttached(fragment, new RegisterErrorHandler(fragment, error));
        // Runs on every error, after the attach-checked call returns.
        fragment.registrationPending = false;
    }
}
