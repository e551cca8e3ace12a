/*
 * Makes the primary chart toggles act as a single choice. A click releases the button holding the
 * old primaryTag, locks the clicked button and redraws the chart with its tag.
 */
package app.callbacks;

import android.view.View;
import android.widget.ToggleButton;

import com.teldato.livebets.ChartFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ChartPrimaryToggleListener implements View.OnClickListener {
    public final ChartFragment chart;
    public final ToggleButton toggleButton;

    public ChartPrimaryToggleListener(ChartFragment chartFragment, ToggleButton toggleButton) {
        this.chart = chartFragment;
        this.toggleButton = toggleButton;
    }

    @Override
    public final void onClick(View view) {
        ChartFragment chart = this.chart;
        Intrinsics.checkNotNullParameter(chart, "this$0");
        ToggleButton toggleButton = this.toggleButton;
        Intrinsics.checkNotNullParameter(toggleButton, "$btn");
        // Release the previously selected button of this group
        for (ToggleButton button : chart.primaryToggles) {
            // The loop must run before primaryTag is reassigned because it matches on the old tag.
            // Example: A holds the tag and B is clicked, so A is flipped and made clickable again,
            // then B becomes unclickable and the tag becomes B's.
            if (!Intrinsics.areEqual(button, toggleButton) && Intrinsics.areEqual(button.getTag(), chart.primaryTag)) {
                button.setChecked(!button.isChecked());
                button.setClickable(true);
            }
        }
        view.setClickable(false);
        // The clicked view must carry a tag, and its toString() becomes the stored selection.
        chart.primaryTag = view.getTag().toString();
        chart.refreshChart();
    }
}
