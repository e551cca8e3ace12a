/*
 * Serves the registration fragment in two roles. As a fragment result listener, it scrolls the
 * form so the register button's top is in view. As the Volley success listener for the second
 * registration stage, it reads the server reply. Error code 0 switches the stored subscription
 * flags from Google to direct, saves any direct link and shows a success message; any other reply
 * has its error list joined into one message. Either way it then hides the progress bar and clears
 * registrationPending.
 */
package app.callbacks;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentResultListener;

import com.android.volley.Response;
import com.teldato.livebets.R;
import com.teldato.livebets.RegisterFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import com.teldato.livebets.databinding.RegisterBinding;
import kotlin.jvm.internal.Intrinsics;

public final class RegisterResponseCallback implements FragmentResultListener, Response.Listener {
    public final RegisterFragment fragment;

    public RegisterResponseCallback(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        RegisterFragment registerFragment = this.fragment;
        Intrinsics.checkNotNullParameter(registerFragment, "this$0");
        Intrinsics.checkNotNullParameter(requestKey, "<anonymous parameter 0>");
        RegisterBinding registerBinding = registerFragment.binding;
        Intrinsics.checkNotNull(registerBinding);
        RegisterBinding registerBinding2 = registerFragment.binding;
        Intrinsics.checkNotNull(registerBinding2);
        // The request key and bundle are ignored; any result scrolls to x 0 and the top of
        // txtRegister.
        registerBinding.scrollView.smoothScrollTo(0, registerBinding2.txtRegister.getTop());
    }

    @Override
    public final void onResponse(Object o) {
        try {
            JSONObject response = (JSONObject) o;
            RegisterFragment registerFragment = this.fragment;
            Intrinsics.checkNotNullParameter(registerFragment, "this$0");
            Log.d("IAP: Register stage=2 response: ", response.toString());
            // A reply without "error" goes to the failure branch; a non-numeric "error" makes
            // getInt throw.
            if (response.has("error") && response.getInt("error") == 0) {
                SharedPreferences sharedPreferences = registerFragment.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Each preference is written with its own edit and apply.
                sharedPreferences.edit().putBoolean("sub_google", false).apply();
                SharedPreferences sharedPreferences2 = registerFragment.prefs;
                if (sharedPreferences2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                sharedPreferences2.edit().putBoolean("sub_direct", true).apply();
                // The link is stored only when present; otherwise any link saved earlier is left
                // as it was.
                if (response.has("sub_direct_link")) {
                    SharedPreferences sharedPreferences3 = registerFragment.prefs;
                    if (sharedPreferences3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    sharedPreferences3.edit().putString("sub_direct_link", response.getString("sub_direct_link")).apply();
                }
                final String string2;
                // A missing or empty "msg" falls back to the subscript_success string resource.
                if (!response.has("msg") || Intrinsics.areEqual(response.getString("msg"), "")) {
                    string2 = registerFragment.getString(R.string.subscript_success);
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.subscript_success)");
                } else {
                    string2 = response.getString("msg");
                    Intrinsics.checkNotNullExpressionValue(string2, "response.getString(\"msg\")");
                }
                registerFragment.showMessage(string2, true);
            } else {
                // Any reply other than error 0 must carry an "error_msg" array.
                JSONArray errors = response.getJSONArray("error_msg");
                String finalString = "";
                int length = errors.length();
                // Joins with ", ": ["a","b"] gives "a, b". The separator is added only when the
                // text so far is non-empty, so ["","b"] gives "b", and an empty array gives an
                // empty message.
                for (int index = 0; index < length; ++index) {
                    if (!Intrinsics.areEqual(finalString, "")) {
                        finalString = finalString + ", ";
                    }
                    finalString = finalString + errors.get(index);
                }
                registerFragment.showMessage(finalString, false);
            }
            // Runs after either branch. If a JSON lookup above throws, the progress view stays and
            // registrationPending is not cleared.
            RegisterBinding registerBinding = registerFragment.binding;
            Intrinsics.checkNotNull(registerBinding);
            registerBinding.progressBar.setVisibility(8);
            registerFragment.registrationPending = false;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception, checked or not, unchanged.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
