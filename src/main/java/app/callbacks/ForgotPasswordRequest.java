package app.callbacks;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.teldato.livebets.App;

import java.util.HashMap;
import java.util.Map;

import app.callback.FragmentCallback;

/**
 * POST request whose form body holds the email and the app language.
 */
public final class ForgotPasswordRequest extends StringRequest {
    public final String email;

    public ForgotPasswordRequest(String email, LoginMessageHandler listener, FragmentCallback errorListener) {
        super(Request.Method.POST, "https://service.example/vipclub/ajax/forgot_password_app.php", listener, errorListener);
        this.email = email;
    }

    @Override
    public final Map<String, String> getParams() {
        final Map<String, String> params = new HashMap<>();
        params.put("email", this.email);
        // App.language is read when Volley builds the body, not when the request is created.
        params.put("lang", App.language);
        return params;
    }
}
