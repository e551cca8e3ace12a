/*
 * One click-handler class serves two MainActivity controls, chosen by action: 0 shows the
 * activity's filter dialog, and any other value calls changeLanguage with "es". On each show, the
 * filter dialog receives the activity's current sport and showUnconfirmed flag as arguments. It is
 * always shown under the tag "Filters", the same tag looked up to remove an earlier instance.
 */
package app.callbacks;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.teldato.livebets.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/** Click handler of MainActivity: 0 opens the filter dialog, otherwise switches the language to Spanish. */
public final class MenuClickListener implements android.view.View.OnClickListener {
    /**
     * Fixed at construction. Only 0 is singled out; every other value takes the language branch.
     */
    public final int action;
    public final MainActivity activity;

    public MenuClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (this.action) {
            case 0:
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                android.os.Bundle bundle = new android.os.Bundle();
                // A fresh bundle is built on each click, so the dialog sees the values current at
                // that moment.
                bundle.putString("sport", activity.selectedSport);
                bundle.putBoolean("showUnconfirmed", activity.showUnconfirmed);
                // drop a filter dialog that is still attached before showing it again
                Fragment storedFragment = activity.getSupportFragmentManager().findFragmentByTag("Filters");
                if (storedFragment != null) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    fragmentManager.getClass();
                    // commit schedules the removal rather than running it at once, and show below
                    // adds the dialog in a separate transaction.
                    fragmentManager.beginTransaction().remove(storedFragment).commit();
                }
                Fragment filterDialog = activity.filterDialog;
                if (filterDialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("filterPopup");
                    throw null;
                }
                filterDialog.setArguments(bundle);
                DialogFragment filterDialog2 = activity.filterDialog;
                if (filterDialog2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("filterPopup");
                    throw null;
                }
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                filterDialog2.show(supportFragmentManager, "Filters");
                return;
            default:
                MainActivity activity2 = this.activity;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                activity2.changeLanguage("es");
                return;
        }
    }
}
