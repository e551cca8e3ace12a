/*
 * Holds one object and a kind code, and implements several unrelated callback interfaces. Each
 * entry point casts target to the type it needs, so an instance only works through the interfaces
 * that match the object it was built with. The paths cover wiring analytics events into pending
 * breadcrumb sinks, storing a server settings response in preferences and navigating from it, and
 * retrying or reporting failed requests by kind. Another path forwards a Task's outcome to a
 * completion source. The Volley callbacks rethrow checked exceptions unchecked through
 * sneakyThrow.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import analytics.BlockingAnalyticsEventLogger;
import analytics.CrashlyticsAnalyticsListener;
import analytics.CrashlyticsOriginAnalyticsEventLogger;
import analytics.DeferredBreadcrumbs;

import androidx.core.os.BundleKt;
import androidx.navigation.NavController;

import app.callbacks.RegisterErrorHandler;
import app.callbacks.UiUtils;
import app.utils.KeyboardUtils;

import breadcrumbs.BreadcrumbAnalyticsEventReceiver;
import breadcrumbs.BreadcrumbSink;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.teldato.livebets.MainActivity;
import com.teldato.livebets.PicksFragment;
import com.teldato.livebets.R;
import com.teldato.livebets.RegisterFragment;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import events.MetricsStore;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import ui.accessibility.CallbackOwner;

/**
 * Callback shared by several listeners; {@link #target} holds the object the
 * callback works on and {@link #kind} selects the error handling.
 */
public final class MultiCallback implements SynchronizationGuard.CriticalSection, CallbackOwner, Deferred.DeferredHandler, Continuation, Response.Listener, Response.ErrorListener {
    /**
     * Only onErrorResponse reads this: 6 selects the picks retry path, and any other value selects
     * the register error path.
     */
    public final int kind;
    /**
     * Each entry point casts this to its own type: DeferredBreadcrumbs, MainActivity,
     * MetricsStore, PicksFragment, RegisterFragment or TaskCompletionSource. The wrong type throws
     * ClassCastException.
     */
    public final Object target;

    public MultiCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void handle(Provider analyticsConnectorProvider) {
        DeferredBreadcrumbs deferredBreadcrumbs = (DeferredBreadcrumbs) this.target;
        // Calling getClass() fails with NullPointerException right away when target is null.
        deferredBreadcrumbs.getClass();
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) Log.d("FirebaseCrashlytics", "AnalyticsConnector now available.", null);
        AnalyticsConnector connector = (AnalyticsConnector) analyticsConnectorProvider.get();
        CrashlyticsOriginAnalyticsEventLogger originEventLogger = new CrashlyticsOriginAnalyticsEventLogger(connector);
        CrashlyticsAnalyticsListener listener = new CrashlyticsAnalyticsListener();
        // The listener is first registered under the "clx" origin. A null handle means it was
        // refused, and registration is then retried under "crash". The update warning is logged
        // only when that fallback succeeds.
        AnalyticsConnector.AnalyticsConnectorHandle handle = connector.registerAnalyticsConnectorListener("clx", listener);
        if (handle == null) {
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", "Could not register AnalyticsConnectorListener with Crashlytics origin.", null);
            }
            handle = connector.registerAnalyticsConnectorListener("crash", listener);
            if (handle != null) {
                Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", null);
            }
        }
        if (handle != null) {
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) Log.d("FirebaseCrashlytics", "Registered Firebase Analytics listener.", null);
            BreadcrumbAnalyticsEventReceiver breadcrumbReceiver = new BreadcrumbAnalyticsEventReceiver();
            // The blocking logger wraps the origin logger; from here on, both the listener and
            // deferredBreadcrumbs use it for events.
            BlockingAnalyticsEventLogger blockingEventLogger = new BlockingAnalyticsEventLogger(originEventLogger, TimeUnit.MILLISECONDS);
            // Under this lock, every handler queued in pendingHandlers is registered with the new
            // receiver. The receiver and logger are then published to both the listener and
            // deferredBreadcrumbs. Code that locks the same object sees either the old state or
            // all of the new one.
            synchronized (deferredBreadcrumbs) {
                for (BreadcrumbSink handler : deferredBreadcrumbs.pendingHandlers) {
                    breadcrumbReceiver.register(handler);
                }
                listener.breadcrumbEventReceiver = breadcrumbReceiver;
                listener.originEventReceiver = blockingEventLogger;
                deferredBreadcrumbs.source = breadcrumbReceiver;
                deferredBreadcrumbs.eventLogger = blockingEventLogger;
            }
        } else {
            // This is reached only when both the "clx" and "crash" registrations returned null.
            Log.w("FirebaseCrashlytics", "Could not register Firebase Analytics listener; a listener is already registered.", null);
        }
    }

    @Override
    public final void onResponse(Object obj) {
        try {
            // The target must be MainActivity; its prefs, navController and selectedSport are read
            // below.
            MainActivity activity = (MainActivity) this.target;
            String response = (String) obj;
            Intrinsics.checkNotNullParameter(activity, "this$0");
            Log.d("INFO response", response.toString());
            JSONObject array;
            try {
                // A body that is not a JSON object opens a dialog with the connection error and
                // contact text. It returns before any preference changes.
                array = new JSONObject(response);
            } catch (JSONException exception) {
                String string = activity.getString(R.string.err_connection2) + "\n" + activity.getString(R.string.mailto);
                String close = activity.getString(R.string.close);
                Intrinsics.checkNotNullExpressionValue(close, "getString(R.string.close)");
                UiUtils.showDialog(activity, string, close, "", (kotlin.jvm.functions.Function1) new MainActivity.StartErrorEmailHandler(activity));
                return;
            }
            SharedPreferences.Editor editorPrice;
            // contract_price is stored only when present and non-empty; otherwise "Price" falls
            // back to 7.99. For example, {"contract_price":""} stores 7.99.
            if (array.has("contract_price") && !Intrinsics.areEqual(array.getString("contract_price"), "")) {
                SharedPreferences sharedPreferences = activity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                editorPrice = sharedPreferences.edit().putString("Price", array.getString("contract_price"));
            } else {
                SharedPreferences sharedPreferences = activity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                editorPrice = sharedPreferences.edit().putString("Price", "7.99");
            }
            editorPrice.apply();
            SharedPreferences.Editor editorPriceSpecial;
            // The special price follows the same rule, with 3.49 as the fallback.
            if (array.has("contract_price_special") && !Intrinsics.areEqual(array.getString("contract_price_special"), "")) {
                SharedPreferences sharedPreferences = activity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                editorPriceSpecial = sharedPreferences.edit().putString("Price_special", array.getString("contract_price_special"));
            } else {
                SharedPreferences sharedPreferences = activity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                editorPriceSpecial = sharedPreferences.edit().putString("Price_special", "3.49");
            }
            editorPriceSpecial.apply();
            SharedPreferences.Editor editorDirectPay;
            // getInt throws JSONException when the value cannot be read as a number, and sneakyThrow
            // passes it on to the caller.
            if (array.has("direct_pay") && array.getInt("direct_pay") == 1) {
                SharedPreferences sharedPreferences = activity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                editorDirectPay = sharedPreferences.edit().putBoolean("directPay", true);
            } else {
                SharedPreferences sharedPreferences = activity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                editorDirectPay = sharedPreferences.edit().putBoolean("directPay", false);
            }
            editorDirectPay.apply();
            SharedPreferences.Editor editorLbAccess;
            // Only a value that reads as the number 1 gives true. For example, 1 or "1" stores
            // true, while 2, 0 or a missing key stores false.
            if (array.has("lb_access") && array.getInt("lb_access") == 1) {
                SharedPreferences sharedPreferences = activity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                editorLbAccess = sharedPreferences.edit().putBoolean("lb_access", true);
            } else {
                SharedPreferences sharedPreferences = activity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                editorLbAccess = sharedPreferences.edit().putBoolean("lb_access", false);
            }
            editorLbAccess.apply();
            SharedPreferences.Editor editorSubDirectLink;
            SharedPreferences sharedPreferences3;
            // The sub_direct flag is saved at once with its own apply. The link is kept only when
            // the flag is 1 and the link is non-empty; in every other case sub_direct_link is
            // reset to an empty string.
            if (array.has("sub_direct") && array.getInt("sub_direct") == 1) {
                SharedPreferences sharedPreferences = activity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                sharedPreferences.edit().putBoolean("sub_direct", true).apply();
                if (array.has("sub_direct_link") && !Intrinsics.areEqual(array.getString("sub_direct_link"), "")) {
                    SharedPreferences sharedPreferences2 = activity.prefs;
                    if (sharedPreferences2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    editorSubDirectLink = sharedPreferences2.edit().putString("sub_direct_link", array.getString("sub_direct_link"));
                } else {
                    sharedPreferences3 = activity.prefs;
                    if (sharedPreferences3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    editorSubDirectLink = sharedPreferences3.edit().putString("sub_direct_link", "");
                }
            } else {
                SharedPreferences sharedPreferences = activity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                sharedPreferences.edit().putBoolean("sub_direct", false).apply();
                sharedPreferences3 = activity.prefs;
                if (sharedPreferences3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                editorSubDirectLink = sharedPreferences3.edit().putString("sub_direct_link", "");
            }
            editorSubDirectLink.apply();
            SharedPreferences.Editor editorSubGoogle;
            // sub_google uses the same 1-means-true rule as the other flags.
            if (array.has("sub_google") && array.getInt("sub_google") == 1) {
                SharedPreferences sharedPreferences = activity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                editorSubGoogle = sharedPreferences.edit().putBoolean("sub_google", true);
            } else {
                SharedPreferences sharedPreferences = activity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                editorSubGoogle = sharedPreferences.edit().putBoolean("sub_google", false);
            }
            editorSubGoogle.apply();
            // Comparing toString() lets both the number 1 and the string "1" count as logged in;
            // 1.0 would not match.
            if (array.has("is_logged_in") && Intrinsics.areEqual(array.get("is_logged_in").toString(), "1")) {
                SharedPreferences sharedPreferences = activity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                sharedPreferences.edit().putBoolean("logged", true).apply();
                NavController navController = activity.navController;
                if (navController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("navController");
                    throw null;
                }
                Pair[] pair = new Pair[1];
                String sport = activity.selectedSport;
                pair[0] = new Pair<>("sport", sport);
                // After marking the user as logged in, it opens the picks screen, passing the
                // activity's selectedSport as the "sport" argument.
                navController.navigate(R.id.action_global_frPicks, BundleKt.bundleOf(pair));
            } else {
                SharedPreferences sharedPreferences = activity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // A response that is not logged in clears "logged" and empties "Cookie", the key
                // LoginRequest fills with the session cookie.
                sharedPreferences.edit().putBoolean("logged", false).apply();
                SharedPreferences sharedPreferences2 = activity.prefs;
                if (sharedPreferences2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                sharedPreferences2.edit().putString("Cookie", "").apply();
            }
        } catch (Throwable thrown) {
            // The Volley listener cannot declare JSONException, so any throwable is rethrown as
            // is, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object execute() {
        // Runs as a synchronization critical section and returns whatever the metrics store loads.
        return ((MetricsStore) target).loadMetrics();
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        try {
            int kind = this.kind;
            Object target = this.target;
            // Only 6 selects the picks path; every other kind is treated as a register failure.
            switch (kind) {
                case 6: {
                    PicksFragment fragment = (PicksFragment) target;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    // Retries the picks request after two seconds until the limit is reached.
                    if (fragment.requestCount < fragment.requestLimit) {
                        // The two seconds are waited on the main looper, not by blocking the
                        // thread that delivers this error.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            // The retry always fetches "ALL", whatever the failed request asked
                            // for.
                            fragment.fetchPicks("ALL");
                        }, 2000L);
                    } else {
                        // Once the limit is reached, the error is shown through
                        // PicksFragment.ErrorHandler, run by checkIfFragmentAttached.
                        KeyboardUtils.checkIfFragmentAttached(fragment, new PicksFragment.ErrorHandler(fragment, volleyError));
                    }
                    return;
                }
                default: {
                    RegisterFragment registerFragment = (RegisterFragment) target;
                    Intrinsics.checkNotNullParameter(registerFragment, "this$0");
                    // The error is shown through RegisterErrorHandler, run by
                    // checkIfFragmentAttached.
                    KeyboardUtils.checkIfFragmentAttached(registerFragment, new RegisterErrorHandler(registerFragment, volleyError));
                    // registrationPending is reset on every register error, after the error handler has
                    // been queued.
                    registerFragment.registrationPending = false;
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * If the task failed with a null exception, the completion source is left untouched. The method always
     * returns null.
     */
    @Override
    public final Object then(Task task) {
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) target;
        // A cancelled task is neither successful nor has an exception, so it falls into the case
        // where the completion source is left untouched.
        if (task.isSuccessful()) {
            taskCompletionSource.setResult(task.getResult());
        } else if (task.getException() != null) {
            taskCompletionSource.setException(task.getException());
        }
        return null;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable leaves unchanged, checked or
        // not. The method never returns; the RuntimeException return type only lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }
}
