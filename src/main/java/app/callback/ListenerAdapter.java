/*
 * Sends asynchronous results to the object held in target: task completions, billing purchase
 * queries, Volley errors, breadcrumb sink registration and one guarded scheduling step. Each
 * callback casts target to the type it needs. From these results it stores the messaging token in
 * preferences, derives the subscription id and purchase token from purchase JSON, passes errors to
 * UI handlers, and has every stored transport context rescheduled.
 */
package app.callback;

import analytics.DeferredBreadcrumbs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import crashlytics.handlers.BreadcrumbHandlerRegistrar;
import breadcrumbs.BreadcrumbSink;
import breadcrumbs.HandlerRegistry;

import app.callbacks.LoginExceptionHandler;
import app.utils.KeyboardUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.teldato.livebets.BillingManager;
import com.teldato.livebets.InfoFragment;
import com.teldato.livebets.LoginFragment;
import com.teldato.livebets.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledFuture;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import transport.ContextInfo;

import uiactions.UiAction;

/**
 * kind picks the branch in onComplete and onErrorResponse. The other callbacks ignore kind, so target must
 * fit whichever method is called.
 */
public final class ListenerAdapter implements SynchronizationGuard.CriticalSection, HandlerRegistry, OnCompleteListener<String>, Response.ErrorListener, PurchasesResponseListener {

    /**
     * Only onComplete (3 or any other value) and onErrorResponse (5 or any other value) branch on
     * it.
     */
    public final int kind;

    public final Object target;

    public ListenerAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onComplete(Task<String> task) {
        switch (this.kind) {
            // cancel(false) does not interrupt a task that is already running, and the completed
            // task's result is ignored.
            case 3:
                ((ScheduledFuture) this.target).cancel(false);
                return;
            default:
                MainActivity mainActivity = (MainActivity) this.target;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(task, "task");
                // An unsuccessful task is dropped silently, leaving regId and the stored
                // preference unchanged.
                if (task.isSuccessful()) {
                    // regId is set and saved under "RegId" before sendRegistrationToServer runs;
                    // apply() writes the preference asynchronously.
                    mainActivity.regId = task.getResult().toString();
                    SharedPreferences sharedPreferences = mainActivity.prefs;
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    sharedPreferences.edit().putString("RegId", mainActivity.regId).apply();
                    Log.d("INFO ----- received TOKEN ", "token stored");
                    mainActivity.sendRegistrationToServer();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        BillingManager billingManager = (BillingManager) this.target;
        Intrinsics.checkNotNullParameter(billingManager, "this$0");
        Intrinsics.checkNotNullParameter(billingResult, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(list, "queryPurchases");
        // An empty list resets purchaseToken and leaves subscriptionId as it was.
        if (list.size() <= 0) {
            billingManager.purchaseToken = "";
            return;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Purchase purchase = (Purchase) it.next();
            Objects.requireNonNull(purchase);
            // A fresh product list is built for each purchase.
            ArrayList arrayList = new ArrayList();
            JSONObject jSONObject;
            try {
                jSONObject = new JSONObject(purchase.getOriginalJson());
            } catch (JSONException unused) {
                // A purchase whose JSON cannot be parsed is skipped.
                continue;
            }
            // A productIds array takes priority over a single productId. If both are missing the
            // list stays empty and the purchase changes nothing.
            if (jSONObject.has("productIds")) {
                JSONArray optJSONArray = jSONObject.optJSONArray("productIds");
                if (optJSONArray != null) {
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        arrayList.add(optJSONArray.optString(i));
                    }
                }
            } else if (jSONObject.has("productId")) {
                arrayList.add(jSONObject.optString("productId"));
            }
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                String product = (String) it2.next();
                // Only these two ids match. When several purchases match, the last one processed
                // sets both subscriptionId and purchaseToken. If nothing matches, both fields keep
                // their earlier values.
                if (Intrinsics.areEqual("livebets_week", product) || Intrinsics.areEqual("livebets_week_special", product)) {
                    // Logs 2 when purchaseState is 4 and 1 otherwise, with a missing state read as
                    // 1. This only logs and changes no state.
                    Log.d("IAP purchase: ", String.valueOf(jSONObject.optInt("purchaseState", 1) != 4 ? 1 : 2));
                    Intrinsics.checkNotNullExpressionValue(product, "product");
                    billingManager.subscriptionId = product;
                    String purchaseToken = "";
                    try {
                        // The JSON is parsed again here; a missing purchaseToken key throws
                        // JSONException and the token stays empty.
                        purchaseToken = new JSONObject(purchase.getOriginalJson()).get("purchaseToken").toString();
                    } catch (JSONException unused) {
                        // An unreadable purchase leaves the token empty.
                    }
                    billingManager.purchaseToken = purchaseToken;
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError requestError) {
        switch (this.kind) {
            // The error is wrapped in UiAction kind 5 and posted to the UI thread. An unset
            // activityContext throws UninitializedPropertyAccessException.
            case 5:
                InfoFragment infoFragment = (InfoFragment) this.target;
                Intrinsics.checkNotNullParameter(infoFragment, "this$0");
                Activity activity = infoFragment.activityContext;
                if (activity != null) {
                    activity.runOnUiThread(new UiAction(infoFragment, 5, requestError));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                    throw null;
                }
            default:
                LoginFragment loginFragment = (LoginFragment) this.target;
                Intrinsics.checkNotNullParameter(loginFragment, "this$0");
                // Login errors go through checkIfFragmentAttached rather than being handled directly.
                KeyboardUtils.checkIfFragmentAttached(loginFragment, new LoginExceptionHandler(loginFragment, requestError));
                return;
        }
    }

    @Override
    public void register(BreadcrumbSink breadcrumbSink) {
        DeferredBreadcrumbs deferredBreadcrumbs = (DeferredBreadcrumbs) this.target;
        // Locking on the DeferredBreadcrumbs object keeps the type check, the pending add and the
        // registration together for other code that locks on it. While the source is still a
        // BreadcrumbHandlerRegistrar, the sink is also kept in pendingHandlers. It is registered
        // on the current source in both cases.
        synchronized (deferredBreadcrumbs) {
            if (deferredBreadcrumbs.source instanceof BreadcrumbHandlerRegistrar) {
                deferredBreadcrumbs.pendingHandlers.add(breadcrumbSink);
            }
            deferredBreadcrumbs.source.register(breadcrumbSink);
        }
    }

    @Override
    public Object execute() {
        // Every context returned by the event store is passed to the scheduler with 1 as the
        // second argument; an empty store schedules nothing.
        ServiceBundle serviceBundle = (ServiceBundle) this.target;
        Iterator<ContextInfo> it = serviceBundle.store.getContexts().iterator();
        while (it.hasNext()) {
            serviceBundle.scheduler.schedule(it.next(), 1);
        }
        return null;
    }
}
