/*
 * A one-argument function reference bound to an InfoFragment. Invoking it shows the fragment's
 * progress bar and queues a subscription POST. The progress bar is switched on through
 * runOnUiThread, and the request's success and error handlers are objects built around the same
 * fragment. Both steps need activityContext to be set, otherwise an
 * UninitializedPropertyAccessException is thrown.
 */
package app.callbacks;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import app.callback.CallbackDispatcher;
import app.callback.ListenerAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.teldato.livebets.InfoFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

/** Bound reference to InfoFragment.doUnsubscribe; sends the subscription request. */
public final class UnsubscribeFunction extends FunctionReferenceImpl implements Function1 {
    public UnsubscribeFunction(InfoFragment fragment) {
        super(1, fragment, InfoFragment.class, "doUnsubscribe", "doUnsubscribe(Ljava/lang/String;)V", 0);
    }

    @Override
    public final Object invoke(Object p0) {
        // The String argument is only null-checked; nothing from it is sent.
        p0 = (String) p0;
        Intrinsics.checkNotNullParameter(p0, "p0");
        InfoFragment fragment = (InfoFragment) this.receiver;
        Activity activity = fragment.activityContext;
        if (activity != null) {
            activity.runOnUiThread(new VisibilityRunnable(fragment, 0));
            AppCompatActivity activity2 = fragment.activityContext;

            if (activity2 != null) {
                // A new request queue is created on every invocation rather than shared between
                // calls.
                RequestQueue queue = Volley.newRequestQueue(activity2);
                CallbackDispatcher callbackDispatcher = new CallbackDispatcher(6, fragment);
                ListenerAdapter listenerAdapter = new ListenerAdapter(5, fragment);
                Request request = new SubscriptionRequest(fragment, callbackDispatcher, listenerAdapter);
                // Sets an initial timeout of 0 ms, with Volley's default retry count and backoff
                // multiplier.
                request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(request);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("activityContext");
            throw null;
        }

        return Unit.INSTANCE;
    }
}
