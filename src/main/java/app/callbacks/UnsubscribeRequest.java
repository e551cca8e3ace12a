/*
 * The request body is built late: Volley calls getParams while encoding the POST, so the email and
 * password are taken from the login form as it is at send time.
 */
package app.callbacks;

import com.android.volley.Request;
import com.teldato.livebets.databinding.LoginBinding;
import app.callback.CallbackDispatcher;
import app.callback.ListenerAdapter;

import com.android.volley.toolbox.StringRequest;
import com.teldato.livebets.App;
import com.teldato.livebets.LoginFragment;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * A POST request to the unsubscribe endpoint, with form parameters built by
 * getParams.
 */
public final class UnsubscribeRequest extends StringRequest {
    public final LoginFragment fragment;

    /**
     * The string response goes to the CallbackDispatcher and errors go to the ListenerAdapter.
     */
    public UnsubscribeRequest(LoginFragment loginFragment, CallbackDispatcher callbackDispatcher, ListenerAdapter listenerAdapter) {
        super(Request.Method.POST, "https://service.example/ajax/app_unsubscribe.php", callbackDispatcher, listenerAdapter);
        this.fragment = loginFragment;
    }

    @Override
    public final Map<String, String> getParams() {
        Map params = new HashMap();
        LoginBinding loginBinding = this.fragment.binding;
        // The binding must still be non-null when the request is sent, or this throws inside
        // Volley's body encoding.
        Intrinsics.checkNotNull(loginBinding);
        params.put("email", loginBinding.inputEmail.getText().toString());
        LoginBinding loginBinding2 = this.fragment.binding;
        Intrinsics.checkNotNull(loginBinding2);
        params.put("pswd", loginBinding2.inputPassword.getText().toString());
        // device_app is a fixed value and lang is read from App.language at send time. All four
        // keys are always sent, even when the inputs are empty.
        params.put("device_app", "livebets");
        params.put("lang", App.language);
        return params;
    }
}
