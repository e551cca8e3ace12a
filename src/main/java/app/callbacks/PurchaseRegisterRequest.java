/*
 * Registers a completed Play Billing purchase with the server. Given the Purchase, it shows the
 * progress bar and builds a JSON body from the login form, the stored device token, fields of the
 * purchase's original JSON and the stage string. It then queues a Volley JsonObjectRequest on the
 * fragment's queue. The fragment's binding, prefs and queue must be set.
 */
package app.callbacks;

import android.content.SharedPreferences;
import android.view.View;

import com.teldato.livebets.databinding.LoginBinding;

import com.android.billingclient.api.Purchase;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.teldato.livebets.App;
import com.teldato.livebets.LoginFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseRegisterRequest extends Lambda<Unit> implements Function1<Purchase, Unit> {
    public final LoginFragment fragment;
    public final String stage;

    public PurchaseRegisterRequest(LoginFragment fragment, String str) {
        super(1);
        this.fragment = fragment;
        this.stage = str;
    }

    @Override
    public final Unit invoke(Purchase it) {
        try {
            Intrinsics.checkNotNullParameter(it, "it");
            LoginFragment fragment = this.fragment;
            LoginBinding loginBinding = fragment.binding;
            Intrinsics.checkNotNull(loginBinding);
            loginBinding.progressBar.setVisibility(View.VISIBLE);
            SharedPreferences prefs = fragment.prefs;
            if (prefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                prefs = null;
            }
            // String.valueOf keeps the value non-null, and an absent RegId gives the empty string.
            String deviceToken = String.valueOf(prefs.getString("RegId", ""));
            // getOriginalJson is the purchase JSON from Play Billing. packageName, productId and
            // purchaseToken are read from it, and get throws JSONException if any of them is
            // missing.
            JSONObject purchaseJson = new JSONObject(it.getOriginalJson());
            JSONObject params = new JSONObject();
            LoginBinding loginBinding2 = fragment.binding;
            Intrinsics.checkNotNull(loginBinding2);
            params.put("email", loginBinding2.inputEmail.getText().toString());
            LoginBinding loginBinding3 = fragment.binding;
            Intrinsics.checkNotNull(loginBinding3);
            params.put("p1", loginBinding3.inputPassword.getText().toString());
            params.put("device_token", deviceToken);
            params.put("packageName", purchaseJson.get("packageName"));
            // The product id is sent under the key subscriptionId.
            params.put("subscriptionId", purchaseJson.get("productId"));
            params.put("purchaseToken", purchaseJson.get("purchaseToken"));
            // stage comes from the constructor; SubscribeAgainRef passes the string it was invoked
            // with.
            params.put("stage", this.stage);
            params.put("lang", App.language);
            // Success goes to LoginResultListener and errors go to LoginMessageHandler, both
            // bound to the same fragment.
            Request<?> request = new JsonObjectRequest("https://service.example/ajax/livebets_google_reg_ajax.php", params, new LoginResultListener(fragment), new LoginMessageHandler(fragment));
            // Volley's DefaultRetryPolicy takes an initial timeout in milliseconds, a maximum
            // retry count and a backoff multiplier, here 0, 1 and 1.0.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
            RequestQueue requestQueue = fragment.queue;
            if (requestQueue == null) {
                Intrinsics.throwUninitializedPropertyAccessException("queue");
                requestQueue = null;
            }
            // The progress bar shown above is not hidden anywhere in this method.
            requestQueue.add(request);
            return Unit.INSTANCE;
        } catch (JSONException e) {
            // The throw keyword on the returned value tells the compiler this path ends.
            // sneakyThrow itself throws before returning.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original JSONException is thrown unchanged
        // even though invoke declares no checked exception.
        throw (T) thrown;
    }
}
