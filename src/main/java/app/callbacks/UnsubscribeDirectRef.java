/*
 * Function reference to LoginFragment.unSubscribeDirect, bound to the fragment. Invoking it shows
 * the progress bar and queues an UnsubscribeRequest whose success and error listeners are built
 * for the same fragment. The argument must be non-null but is otherwise unused.
 */
package app.callbacks;

import android.view.View;

import com.teldato.livebets.databinding.LoginBinding;
import app.callback.CallbackDispatcher;
import app.callback.ListenerAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.teldato.livebets.LoginFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class UnsubscribeDirectRef extends FunctionReferenceImpl implements Function1 {
    public UnsubscribeDirectRef(LoginFragment fragment) {
        super(1, fragment, LoginFragment.class, "unSubscribeDirect", "unSubscribeDirect(Ljava/lang/String;)V", 0);
    }

    @Override
    public final Unit invoke(Object p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        LoginFragment fragment = (LoginFragment) this.receiver;
        LoginBinding loginBinding = fragment.binding;
        Intrinsics.checkNotNull(loginBinding);
        loginBinding.progressBar.setVisibility(View.VISIBLE);
        // Each listener takes a numeric selector and the fragment, and the request passes them to
        // Volley as its response and error listeners.
        CallbackDispatcher listener = new CallbackDispatcher(7, fragment);
        ListenerAdapter errorListener = new ListenerAdapter(6, fragment);
        Request<?> request = new UnsubscribeRequest(fragment, listener, errorListener);
        // The policy uses an initial timeout of 0 milliseconds with Volley's default retry count
        // and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = fragment.queue;
        if (requestQueue == null) {
            Intrinsics.throwUninitializedPropertyAccessException("queue");
            requestQueue = null;
        }
        // The form fields are read only when Volley builds the request body, not here, so edits
        // made before sending are included.
        requestQueue.add(request);
        return Unit.INSTANCE;
    }
}
