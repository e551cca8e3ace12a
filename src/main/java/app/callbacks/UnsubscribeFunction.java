package app.callbacks;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import app.callback.CallbackDispatcher;
import app.callback.ListenerAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.teldato.livebets.InfoFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Bound reference to InfoFragment.doUnsubscribe; sends the subscription request. */
public final class UnsubscribeFunction extends w7.g_2 implements Function1 {
    public UnsubscribeFunction(InfoFragment fragment) {
        super(fragment, InfoFragment.class, "doUnsubscribe", "doUnsubscribe(Ljava/lang/String;)V");
    }

    @Override
    public final Object invoke(Object p0) {
        // The argument must be a String or the cast throws; its value is not used otherwise.
        p0 = (String) p0;
        Intrinsics.e(p0, "p0");
        InfoFragment fragment = (InfoFragment) this.l;
        Activity activity = fragment.activityContext;
        // Both reads of activityContext must be non-null; either null ends in a throw.
        if (activity != null) {
            // Posted to the UI thread before the request is queued.
            activity.runOnUiThread(new androidx.activity.g_2(3, fragment));
            AppCompatActivity activity2 = fragment.activityContext;

            if (activity2 != null) {
                // A new request queue is created on every invocation.
                RequestQueue queue = Volley.newRequestQueue(activity2);
                CallbackDispatcher callbackDispatcher = new CallbackDispatcher(6, fragment);
                ListenerAdapter listenerAdapter = new ListenerAdapter(5, fragment);
                Request sr = new SubscriptionRequest(fragment, callbackDispatcher, listenerAdapter);
                sr.u = new n1.f_2(0);
                queue.a(sr);
            } else {
                Intrinsics.h("activityContext");
                throw null;
            }
        } else {
            Intrinsics.h("activityContext");
            throw null;
        }

        return Unit.INSTANCE;
    }
}
