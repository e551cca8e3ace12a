/*
 * Builds a Volley POST that sends the credentials with fixed app flags and the current language as
 * form fields. When the response arrives, it first pulls the session cookie out of the response
 * headers and writes it to the fragment's SharedPreferences under "Cookie". It then hands the body
 * to StringRequest's normal parsing, which delivers it to responseHandler; failures go to
 * errorListener.
 */
package app.callbacks;

import android.content.SharedPreferences;

import app.callback.ResponseHandler;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.teldato.livebets.App;
import com.teldato.livebets.LoginFragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** POST request that logs the user in and stores the session cookie. */
public final class LoginRequest extends StringRequest {
    public final String email;
    public final String password;
    public final LoginFragment fragment;

    public LoginRequest(String email, String password, LoginFragment fragment, ResponseHandler responseHandler, LoginResultListener errorListener) {
        // A POST, so getParams() supplies the form body.
        super(Request.Method.POST, "https://service.example/vipclub/do_login.php", responseHandler, errorListener);
        this.email = email;
        this.password = password;
        this.fragment = fragment;
    }

    @Override
    public final Map<String, String> getParams() {
        // The map is rebuilt each time the body is requested, so App.language is read at send
        // time, not when the request was constructed.
        Map<String, String> params = new HashMap<>();
        params.put("emailaddress", email);
        params.put("password", password);
        params.put("device_app", "livebets");
        params.put("json_result", "1");
        params.put("lang", App.language);
        return params;
    }

    @Override
    public final Response<String> parseNetworkResponse(NetworkResponse response) {
        List<Header> allHeaders = response.allHeaders;
        // If no header mentions PHPSESSID, this empty string is what gets stored, replacing any
        // cookie saved earlier.
        String cookies = "";
        if (allHeaders != null) {
            // Keeps the PHPSESSID session cookie for later requests.
            for (Header header : allHeaders) {
                // Each header is matched on its full text. When several headers contain PHPSESSID,
                // the last one wins.
                String text = header.toString();
                Intrinsics.checkNotNullExpressionValue(text, "item.toString()");
                if (text.contains("PHPSESSID")) {
                    String headerText = header.toString();
                    Intrinsics.checkNotNullExpressionValue(headerText, "item.toString()");
                    String cookieHeader = headerText.replace("Set-Cookie", "set-cookie");
                    // For example, Header[name=Set-Cookie,value=PHPSESSID=abc; path=/] becomes
                    // header[name=set-cookie,value=PHPSESSID=abc; path=/], then PHPSESSID=abc;
                    // path=/ once the prefix and every ] are removed.
                    cookies = cookieHeader.replace("Header", "header").replace("header[name=set-cookie,value=", "").replace("]", "");
                }
            }
        }
        // The fragment's prefs must already be set, or parsing throws before the body is handed
        // on.
        SharedPreferences sharedPreferences = this.fragment.prefs;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        sharedPreferences.edit().putString("Cookie", cookies).apply();
        return super.parseNetworkResponse(response);
    }
}
