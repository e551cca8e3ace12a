/*
 * Runs after a billing purchase to start the second stage of registration. It shows the progress
 * bar, parses the purchase's original JSON and stores its token on the fragment's BillingManager.
 * It then copies the package, product and token into the registration parameters, together with
 * stage 2 and the current language, and posts them to the fragment's Google registration URL
 * through its Volley queue. The reply goes to a FragmentCallback and failures go to a
 * RegisterResultListener.
 */
package app.callbacks;

import com.android.billingclient.api.Purchase;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.teldato.livebets.App;
import com.teldato.livebets.BillingManager;
import com.teldato.livebets.RegisterFragment;

import org.json.JSONObject;

import app.callback.FragmentCallback;
import com.teldato.livebets.databinding.RegisterBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PurchaseHandler extends Lambda implements Function1 {
    public final RegisterFragment fragment;
    public final JSONObject params;

    public PurchaseHandler(RegisterFragment registerFragment, JSONObject jSONObject) {
        super(1);
        this.fragment = registerFragment;
        this.params = jSONObject;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            Purchase purchase = (Purchase) obj;
            Intrinsics.checkNotNullParameter(purchase, "it");
            RegisterFragment registerFragment = this.fragment;
            RegisterBinding registerBinding = registerFragment.binding;
            Intrinsics.checkNotNull(registerBinding);
            registerBinding.progressBar.setVisibility(0);
            String str = purchase.getOriginalJson();
            // Throws JSONException if the purchase JSON lacks a field read below; sneakyThrow
            // passes it on unchanged, by which point the progress bar is already visible.
            JSONObject jSONObject = new JSONObject(str);
            BillingManager billingManager = registerFragment.iapHelper;
            if (billingManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iapHelper");
                throw null;
            }
            billingManager.purchaseToken = jSONObject.get("purchaseToken").toString();
            // The params object held since construction is changed in place, so a second invoke
            // overwrites the same keys rather than building a fresh body.
            JSONObject jSONObject2 = this.params;
            jSONObject2.put("stage", 2);
            jSONObject2.put("packageName", jSONObject.get("packageName"));
            jSONObject2.put("subscriptionId", jSONObject.get("productId"));
            jSONObject2.put("purchaseToken", jSONObject.get("purchaseToken"));
            jSONObject2.put("lang", App.language);
            FragmentCallback fragmentCallback = new FragmentCallback(9, registerFragment);
            RegisterResultListener registerResultListener = new RegisterResultListener(registerFragment);
            String str2 = registerFragment.googleRegisterUrl;
            // With a non-null body this Volley constructor sends a POST.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(str2, jSONObject2, fragmentCallback, registerResultListener);
            // The arguments are the initial timeout in milliseconds, the retry count and the
            // backoff multiplier.
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(0, 1, 1.0f);
            jsonObjectRequest.setRetryPolicy(retryPolicy);
            RequestQueue queue = registerFragment.queue;
            if (queue == null) {
                Intrinsics.throwUninitializedPropertyAccessException("queue");
                throw null;
            }
            queue.add(jsonObjectRequest);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception, checked or not, unchanged.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
