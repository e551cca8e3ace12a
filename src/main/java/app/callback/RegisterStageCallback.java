/*
 * Implements three unrelated callbacks over two untyped fields, and each invoked method casts
 * first and second to what it needs. The response path reads the stage-1 JSON verdict, then either
 * routes to login, reports errors, or continues to stage 2. Stage 2 goes one of two ways: it posts
 * the same params to the Stripe URL through the fragment's Volley queue, or it launches a Play
 * Billing purchase. The other two paths relay one event to two listeners in order, or return the
 * uploader event store's batch for a context. The fields are final and no state is kept between
 * calls.
 */
package app.callback;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.PurchaseHandler;
import app.callbacks.RegisterResetAction;
import app.callbacks.RegisterResponseCallback;
import app.callbacks.UiUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.teldato.livebets.BillingManager;
import com.teldato.livebets.R;
import com.teldato.livebets.RegisterFragment;
import com.teldato.livebets.databinding.RegisterBinding;

import events.Event;
import events.EventSource;

import handlers.RequestErrorHandler;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

import transport.ContextInfo;

/**
 * Dispatches by method. onEvent fans out to two listeners, onResponse handles register stage 1 for
 * a RegisterFragment, and execute loads a batch for an Uploader.
 */
public final class RegisterStageCallback implements SynchronizationGuard.CriticalSection, EventSource.Listener, Response.Listener {

    /**
     * Cast per method: a Listener in onEvent, a RegisterFragment in onResponse, an Uploader in
     * execute. A mismatch throws ClassCastException at the cast.
     */
    public final Object first;

    /**
     * The paired value: the second Listener, the stage-1 request params (changed in place to stage
     * 2 on the Stripe path), or the ContextInfo to load a batch for.
     */
    public final Object second;

    public RegisterStageCallback(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onEvent(Event event) {
        // Both casts happen before either listener runs, so a second value that is not a Listener
        // stops the first listener from being notified at all.
        EventSource.Listener firstListener = (EventSource.Listener) this.first;
        EventSource.Listener secondListener = (EventSource.Listener) this.second;
        // Runs first, then second. An exception from the first listener means the second one never
        // runs.
        firstListener.onEvent(event);
        secondListener.onEvent(event);
    }

    @Override
    public final void onResponse(Object obj) {
        try {
            // The casts come before the Kotlin null checks, so a wrong target type fails with
            // ClassCastException rather than a null-check error.
            RegisterFragment registerFragment = (RegisterFragment) this.first;
            JSONObject params = (JSONObject) this.second;
            JSONObject response = (JSONObject) obj;
            Intrinsics.checkNotNullParameter(registerFragment, "this$0");
            Intrinsics.checkNotNullParameter(params, "$params");
            Log.d("IAP: Register stage=1 response: ", response.toString());
            // The response is dropped unless isAdded() holds and getContext() is non-null.
            if (registerFragment.isAdded() && registerFragment.getContext() != null) {
                // getInt throws JSONException when error is missing or not numeric. The exception
                // leaves through sneakyThrow, and no UI state is reset.
                int error = response.getInt("error");
                // Used only by the join loop of the error 4/5 branch. The other error branch keeps
                // its own counter.
                int index = 0;
                if (error != 0) {
                    // Errors 4 and 5 send the user to login with the joined messages. Other errors
                    // reset progress and registrationPending and show the messages.
                    if (error != 4 && error != 5) {
                        RegisterBinding binding = registerFragment.binding;
                        Intrinsics.checkNotNull(binding);
                        binding.progressBar.setVisibility(View.GONE);
                        JSONArray errorMessages = response.getJSONArray("error_msg");
                        int length = errorMessages.length();
                        String message = "";
                        for (int i = 0; i < length; i++) {
                            if (!Intrinsics.areEqual(message, "")) {
                                // Messages are joined with ", ". For example, ["a","b"] gives "a,
                                // b".
                                message = message + ", ";
                            }
                            message = new StringBuilder(message).append(errorMessages.get(i)).toString();
                        }
                        // This branch clears registrationPending and hides progress before the
                        // error shows. The error 4/5 branch below changes neither before
                        // navigateToLogin.
                        registerFragment.registrationPending = false;
                        AppCompatActivity activityContext = registerFragment.activityContext;
                        if (activityContext == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                            throw null;
                        }
                        UiUtils.showError(activityContext, message);
                    } else {
                        JSONArray errorMessages = response.getJSONArray("error_msg");
                        int length = errorMessages.length();
                        String message = "";
                        for (; index < length; index++) {
                            if (!Intrinsics.areEqual(message, "")) {
                                message = message + ", ";
                            }
                            message = new StringBuilder(message).append(errorMessages.get(index)).toString();
                        }
                        registerFragment.navigateToLogin(message);
                    }
                } else if (response.getInt("user_exists") != 0 && response.getInt("user_banned") != 1) {
                    String message = registerFragment.getString(R.string.user_exists);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.user_exists)");
                    registerFragment.navigateToLogin(message);
                } else {
                    RegisterBinding binding = registerFragment.binding;
                    Intrinsics.checkNotNull(binding);
                    // An unchecked Google box sends stage 2 to the Stripe URL. A checked box
                    // starts a Play purchase instead.
                    if (!binding.radioGoogle.isChecked()) {
                        RegisterBinding binding2 = registerFragment.binding;
                        Intrinsics.checkNotNull(binding2);
                        binding2.progressBar.setVisibility(View.VISIBLE);
                        // Reuses the stage-1 params with only the stage changed to 2.
                        params.put("stage", 2);
                        // Stage 2 replies go to RegisterResponseCallback and failures to
                        // RequestErrorHandler kind 9, and both hold the same fragment.
                        RegisterResponseCallback callback = new RegisterResponseCallback(registerFragment);
                        RequestErrorHandler errorHandler = new RequestErrorHandler(9, registerFragment);
                        String url = registerFragment.stripeRegisterUrl;
                        // With a non-null params body, Volley's JsonObjectRequest sends a POST.
                        Request request = new JsonObjectRequest(url, params, callback, errorHandler);
                        // Only the initial timeout is overridden, to 0. The retry count and
                        // backoff multiplier stay at Volley's defaults.
                        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        RequestQueue queue = registerFragment.queue;
                        // queue must already be initialized. Otherwise this throws after the
                        // params were switched to stage 2 and progress was made visible.
                        if (queue == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("queue");
                            throw null;
                        }
                        queue.add(request);
                    } else {
                        BillingManager billingManager = registerFragment.iapHelper;
                        if (billingManager == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iapHelper");
                            throw null;
                        }
                        // A purchase is launched only when product details are cached. Otherwise
                        // progress is reset and err_google_sub is shown.
                        if (!billingManager.productDetailsCache.isEmpty()) {
                            BillingManager billingManager2 = registerFragment.iapHelper;
                            if (billingManager2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("iapHelper");
                                throw null;
                            }
                            // PurchaseHandler gets the params while stage is still unchanged,
                            // since put("stage", 2) runs only on the Stripe path.
                            PurchaseHandler purchaseHandler = new PurchaseHandler(registerFragment, params);
                            billingManager2.launchBillingFlow(new RegisterResetAction(registerFragment), purchaseHandler);
                        } else {
                            RegisterBinding binding2 = registerFragment.binding;
                            Intrinsics.checkNotNull(binding2);
                            binding2.progressBar.setVisibility(View.GONE);
                            registerFragment.registrationPending = false;
                            String message = registerFragment.getString(R.string.err_google_sub);
                            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.err_google_sub)");
                            AppCompatActivity activityContext = registerFragment.activityContext;
                            if (activityContext == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                                throw null;
                            }
                            UiUtils.showError(activityContext, message);
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            // Any failure, including JSONException from a missing key, leaves onResponse
            // unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object execute() {
        Uploader uploader = (Uploader) this.first;
        ContextInfo context = (ContextInfo) this.second;
        // Loads the next batch of events for this context from the uploader's event store.
        return uploader.eventStore.loadBatch(context);
    }

    // rethrows checked exceptions from the callback unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is rethrown with its own type. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
