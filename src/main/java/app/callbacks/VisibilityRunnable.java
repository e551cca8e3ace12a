/*
 * A Runnable that shows or hides the info fragment's progress bar. UnsubscribeFunction posts it
 * through runOnUiThread with action 0.
 */
package app.callbacks;

import android.view.View;

import com.teldato.livebets.InfoFragment;
import com.teldato.livebets.databinding.FragmentInfoBinding;

import kotlin.jvm.internal.Intrinsics;

/** Shows (case 0) or hides the progress view of the info fragment. */
public final class VisibilityRunnable implements Runnable {
    /**
     * 0 selects VISIBLE; every other value selects INVISIBLE.
     */
    public final int action;
    public final InfoFragment fragment;

    public VisibilityRunnable(InfoFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int action = this.action;
        InfoFragment fragment = this.fragment;
        switch (action) {
            case 0:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                FragmentInfoBinding binding = fragment.binding;
                // The fragment's binding must still be set when this runs, or checkNotNull throws.
                Intrinsics.checkNotNull(binding);
                binding.progressBar.setVisibility(View.VISIBLE);
                return;
            default:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                FragmentInfoBinding binding2 = fragment.binding;
                Intrinsics.checkNotNull(binding2);
                // INVISIBLE keeps the view's layout space, unlike GONE.
                binding2.progressBar.setVisibility(View.INVISIBLE);
                return;
        }
    }
}
