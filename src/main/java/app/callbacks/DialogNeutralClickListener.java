/*
 * Handles a click on a dialog's neutral button by running the supplied callback and then
 * dismissing the dialog.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DialogNeutralClickListener implements View.OnClickListener {
    public final Function0<Unit> onNeutralClick;
    public final Dialog dialog;

    public DialogNeutralClickListener(Function0<Unit> onNeutralClick, Dialog dialog) {
        this.onNeutralClick = onNeutralClick;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Function0<Unit> onNeutralClick = this.onNeutralClick;
        Intrinsics.checkNotNullParameter(onNeutralClick, "$onNeutralClick");
        Dialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        // The callback runs while the dialog is still showing. If it throws, dismiss is never
        // reached and the dialog stays open.
        onNeutralClick.invoke();
        dialog.dismiss();
    }
}
