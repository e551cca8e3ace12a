/*
 * Keeps a three-dot page indicator in step with the horizontal scroll of a view by comparing the
 * scroll offset against quarters of the view's width. It reads the fragment's binding on every
 * event, and checkNotNull throws if that binding is null, so events must only arrive while the
 * binding exists.
 */
package app.callbacks;

import android.view.View;

import com.teldato.livebets.LockFragment;
import com.teldato.livebets.R;

import com.teldato.livebets.databinding.FragmentLockBinding;
import kotlin.jvm.internal.Intrinsics;

public final class LockScrollListener implements View.OnScrollChangeListener {
    public final LockFragment fragment;

    public LockScrollListener(LockFragment fragment) {
        this.fragment = fragment;
    }

    // Highlights the page indicator dot matching the horizontal scroll position.
    @Override
    public final void onScrollChange(View scrollView, int x, int y, int oldX, int oldY) {
        LockFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(scrollView, "v");
        // Integer division: a 400-wide view gives 100, so x from 0 to 99 picks dot 1, 100 to 200
        // picks dot 2, and 201 up picks dot 3. With width 0, any positive x picks dot 3.
        int quarterWidth = scrollView.getWidth() / 4;
        if (x < quarterWidth) {
            FragmentLockBinding fragmentLockBinding = fragment.binding;
            Intrinsics.checkNotNull(fragmentLockBinding);
            fragmentLockBinding.sliderImg1.setImageResource(R.drawable.ic_baseline_circle3);
            FragmentLockBinding fragmentLockBinding2 = fragment.binding;
            Intrinsics.checkNotNull(fragmentLockBinding2);
            fragmentLockBinding2.sliderImg2.setImageResource(R.drawable.ic_baseline_circle);
        } else if (x > quarterWidth * 2) {
            FragmentLockBinding fragmentLockBinding3 = fragment.binding;
            Intrinsics.checkNotNull(fragmentLockBinding3);
            fragmentLockBinding3.sliderImg1.setImageResource(R.drawable.ic_baseline_circle);
            FragmentLockBinding fragmentLockBinding4 = fragment.binding;
            Intrinsics.checkNotNull(fragmentLockBinding4);
            fragmentLockBinding4.sliderImg2.setImageResource(R.drawable.ic_baseline_circle);
            FragmentLockBinding fragmentLockBinding5 = fragment.binding;
            Intrinsics.checkNotNull(fragmentLockBinding5);
            fragmentLockBinding5.sliderImg3.setImageResource(R.drawable.ic_baseline_circle3);
            return;
        } else {
            // Offsets exactly at one or two quarters land here, because neither strict comparison
            // above holds.
            FragmentLockBinding fragmentLockBinding6 = fragment.binding;
            Intrinsics.checkNotNull(fragmentLockBinding6);
            fragmentLockBinding6.sliderImg1.setImageResource(R.drawable.ic_baseline_circle);
            FragmentLockBinding fragmentLockBinding7 = fragment.binding;
            Intrinsics.checkNotNull(fragmentLockBinding7);
            fragmentLockBinding7.sliderImg2.setImageResource(R.drawable.ic_baseline_circle3);
        }
        // Reached only from the first and middle branches, so dot 3 is cleared whenever dot 1 or
        // dot 2 is highlighted.
        FragmentLockBinding fragmentLockBinding8 = fragment.binding;
        Intrinsics.checkNotNull(fragmentLockBinding8);
        fragmentLockBinding8.sliderImg3.setImageResource(R.drawable.ic_baseline_circle);
    }
}
