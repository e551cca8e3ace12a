/*
 * A one-argument function reference bound to a MainActivity. Invoking it navigates the activity's
 * NavController along action_global_frRegister with a bundle holding "special" set to true.
 */
package app.callbacks;

import androidx.core.os.BundleKt;
import androidx.navigation.NavController;

import com.teldato.livebets.MainActivity;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

/** Bound reference to MainActivity.makeSpecialOffer; navigates to registration with the special flag. */
public final class MakeSpecialOfferRef extends FunctionReferenceImpl implements Function1 {
    public MakeSpecialOfferRef(MainActivity activity) {
        super(1, activity, MainActivity.class, "makeSpecialOffer", "makeSpecialOffer(Ljava/lang/String;)V", 0);
    }

    @Override
    public final Object invoke(Object p0) {
        // The String argument is only null-checked; it never reaches the bundle.
        p0 = (String) p0;
        Intrinsics.checkNotNullParameter(p0, "p0");
        NavController navController = ((MainActivity) this.receiver).navController;
        // Throws UninitializedPropertyAccessException if the activity's navController has not been
        // set yet.
        if (navController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navController");
            throw null;
        }
        Pair[] pairs = new Pair[1];
        Pair pair = new Pair("special", Boolean.TRUE);
        pairs[0] = pair;
        navController.navigate(com.teldato.livebets.R.id.action_global_frRegister, BundleKt.bundleOf(pairs));
        return Unit.INSTANCE;
    }
}
