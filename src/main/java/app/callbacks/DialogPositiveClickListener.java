/*
 * Handles a click on a dialog's positive button by passing the stored string to the callback and
 * then dismissing the dialog.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DialogPositiveClickListener implements View.OnClickListener {
    public final Function1<? super String, Unit> onPositiveClick;
    /**
     * This string is handed unchanged to the callback as its only argument, and it must be
     * non-null at click time.
     */
    public final String positivParams;
    public final Dialog dialog;

    public DialogPositiveClickListener(Function1<? super String, Unit> onPositiveClick, String positivParams, Dialog dialog) {
        this.onPositiveClick = onPositiveClick;
        this.positivParams = positivParams;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Function1<? super String, Unit> onPositiveClick = this.onPositiveClick;
        Intrinsics.checkNotNullParameter(onPositiveClick, "$onPositiveClick");
        String positivParams = this.positivParams;
        Intrinsics.checkNotNullParameter(positivParams, "$positivParams");
        Dialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        // The default action does nothing, so it is not invoked
        if (!Intrinsics.areEqual(onPositiveClick, StringIgnoringLambda.INSTANCE)) {
            onPositiveClick.invoke(positivParams);
        }
        // Dismissal happens whether the callback ran or was skipped. If the callback throws, the
        // dialog stays open.
        dialog.dismiss();
    }
}
