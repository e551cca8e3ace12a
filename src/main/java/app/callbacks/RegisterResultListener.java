/*
 * Serves the registration fragment as a fragment result listener and as the Volley error listener.
 * A result bundle's "number", "date" and "code" entries are copied into the fragment's pending
 * fields. A masked hint is shown when their lengths fit, and the register button is clicked when
 * all three are non-empty. A request failure hides the progress bar, shows the error message and
 * clears registrationPending.
 */
package app.callbacks;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldato.livebets.RegisterFragment;

import com.teldato.livebets.databinding.RegisterBinding;
import kotlin.jvm.internal.Intrinsics;

public final class RegisterResultListener implements FragmentResultListener, Response.ErrorListener {
    public final RegisterFragment fragment;

    public RegisterResultListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        RegisterFragment local = this.fragment;
        Intrinsics.checkNotNullParameter(local, "this$0");
        Intrinsics.checkNotNullParameter(requestKey, "<anonymous parameter 0>");
        // Each missing entry becomes an empty string, so the fields below are never null.
        String string = result.getString("number");
        if (string == null) {
            string = "";
        }
        local.pendingCardHint = string;
        String string2 = result.getString("date");
        if (string2 == null) {
            string2 = "";
        }
        local.pendingPayType = string2;
        String string3 = result.getString("code");
        if (string3 == null) {
            string3 = "";
        }
        local.pendingError = string3;
        // Lengths must be exactly 19, at least 4 and exactly 3; for example, a 19-character number
        // ending "42" shows "**42".
        if (local.pendingCardHint.length() == 19 && local.pendingPayType.length() >= 4 && local.pendingError.length() == 3) {
            String substring = local.pendingCardHint.substring(local.pendingCardHint.length() - 2);
            Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String).substring(startIndex)");
            String str = "**".concat(substring);
            RegisterBinding registerBinding = local.binding;
            Intrinsics.checkNotNull(registerBinding);
            registerBinding.cardHint.setText(str);
        }
        // This click depends only on the three values being non-empty, not on the length test
        // above passing.
        if (!Intrinsics.areEqual(local.pendingCardHint, "") && !Intrinsics.areEqual(local.pendingPayType, "") && !Intrinsics.areEqual(local.pendingError, "")) {
            RegisterBinding registerBinding2 = local.binding;
            Intrinsics.checkNotNull(registerBinding2);
            registerBinding2.txtRegister.callOnClick();
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        RegisterFragment local = this.fragment;
        Intrinsics.checkNotNullParameter(local, "this$0");
        RegisterBinding registerBinding = local.binding;
        Intrinsics.checkNotNull(registerBinding);
        registerBinding.progressBar.setVisibility(8);
        // A null error message is shown as the text "null".
        local.showMessage(String.valueOf(error.getMessage()), false);
        local.registrationPending = false;
    }
}
