package app.callbacks;

import androidx.recyclerview.widget.RecyclerView;

import com.teldato.livebets.PicksFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Calls notifyItemChanged on the fragment's adapter with the stored position; the adapter must be set when this
 * runs or checkNotNull throws.
 */
public final class ItemRefreshRunnable implements Runnable {
    public final PicksFragment fragment;
    public final int position;

    public ItemRefreshRunnable(PicksFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void run() {
        PicksFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        RecyclerView.Adapter<?> adapter = fragment.adapter;
        Intrinsics.checkNotNull(adapter);
        adapter.notifyItemChanged(this.position);
    }
}
