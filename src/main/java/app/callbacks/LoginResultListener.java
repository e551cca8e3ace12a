/*
 * Receives both outcomes of a Volley request for the login fragment. A successful JSON reply is
 * logged, marks "sub_google" true in the fragment's preferences and is handed to a
 * DispatchRunnable posted to the activity's UI thread. A failure is passed, with the fragment, to
 * a LoginErrorHandler through KeyboardUtils.checkIfFragmentAttached.
 */
package app.callbacks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldato.livebets.LoginFragment;

import org.json.JSONObject;

import app.runnables.DispatchRunnable;
import app.utils.KeyboardUtils;
import kotlin.jvm.internal.Intrinsics;

public final class LoginResultListener implements Response.ErrorListener, Response.Listener {
    public final LoginFragment fragment;

    public LoginResultListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(Object o) {
        JSONObject response = (JSONObject) o;
        LoginFragment loginFragment = this.fragment;
        Intrinsics.checkNotNullParameter(loginFragment, "this$0");
        Log.d("IAP change responce: ", response.toString());
        SharedPreferences sharedPreferences = loginFragment.prefs;
        if (sharedPreferences != null) {
            // The flag is set before the reply is handed on, whatever the reply contains.
            sharedPreferences.edit().putBoolean("sub_google", true).apply();
            Activity activity = loginFragment.activityContext;
            if (activity != null) {
                activity.runOnUiThread(new DispatchRunnable(loginFragment, 6, response));
                return;
            } else {
                // Null preferences or activity raise UninitializedPropertyAccessException; the
                // throw that follows is never reached.
                Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                throw null;
            }
        }
        Intrinsics.throwUninitializedPropertyAccessException("prefs");
        throw null;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        LoginFragment loginFragment = this.fragment;
        Intrinsics.checkNotNullParameter(loginFragment, "this$0");
        KeyboardUtils.checkIfFragmentAttached(loginFragment, new LoginErrorHandler(loginFragment, error));
    }
}
