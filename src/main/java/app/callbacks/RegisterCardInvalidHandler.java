/*
 * Handles a rejected card on the register screen. With the attached context, it shows the
 * card-invalid error on the fragment's activity, then clicks the register text view in code so
 * that the view's own click listener runs.
 */
package app.callbacks;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.teldato.livebets.databinding.RegisterBinding;

import com.teldato.livebets.R;
import com.teldato.livebets.RegisterFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RegisterCardInvalidHandler extends Lambda<Unit> implements Function1<Context, Unit> {
    public final RegisterFragment fragment;

    public RegisterCardInvalidHandler(RegisterFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Unit invoke(Context attachedContext) {
        Intrinsics.checkNotNullParameter(attachedContext, "$this$checkIfFragmentAttached");
        AppCompatActivity context = this.fragment.activityContext;
        // activityContext must be initialized. Otherwise the Kotlin helper throws before anything
        // is shown.
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activityContext");
            context = null;
        }
        String string = attachedContext.getString(R.string.err_card_invalid);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.err_card_invalid)");
        UiUtils.showError(context, string);
        RegisterBinding registerBinding = this.fragment.binding;
        // The binding must still exist when this runs, or checkNotNull throws after the error has
        // already been shown.
        Intrinsics.checkNotNull(registerBinding);
        // callOnClick runs the view's listener directly, with no touch event, and only after the
        // error has been passed to showError.
        registerBinding.txtRegister.callOnClick();
        return Unit.INSTANCE;
    }
}
