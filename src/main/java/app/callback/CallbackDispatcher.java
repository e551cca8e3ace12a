/*
 * Lets one object serve as several unrelated callbacks, with kind and target deciding what each
 * call does and whom it acts on. Server replies about an unsubscribe are parsed, shown to the user
 * and broadcast inside the app, while login replies are handed to a handler once the fragment is
 * attached. Task results are either copied into a TaskCompletionSource or unpacked from a Bundle
 * into a registration string or an IOException. Other callbacks store a crash component in its
 * proxy, reset an Uploader's metrics, restart the picks connection after a Volley error, or cache
 * billing product details by id.
 */
package app.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.callbacks.LoginResponseHandler;
import app.callbacks.UiUtils;
import app.callbacks.VisibilityRunnable;
import app.utils.KeyboardUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.teldato.livebets.BillingManager;
import com.teldato.livebets.InfoFragment;
import com.teldato.livebets.LoginFragment;
import com.teldato.livebets.PicksFragment;
import com.teldato.livebets.R;
import com.teldato.livebets.databinding.FragmentInfoBinding;

import crashreport.NativeComponent;
import crashreport.NativeComponentProxy;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import kotlin.jvm.internal.Intrinsics;

import messaging.MessagingRpc;

import org.json.JSONException;
import org.json.JSONObject;

import web.JsRunnable;

/**
 * One object serves several callback interfaces. kind picks the branch and target must be the
 * matching type: onResponse expects InfoFragment for 6 and LoginFragment otherwise, then expects
 * TaskCompletionSource for 2 and MessagingRpc otherwise. A mismatched target throws ClassCastException.
 */
public final class CallbackDispatcher implements SynchronizationGuard.CriticalSection, Deferred.DeferredHandler, Continuation, Response.Listener, Response.ErrorListener, ProductDetailsResponseListener {

    /**
     * Only onResponse (6 or any other value) and then (2 or any other value) read kind; the other
     * callbacks ignore it.
     */
    public final int kind;

    /**
     * Cast anew on every call, with nothing checked when the object is built, so a wrong type only
     * fails when the callback fires.
     */
    public final Object target;

    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void handle(Provider componentSource) {
        // handle always treats target as a NativeComponentProxy, whatever kind holds.
        NativeComponentProxy nativeComponentProxy = (NativeComponentProxy) this.target;
        Objects.requireNonNull(nativeComponentProxy);
        // The message is written only when debug logging is enabled for this tag.
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null);
        }
        // The deferred provider is resolved only now, and its component is stored in the proxy's
        // holder so that code reading the proxy afterwards sees it.
        NativeComponent nativeComponent = (NativeComponent) componentSource.get();
        nativeComponentProxy.component.set(nativeComponent);
    }

    @Override
    public void onResponse(Object obj) {
        try {
            switch (this.kind) {
                case 6:
                    InfoFragment infoFragment = (InfoFragment) this.target;
                    String responseText = (String) obj;
                    Intrinsics.checkNotNullParameter(infoFragment, "this$0");
                    JSONObject jsonData;
                    try {
                        jsonData = new JSONObject(responseText.toString());
                    } catch (JSONException unused) {
                        // Wraps a non-JSON response as its error message.
                        jsonData = new JSONObject().put("error_msg", responseText);
                    }
                    Activity activity = infoFragment.activityContext;
                    if (activity == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                        throw null;
                    }
                    // The VisibilityRunnable is queued on the UI thread before the reply is
                    // checked, so it runs on both the success path and the error path.
                    activity.runOnUiThread(new VisibilityRunnable(infoFragment, 1));
                    // Success needs an "error" key whose string form is "0", so {"error":0} and
                    // {"error":"0"} both pass. A non-JSON reply was wrapped with only error_msg
                    // and therefore always takes the error path.
                    if (jsonData.has("error") && Intrinsics.areEqual(jsonData.get("error").toString(), "0")) {
                        FragmentInfoBinding fragmentInfoBinding = infoFragment.binding;
                        Intrinsics.checkNotNull(fragmentInfoBinding);
                        // The script that hides #sCancel is posted to the WebView, so it runs on
                        // that view's thread.
                        fragmentInfoBinding.webView.post(new JsRunnable(infoFragment, 5, "(function() { $('#sCancel').hide(); })();"));
                        // Without a msg key the text falls back to the unsubscribe1 string
                        // resource.
                        String message = jsonData.has("msg") ? jsonData.getString("msg") : infoFragment.getString(R.string.unsubscribe1);
                        // The date is read as "yyyy-MM-dd HH:mm:ss" in the EST zone and appended
                        // to the message with no separator. It is empty when the key is absent.
                        String dateText = jsonData.has("date") ? UiUtils.convertDate(jsonData.getString("date"), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("EST")) : "";
                        AppCompatActivity messageContext = infoFragment.activityContext;
                        if (messageContext == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                            throw null;
                        }
                        UiUtils.showError(messageContext, message + dateText);
                        // Sent through LocalBroadcastManager, so only receivers in this process
                        // get the revoke event.
                        Intent intent = new Intent("com.teldato.livebets.CUSTOM_EVENT");
                        intent.putExtra("Unsubscribe", "revoke");
                        if (jsonData.has("msg")) {
                            // Unlike the text shown to the user, UserMessage does not use the
                            // resource fallback: without msg it is the empty string, even when a
                            // date exists.
                            intent.putExtra("UserMessage", jsonData.getString("msg") + dateText);
                        } else {
                            intent.putExtra("UserMessage", "");
                        }
                        AppCompatActivity broadcastContext = infoFragment.activityContext;
                        if (broadcastContext == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                            throw null;
                        }
                        LocalBroadcastManager.getInstance(broadcastContext).sendBroadcast(intent);
                        return;
                    }
                    AppCompatActivity errorContext = infoFragment.activityContext;
                    if (errorContext == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                        throw null;
                    }
                    // getString throws JSONException when error_msg is absent, for example on
                    // {"error":1}; the catch below rethrows it unchanged.
                    String errorMessage = jsonData.getString("error_msg");
                    Intrinsics.checkNotNullExpressionValue(errorMessage, "jsonData.getString(\"error_msg\")");
                    UiUtils.showError(errorContext, errorMessage);
                    return;
                default:
                    LoginFragment loginFragment = (LoginFragment) this.target;
                    String result = (String) obj;
                    Intrinsics.checkNotNullParameter(loginFragment, "this$0");
                    // The raw reply string goes unparsed to LoginResponseHandler, which is passed
                    // to checkIfFragmentAttached rather than run here.
                    KeyboardUtils.checkIfFragmentAttached(loginFragment, new LoginResponseHandler(loginFragment, result));
                    return;
            }
        } catch (JSONException e) {
            // The JSONException is rethrown as-is, even though onResponse doesn't declare it.
            throw sneakyThrow(e);
        }
    }

    /**
     * Runs as a SynchronizationGuard critical section: it only resets the Uploader's metrics store
     * and returns null because the guard needs no result.
     */
    @Override
    public Object execute() {
        ((Uploader) this.target).metricsStore.reset();
        return null;
    }

    @Override
    public void onErrorResponse(VolleyError requestError) {
        // This callback ignores kind, so target must be a PicksFragment.
        PicksFragment picksFragment = (PicksFragment) this.target;
        Intrinsics.checkNotNullParameter(picksFragment, "this$0");
        // The running flag is cleared before launchRealplexor is called with 15000L, so every
        // Volley error leads to a new launch.
        picksFragment.isRealplexorRunning = false;
        picksFragment.launchRealplexor(15000L);
    }

    @Override
    public Object then(Task task) throws IOException {
        switch (this.kind) {
            case 2:
                TaskCompletionSource taskSource = (TaskCompletionSource) this.target;
                // A failed task that carries no exception is not forwarded, so in that case the
                // source gets neither a result nor an exception.
                if (task.isSuccessful()) {
                    taskSource.setResult(task.getResult());
                } else if (task.getException() != null) {
                    taskSource.setException(task.getException());
                }
                // The continuation's own task completes with null in this branch.
                return null;
            default:
                Objects.requireNonNull((MessagingRpc) this.target);
                // getResult(IOException.class) rethrows an IOException from the task as is, rather
                // than wrapped in RuntimeExecutionException.
                Bundle bundle = (Bundle) ((Task<?>) task).getResult(IOException.class);
                if (bundle == null) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
                String result = bundle.getString("registration_id");
                // registration_id is preferred and unregistered is the fallback; for example, a
                // bundle with only unregistered="x" returns "x".
                if (result == null && (result = bundle.getString("unregistered")) == null) {
                    String errorMessage = bundle.getString("error");
                    // "RST" becomes INSTANCE_ID_RESET and any other error string becomes the
                    // exception message. A bundle with none of the three keys logs a warning with
                    // a stack trace and fails as SERVICE_NOT_AVAILABLE.
                    if ("RST".equals(errorMessage)) {
                        throw new IOException("INSTANCE_ID_RESET");
                    }
                    if (errorMessage != null) {
                        throw new IOException(errorMessage);
                    }
                    Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
                return result;
        }
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List arrayList) {
        BillingManager billingManager = (BillingManager) this.target;
        Intrinsics.checkNotNullParameter(billingManager, "this$0");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // Code 0 is the billing library's OK code. Each product is cached under its id, so a
        // repeated id overwrites the earlier entry, and an empty list changes nothing. Any other
        // code only logs and leaves the cache as it was.
        if (billingResult.getResponseCode() == 0) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                ProductDetails productInfo = (ProductDetails) it.next();
                String str = productInfo.getProductId();
                Intrinsics.checkNotNullExpressionValue(str, "details.productId");
                billingManager.productDetailsCache.put(str, productInfo);
            }
            return;
        }
        Log.d("IAP: ", billingResult.getDebugMessage());
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast is never checked and the original checked exception is
        // thrown. The RuntimeException return type lets callers write "throw sneakyThrow(e)", yet
        // the method never returns.
        throw (T) thrown;
    }
}
