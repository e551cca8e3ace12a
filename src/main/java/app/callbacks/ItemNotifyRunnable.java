/*
 * Runs a deferred notifyItemChanged for one position, choosing the adapter by kind. Kind 0 treats
 * target as a PostAdapter, and any other value treats it as a PicksFragment and uses that
 * fragment's adapter.
 */
package app.callbacks;

import androidx.recyclerview.widget.RecyclerView;

import com.teldato.livebets.PicksFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ItemNotifyRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int slot;

    /**
     * The arguments come in the order slot, kind, target. A kind that does not fit the target's
     * class fails with ClassCastException when the runnable runs.
     */
    public ItemNotifyRunnable(int slot, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.slot = slot;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int slot = this.slot;
        Object target = this.target;
        switch (kind) {
            case 0: {
                RecyclerView.Adapter<?> adapter = (PostAdapter) target;
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                adapter.notifyItemChanged(slot);
                return;
            }
            default: {
                PicksFragment fragment = (PicksFragment) target;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                RecyclerView.Adapter<?> adapter = fragment.adapter;
                // The fragment's adapter must be set when the runnable runs, not only when it was
                // created.
                Intrinsics.checkNotNull(adapter);
                adapter.notifyItemChanged(slot);
                return;
            }
        }
    }
}
