package app.callbacks;

import android.widget.ToggleButton;

import com.teldato.livebets.FilterDialogFragment;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/** Keeps only the clicked sport button checked and remembers the selected sport. */
public final class SportButtonListener implements android.view.View.OnClickListener {
    public final FilterDialogFragment fragment;
    /**
     * Elements are cast to ToggleButton while iterating; any other type throws.
     */
    public final ArrayList sportButtons;

    public SportButtonListener(FilterDialogFragment fragment, ArrayList sportButtons) {
        this.fragment = fragment;
        this.sportButtons = sportButtons;
    }

    @Override
    public final void onClick(android.view.View v) {
        FilterDialogFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        ArrayList buttons = this.sportButtons;
        Intrinsics.checkNotNullParameter(buttons, "$sportButtons");
        // Each button needs a non-null tag; its string form identifies the sport.
        Object sport = v.getTag().toString();
        // Clicking the sport already selected only keeps its button checked.
        if (!Intrinsics.areEqual(sport, fragment.selectedSport)) {
            java.util.Iterator iterator = buttons.iterator();
            while (iterator.hasNext()) {
                ToggleButton button = (ToggleButton) iterator.next();
                // Every button but the clicked one is unchecked, so only the clicked one can stay
                // checked.
                if (!Intrinsics.areEqual(button, v)) {
                    button.setChecked(false);
                }
            }
            fragment.selectedSport = v.getTag().toString();
        } else {
            // The click has toggled the button off; the selected sport stays checked.
            ((ToggleButton) v).setChecked(true);
        }
    }
}
