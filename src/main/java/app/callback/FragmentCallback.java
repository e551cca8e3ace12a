/*
 * Adapts one object to six callback interfaces from Volley, Play Billing, Play services tasks and
 * the datatransport synchronization guard, casting target to whatever type the called method
 * needs. Volley responses either feed the picks list from a JSON array of possible-bets entries or
 * finish a registration by writing preferences and showing a message. Volley errors go to an info
 * screen, a login screen or a dialog in the main activity. Task callbacks release a latch or
 * complete a request, execute cleans up an event store, and purchase updates forward purchased
 * items or reconnect billing.
 */
package app.callback;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import app.callbacks.LoginErrorCallback;
import app.callbacks.PostAdapter;
import app.callbacks.UiUtils;
import app.utils.KeyboardUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.teldato.livebets.BillingManager;
import com.teldato.livebets.InfoFragment;
import com.teldato.livebets.LoginFragment;
import com.teldato.livebets.MainActivity;
import com.teldato.livebets.PicksFragment;
import com.teldato.livebets.R;
import com.teldato.livebets.RegisterFragment;
import com.teldato.livebets.databinding.RegisterBinding;

import events.EventStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import messaging.IntentBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uiactions.UiAction;

/**
 * One callback object serving several interfaces. The kind field and the method being called
 * decide what target must be. onResponse expects a PicksFragment for kind 8 and a RegisterFragment
 * otherwise. onErrorResponse expects an InfoFragment for 5, a LoginFragment for 6 and a MainActivity
 * otherwise.
 */
public final class FragmentCallback implements SynchronizationGuard.CriticalSection, Continuation, OnCompleteListener,
        Response.ErrorListener, Response.Listener, PurchasesUpdatedListener {

    /**
     * Chooses the branch in onResponse (8 versus any other value) and in onErrorResponse (5, 6 or
     * any other value); the other four callbacks ignore it.
     */
    public final int kind;

    /**
     * Each method casts this without checking, so a kind and target that do not match fail with
     * ClassCastException when the callback fires rather than when it is built.
     */
    public final Object target;

    public FragmentCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onComplete(Task task) {
        // Needs an IntentBinder.Request; whether the task succeeded or failed is not inspected.
        IntentBinder.Request request = (IntentBinder.Request) this.target;
        // Completes the request's completion with null once the task completes.
        request.completion.complete(null);
    }

    @Override
    public final void onResponse(Object obj) {
        // The whole body sits in a try so that checked JSONException from the registration branch
        // can be rethrown through sneakyThrow, since Response.Listener.onResponse declares no
        // checked exceptions.
        try {
            switch (this.kind) {
                case 8: {
                    // Kind 8 handles a realplexor poll reply; isRealplexorRunning is cleared and
                    // launchRealplexor(15000) re-arms the poll both when parsing fails and after
                    // the loop ends.
                    PicksFragment picksFragment = (PicksFragment) this.target;
                    String response = (String) obj;
                    Intrinsics.checkNotNullParameter(picksFragment, "this$0");
                    JSONArray arr;
                    int length;
                    int index;
                    try {
                        Intrinsics.checkNotNullExpressionValue(response, "response");
                        // An empty or non-array body throws JSONException here, which skips the
                        // loop entirely but still re-arms the poll.
                        arr = new JSONArray(StringsKt.trim(response).toString());
                        length = arr.length();
                        index = 0;
                    } catch (JSONException e) {
                        Log.d("DEBUG: ", "Wrong realplexor response");
                        picksFragment.isRealplexorRunning = false;
                        picksFragment.launchRealplexor(15000L);
                        return;
                    }
                    for (; index < length; index++) {
                        try {
                            // Missing data or poss_bets throws here, and the inner catch moves on
                            // to the next index, so malformed entries before the first valid one
                            // never reach the hidden-unconfirmed check.
                            JSONObject data = arr.getJSONObject(index).getJSONObject("data");
                            Intrinsics.checkNotNullExpressionValue(data, "arr.getJSONObject(i).getJSONObject(\"data\")");
                            JSONArray possibleBets = data.getJSONArray("poss_bets");
                            Log.d("POSSIBLE BETS: ", data.getString("sport") + " - " + possibleBets);
                            // With unconfirmed bets hidden, the break leaves the whole loop at the
                            // first valid entry. The first possible-bets item is removed only
                            // while isAdded() holds and getContext() is non-null.
                            if (!picksFragment.showUnconfirmed) {
                                Log.d("REALPLEXOR: ", "Unconfirmed is hidden");
                                if (picksFragment.isAdded() && picksFragment.getContext() != null) {
                                    picksFragment.requireContext();
                                    PostAdapter adapter = picksFragment.adapter;
                                    Intrinsics.checkNotNull(adapter);
                                    adapter.removeFirstPossibleBets();
                                }
                                break;
                            }
                            // With unconfirmed bets shown, each entry whose poss_bets array is
                            // non-empty becomes its own post; for example two entries holding
                            // three and zero bets add one post with three bet objects.
                            ArrayList bets = new ArrayList<>();
                            int betCount = possibleBets.length();
                            for (int i = 0; i < betCount; i++) {
                                bets.add(possibleBets.getJSONObject(i));
                            }
                            if (bets.size() != 0) {
                                // possible bets are shown as a synthetic post
                                JSONObject post = new JSONObject();
                                post.put("post_type", 10);
                                post.put("id", 99999997);
                                post.put("data", bets);
                                picksFragment.addPost(post);
                            }
                        } catch (JSONException e) {
                            // a malformed entry is skipped
                        }
                    }
                    picksFragment.isRealplexorRunning = false;
                    picksFragment.launchRealplexor(15000L);
                    return;
                }
                default: {
                    // Any kind other than 8 treats obj as the JSONObject reply to a registration
                    // request; success needs an error field that exists and equals 0, and anything
                    // else takes the failure branch.
                    RegisterFragment registerFragment = (RegisterFragment) this.target;
                    JSONObject response = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(registerFragment, "this$0");
                    Log.d("IAP: Register stage=2 response: ", response.toString());
                    if (response.has("error") && response.getInt("error") == 0) {
                        // Each read of prefs throws if it was never initialised, and each write
                        // uses its own edit and apply, so the three values are committed as
                        // separate edits rather than one batch.
                        SharedPreferences prefs = registerFragment.prefs;
                        if (prefs == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                        prefs.edit().putBoolean("sub_google", true).apply();
                        SharedPreferences prefs2 = registerFragment.prefs;
                        if (prefs2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                        prefs2.edit().putBoolean("sub_direct", false).apply();
                        SharedPreferences prefs3 = registerFragment.prefs;
                        if (prefs3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                        prefs3.edit().putString("sub_direct_link", "").apply();
                        String string;
                        // The server's msg wins when present and non-empty; otherwise the
                        // localized subscript_success string is shown.
                        if (response.has("msg") && !Intrinsics.areEqual(response.getString("msg"), "")) {
                            string = response.getString("msg");
                            Intrinsics.checkNotNullExpressionValue(string, "response.getString(\"msg\")");
                        } else {
                            string = registerFragment.getString(R.string.subscript_success);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.subscript_success)");
                        }
                        registerFragment.showMessage(string, true);
                    } else {
                        // error_msg must exist as an array or getJSONArray throws out of
                        // onResponse; its items are joined with a comma and space, so ["a","b"]
                        // yields "a, b", and an empty array falls back to msg, which must then
                        // exist.
                        JSONArray errorMessages = response.getJSONArray("error_msg");
                        int length = errorMessages.length();
                        String message = "";
                        for (int i = 0; i < length; i++) {
                            if (!Intrinsics.areEqual(message, "")) {
                                message = message + ", ";
                            }
                            message = new StringBuilder(message).append(errorMessages.get(i)).toString();
                        }
                        if (Intrinsics.areEqual(message, "")) {
                            message = response.getString("msg");
                            Intrinsics.checkNotNullExpressionValue(message, "response.getString(\"msg\")");
                        }
                        registerFragment.showMessage(message, false);
                    }
                    RegisterBinding binding = registerFragment.binding;
                    // Throws if binding is null by the time the reply arrives.
                    Intrinsics.checkNotNull(binding);
                    // 8 is View.GONE. The progress bar is hidden and registrationPending cleared after
                    // both success and error.
                    binding.progressBar.setVisibility(8);
                    registerFragment.registrationPending = false;
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object execute() {
        // Returns the event store's cleanUp result unchanged as the critical section's result.
        return ((EventStore) this.target).cleanUp();
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        switch (this.kind) {
            case 5: {
                // Kind 5 hands the error to a UiAction run on the info fragment's activity UI
                // thread; the call throws if activityContext was never set.
                InfoFragment infoFragment = (InfoFragment) this.target;
                Intrinsics.checkNotNullParameter(infoFragment, "this$0");
                Activity activityContext = infoFragment.activityContext;
                if (activityContext == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                    throw null;
                }
                activityContext.runOnUiThread(new UiAction(infoFragment, 5, error));
                return;
            }
            case 6: {
                // Kind 6 passes a LoginErrorCallback wrapping the error to
                // KeyboardUtils.checkIfFragmentAttached together with the login fragment.
                LoginFragment loginFragment = (LoginFragment) this.target;
                Intrinsics.checkNotNullParameter(loginFragment, "this$0");
                KeyboardUtils.checkIfFragmentAttached(loginFragment, new LoginErrorCallback(loginFragment, error));
                return;
            }
            default: {
                // Any other kind shows a dialog whose text is err_fail1, a newline and the error
                // message, or err_request_timeout when the message is null or empty; for example a
                // null message gives err_fail1 followed by the timeout text.
                MainActivity mainActivity = (MainActivity) this.target;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // The message sits in a Ref.ObjectRef so that TimeoutEmailHandler receives the
                // same holder and reads the final text, fallback included.
                Ref.ObjectRef objectRef = new Ref.ObjectRef<>();
                String message = error.getMessage();
                objectRef.element = message;
                if (message == null || Intrinsics.areEqual(message, "")) {
                    objectRef.element = mainActivity.getResources().getString(R.string.err_request_timeout);
                }
                String dialogText = mainActivity.getString(R.string.err_fail1) + "\n" + (String) objectRef.element;
                String close = mainActivity.getString(R.string.close);
                Intrinsics.checkNotNullExpressionValue(close, "getString(R.string.close)");
                UiUtils.showDialog(mainActivity, dialogText, close, "",
                        (Function1) new MainActivity.TimeoutEmailHandler(mainActivity, objectRef));
                return;
            }
        }
    }

    @Override
    public final Object then(Task task) {
        // Used as a task continuation that only counts the latch down, letting a waiting thread
        // proceed; returning null gives the continued task a null result.
        CountDownLatch countDownLatch = (CountDownLatch) this.target;
        countDownLatch.countDown();
        return null;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List list) {
        BillingManager billingManager = (BillingManager) this.target;
        BillingManager.Companion companion = BillingManager.INSTANCE;
        Intrinsics.checkNotNullParameter(billingManager, "this$0");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // Code 0 is BillingResponseCode.OK and -1 is SERVICE_DISCONNECTED; any other code,
        // including 0 with a null list, runs onComplete when it is set.
        int responseCode = billingResult.getResponseCode();
        if (responseCode == 0 && list != null) {
            for (Purchase purchase : (List<Purchase>) list) {
                // purchase state 4 is a pending purchase; only completed ones are forwarded
                if (purchase.getPurchaseState() == 1 && billingManager.purchaseListener != null) {
                    // Stored before the listener runs, so after several purchased items only the
                    // last token remains.
                    billingManager.purchaseToken = purchase.getPurchaseToken();
                    Function1 listener = billingManager.purchaseListener;
                    if (listener != null) {
                        listener.invoke(purchase);
                    }
                }
            }
        } else if (responseCode == -1) {
            Log.d("IAP: ", "service disconnected");
            billingManager.connect();
        } else {
            Function0<Unit> onComplete = billingManager.onComplete;
            if (onComplete != null) {
                onComplete.invoke();
            }
        }
    }

    // rethrows checked exceptions from the callbacks unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
