/*
 * Bundles three callbacks over a kind code and two untyped fields. The login response path parses
 * the server reply first. If the fragment is still attached, it hides progress and copies the
 * subscription flags into SharedPreferences. On success it marks the user logged in, broadcasts
 * the login and navigates to Picks. On failure it marks the user logged out and shows either an
 * error or a dialog with a subscribe or unsubscribe action. The task path finishes an intent once
 * its Task completes, and execute works against the uploader's event store or metrics store.
 */
package app.callback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.fragment.NavHostFragment;

import app.callbacks.LoginResponseHandler;
import app.callbacks.SubscribeAgainRef;
import app.callbacks.UiUtils;
import app.callbacks.UnsubscribeDirectRef;
import app.utils.KeyboardUtils;

import com.android.volley.Response;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.teldato.livebets.LoginFragment;
import com.teldato.livebets.R;
import com.teldato.livebets.databinding.LoginBinding;

import java.util.Map;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import messaging.IntentTaskService;

import org.json.JSONException;
import org.json.JSONObject;

import transport.ContextInfo;

/**
 * Dispatches by method and kind. onComplete needs IntentTaskService plus Intent, and onResponse
 * needs LoginFragment plus email. execute with kind 0 queries pending events, and any other kind
 * records drops.
 */
public final class ResponseHandler implements SynchronizationGuard.CriticalSection, OnCompleteListener, Response.Listener {

    /**
     * Read only by execute: 0 selects the pending-events check, and any other value selects
     * dropped-event recording.
     */
    public final int kind;

    /**
     * Cast per method: IntentTaskService in onComplete, LoginFragment in onResponse, Uploader in
     * execute.
     */
    public final Object first;

    /**
     * Holds the Intent, the email typed for login, a ContextInfo, or a Map from String keys to
     * Integer counts, matching first and kind.
     */
    public final Object second;

    /**
     * The argument order is first, kind, second, which differs from the field order.
     */
    public ResponseHandler(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onComplete(Task task) {
        // The task's result is never inspected, so success and failure both finish the intent.
        IntentTaskService service = (IntentTaskService) this.first;
        Intent intent = (Intent) this.second;
        // Finishes the intent's task once the pending task completes.
        service.finishTask(intent);
    }

    @Override
    public final void onResponse(Object obj) {
        try {
            LoginFragment loginFragment = (LoginFragment) this.first;
            String email = (String) this.second;
            String str = (String) obj;
            Intrinsics.checkNotNullParameter(loginFragment, "this$0");
            Intrinsics.checkNotNullParameter(email, "$email");
            Log.d("IAP: do_login.php response ", str.toString());
            // A non-JSON body writes no preference: LoginResponseHandler hides the progress and
            // shows err_fail2.
            JSONObject jSONObject;
            try {
                // Parsing runs before the attachment check, so on the non-JSON path the raw body
                // goes to checkIfFragmentAttached without any isAdded test here.
                jSONObject = new JSONObject(str);
            } catch (JSONException e) {
                KeyboardUtils.checkIfFragmentAttached(loginFragment, new LoginResponseHandler(loginFragment, str));
                return;
            }
            // Nothing is stored or shown unless isAdded() holds and getContext() is non-null.
            if (loginFragment.isAdded() && loginFragment.getContext() != null) {
                LoginBinding binding = loginFragment.binding;
                Intrinsics.checkNotNull(binding);
                binding.progressBar.setVisibility(View.GONE);
                LoginBinding binding2 = loginFragment.binding;
                Intrinsics.checkNotNull(binding2);
                Resources resources = loginFragment.getResources();
                Context context = loginFragment.activityContext;
                if (context == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                    throw null;
                }
                // activityContext must be set here. Its theme resolves R.color.Dark for the login
                // text.
                int color = resources.getColor(R.color.Dark, context.getTheme());
                binding2.txtLogin.setTextColor(color);
                SharedPreferences prefs = loginFragment.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // One editor is reused. Each apply commits every change made on it so far.
                SharedPreferences.Editor editorEdit = prefs.edit();
                // sub_google becomes true only for an int 1, and a missing key or any other value
                // stores false. getInt throws if the value cannot be read as an int.
                Intrinsics.checkNotNullExpressionValue(editorEdit, "prefs.edit()");
                (jSONObject.has("sub_google") && jSONObject.getInt("sub_google") == 1
                        ? editorEdit.putBoolean("sub_google", true)
                        : editorEdit.putBoolean("sub_google", false)).apply();
                // Example: sub_direct 1 with link "x" stores true and "x". sub_direct 0, or no
                // key, stores false and "".
                boolean hasSubDirect = jSONObject.has("sub_direct");
                String userName = "";
                SharedPreferences.Editor linkEditor;
                // The direct link is kept only with sub_direct 1 and a non-empty value. Otherwise
                // it is cleared.
                if (hasSubDirect && jSONObject.getInt("sub_direct") == 1) {
                    editorEdit.putBoolean("sub_direct", true).apply();
                    if (jSONObject.has("sub_direct_link") && !Intrinsics.areEqual(jSONObject.getString("sub_direct_link"), "")) {
                        linkEditor = editorEdit.putString("sub_direct_link", jSONObject.getString("sub_direct_link"));
                    } else {
                        linkEditor = editorEdit.putString("sub_direct_link", "");
                    }
                } else {
                    editorEdit.putBoolean("sub_direct", false).apply();
                    linkEditor = editorEdit.putString("sub_direct_link", "");
                }
                // linkEditor is the same editor returned by putString, so this apply commits
                // whichever link the branches chose.
                linkEditor.apply();
                // Compared as a string, so both the number 1 and the string "1" count as success.
                if (jSONObject.has("success") && Intrinsics.areEqual(jSONObject.get("success").toString(), "1")) {
                    // logged, userName and email are applied one by one on the same editor. email
                    // is the value the user typed, not a value from the response.
                    editorEdit.putBoolean("logged", true).apply();
                    boolean hasUserName = jSONObject.has("userName");
                    if (hasUserName) {
                        // userName stays empty when the response has none.
                        userName = jSONObject.get("userName").toString();
                    } else if (hasUserName) {
                        throw new NoWhenBranchMatchedException();
                    }
                    // userName is written even when empty, which replaces any stored name with "".
                    editorEdit.putString("userName", userName).apply();
                    editorEdit.putString("email", email).apply();
                    // The login broadcast goes out before navigating to Picks.
                    Intent intent = new Intent("com.teldato.livebets.CUSTOM_EVENT");
                    intent.putExtra("Logging", 1);
                    AppCompatActivity activityContext = loginFragment.activityContext;
                    if (activityContext == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                        throw null;
                    }
                    // LocalBroadcastManager delivers this only within the app process, to
                    // receivers registered for this action.
                    LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent);
                    // navigate throws IllegalArgumentException if the current destination has no
                    // such action.
                    NavHostFragment.findNavController(loginFragment).navigate(R.id.action_Login_to_Picks, null);
                } else {
                    // logged is set to false before msg is read, so a reply without msg still
                    // records the logout before get throws.
                    editorEdit.putBoolean("logged", false).apply();
                    // Turns <br> markup in msg into newlines. A missing msg throws.
                    String message = jSONObject.get("msg").toString().replace("<br>", "\n").replace("<br>/", "\n");
                    AppCompatActivity activityContext;
                    String positiveText;
                    Function1<String, Unit> action;
                    // A positive error with sub_google 1 offers the subscribe action.
                    if (jSONObject.has("error") && jSONObject.getInt("error") > 0 && jSONObject.has("sub_google")
                            && jSONObject.getInt("sub_google") == 1) {
                        // Example: error 1 with sub_google 1 offers subscribe. Error 2 with
                        // sub_google 1 also lands here, because this test runs before the
                        // unsubscribe check.
                        activityContext = loginFragment.activityContext;
                        if (activityContext == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                            throw null;
                        }
                        positiveText = loginFragment.getString(R.string.subscribe);
                        Intrinsics.checkNotNullExpressionValue(positiveText, "getString(R.string.subscribe)");
                        action = new SubscribeAgainRef(loginFragment);
                    } else {
                        // Only error 2 or 3 with sub_stripe 1 offers unsubscribe. Every other
                        // failure shows a plain error and returns.
                        if (!jSONObject.has("error")
                                || (jSONObject.getInt("error") != 2 && jSONObject.getInt("error") != 3)
                                || !jSONObject.has("sub_stripe") || jSONObject.getInt("sub_stripe") != 1) {
                            // Example: error 2 with sub_stripe 0, or no error key at all, reaches
                            // here and shows msg with no action button.
                            AppCompatActivity errorContext = loginFragment.activityContext;
                            if (errorContext == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                                throw null;
                            }
                            UiUtils.showError(errorContext, message);
                            return;
                        }
                        activityContext = loginFragment.activityContext;
                        if (activityContext == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                            throw null;
                        }
                        positiveText = loginFragment.getString(R.string.unsubscribe);
                        Intrinsics.checkNotNullExpressionValue(positiveText, "getString(R.string.unsubscribe)");
                        action = new UnsubscribeDirectRef(loginFragment);
                    }
                    // Reached only from the subscribe and unsubscribe branches, since the
                    // plain-error case already returned.
                    String cancelText = loginFragment.getString(R.string.cancel);
                    Intrinsics.checkNotNullExpressionValue(cancelText, "getString(R.string.cancel)");
                    // Both dialogs share the message and cancel text. Only the positive button and
                    // its action differ.
                    UiUtils.showDialog(activityContext, message, positiveText, "2", action, cancelText);
                }
            }
        } catch (Throwable thrown) {
            // Rethrows checked exceptions unwrapped, since onResponse does not declare them.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object execute() {
        switch (this.kind) {
            case 0: {
                Uploader uploader = (Uploader) this.first;
                ContextInfo context = (ContextInfo) this.second;
                // The value from hasPending becomes the result of the critical section.
                return uploader.eventStore.hasPending(context);
            }
            default: {
                Uploader uploader = (Uploader) this.first;
                Map map = (Map) this.second;
                // getClass() throws NullPointerException on a null uploader before any entry is
                // read, so this fails even with an empty map.
                uploader.getClass();
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    // Map values must be Integer. Each key is recorded with its count as an
                    // INVALID_PAYLOD drop.
                    long count = ((Integer) entry.getValue()).intValue();
                    LogEventDropped.Reason reason = LogEventDropped.Reason.INVALID_PAYLOD;
                    String key = (String) entry.getKey();
                    // Example: {"k": 3} records a single drop of count 3 under key k.
                    uploader.metricsStore.recordDropped(count, reason, key);
                }
                // Recording drops has no result, so null is returned.
                return null;
            }
        }
    }

    // rethrows checked exceptions from the callback unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast rethrows the original throwable with its own type. The return type only
        // lets callers write throw.
        throw (T) thrown;
    }
}
