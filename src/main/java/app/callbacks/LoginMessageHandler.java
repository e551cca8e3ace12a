/*
 * Serves as both the success and the error listener of a login request. A success body is parsed
 * into a JSONObject, or an empty one, and a LoginResponseAction built from it runs only while the
 * fragment is still attached. An error hides the progress bar, recolors the login text and shows
 * the error message through UiUtils.showError. Both paths read the fragment's binding or
 * activityContext, so they must run while those are set.
 */
package app.callbacks;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldato.livebets.LoginFragment;
import com.teldato.livebets.R;

import org.json.JSONException;
import org.json.JSONObject;

import com.teldato.livebets.databinding.LoginBinding;
import app.utils.KeyboardUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * Receives a string body, parses it as JSON and hands it to LoginResponseAction. Errors hide
 * progress and show the message.
 */
public final class LoginMessageHandler implements Response.Listener, Response.ErrorListener {
    public final LoginFragment fragment;

    public LoginMessageHandler(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(Object response) {
        try {
            // A response that is not a String throws ClassCastException here, and the catch below
            // rethrows it unchanged.
            String body = (String) response;
            LoginFragment infoFragment = this.fragment;
            Intrinsics.checkNotNullParameter(infoFragment, "this$0");
            // A body that is not a JSON object counts as one without "error": err_fail2 is shown.
            JSONObject jSONObject;
            try {
                jSONObject = new JSONObject(body.toString());
            } catch (JSONException e) {
                jSONObject = new JSONObject();
            }
            // checkIfFragmentAttached skips the action when the fragment is detached, so a reply
            // that arrives late is dropped.
            KeyboardUtils.checkIfFragmentAttached(infoFragment, new LoginResponseAction(infoFragment, jSONObject));
        } catch (Throwable thrown) {
            // sneakyThrow lets any Throwable escape without wrapping, even though onResponse
            // declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        LoginFragment infoFragment = this.fragment;
        Intrinsics.checkNotNullParameter(infoFragment, "this$0");
        LoginBinding loginBinding = infoFragment.binding;
        // Throws NullPointerException when the fragment's binding is already null, for example
        // after its view is gone.
        Intrinsics.checkNotNull(loginBinding);
        loginBinding.progressBar.setVisibility(View.GONE);
        // Needs activityContext to be non-null to read its theme.
        int color = infoFragment.getResources().getColor(R.color.Dark, infoFragment.activityContext.getTheme());
        LoginBinding loginBinding2 = infoFragment.binding;
        Intrinsics.checkNotNull(loginBinding2);
        loginBinding2.txtLogin.setTextColor(color);
        AppCompatActivity infoFragment2 = infoFragment.activityContext;
        String message = error.getMessage();
        // A Volley error without a message, such as a timeout, shows the request-timeout text.
        if (message == null) {
            message = infoFragment.getString(R.string.err_request_timeout);
        }
        // showError passes withErrors as true, so the message uses the Error color.
        UiUtils.showError(infoFragment2, message);
    }

    // Rethrows any exception, checked or not, unchanged.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
