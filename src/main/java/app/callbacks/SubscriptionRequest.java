/*
 * A Volley string request that posts a fixed form to the subscription endpoint and passes the
 * response and errors to the dispatcher and listener it was given. Headers are built on each send
 * from the info fragment's prefs. A non-empty stored "Cookie" value becomes the only header;
 * otherwise no headers are sent. The fragment's prefs must be set before Volley asks for headers,
 * or an UninitializedPropertyAccessException is thrown.
 */
package app.callbacks;

import android.content.SharedPreferences;

import app.callback.CallbackDispatcher;
import app.callback.ListenerAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.teldato.livebets.InfoFragment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/** POST request to the subscription endpoint; sends the stored cookie as a header. */
public final class SubscriptionRequest extends StringRequest {
    public final InfoFragment fragment;

    public SubscriptionRequest(InfoFragment fragment, CallbackDispatcher callback, ListenerAdapter errorListener) {
        // Method and URL are fixed. getParams supplies the POST body, which Volley form-encodes.
        super(Request.Method.POST, "https://service.example/ajax/subscription_ajax.php", callback, errorListener);
        this.fragment = fragment;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map headers = new HashMap();
        SubscriptionRequest request = this;
        SharedPreferences sharedPreferences = request.fragment.prefs;
        Map withCookie;
        if (sharedPreferences != null) {
            // contains is checked first, and an empty stored string is then treated like a missing
            // cookie; both leave the header map empty.
            if (sharedPreferences.contains("Cookie")) {
                SharedPreferences sp = request.fragment.prefs;
                if (sp != null) {
                    String cookie = sp.getString("Cookie", "");
                    if (!"".equals(cookie)) {
                        if (cookie != null) {
                            // headers is always empty here, so the result is the immutable singleton
                            // map.
                            if (headers.isEmpty()) {
                                withCookie = java.util.Collections.singletonMap("Cookie", cookie);
                                Intrinsics.checkNotNullExpressionValue(withCookie, "singletonMap(pair.first, pair.second)");
                            } else {
                                withCookie = new LinkedHashMap(headers);
                                withCookie.put("Cookie", cookie);
                            }
                            headers = withCookie;
                        }
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        // The result is either an empty HashMap or the read-only single-entry map, and callers
        // cannot add entries to the read-only map.
        return headers;
    }

    @Override
    public final Map<String, String> getParams() {
        Map params = new HashMap();
        // "oper" is always "1"; "lang" is taken from App.language when the params are built.
        params.put("oper", "1");
        params.put("lang", com.teldato.livebets.App.language);
        return params;
    }
}
