package app.callbacks;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Reads the shared IntRef only when run, so a position changed after posting is the one passed to
 * notifyItemChanged.
 */
public final class NotifyItemRunnable implements Runnable {
    public final int index;
    public final PostAdapter adapter;
    public final Ref.IntRef position;

    public NotifyItemRunnable(PostAdapter postAdapter, Ref.IntRef intRef, int i) {
        this.index = i;
        this.adapter = postAdapter;
        this.position = intRef;
    }

    @Override
    public final void run() {
        int index = this.index;
        Ref.IntRef position = this.position;
        RecyclerView.Adapter<?> adapter = this.adapter;
        // Both branches call notifyItemChanged with the current element. index only changes the name
        // reported if a null check fails.
        switch (index) {
            case 0: {
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                Intrinsics.checkNotNullParameter(position, "$pos");
                int item = position.element;
                adapter.notifyItemChanged(item);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                Intrinsics.checkNotNullParameter(position, "$k");
                int item = position.element;
                adapter.notifyItemChanged(item);
                return;
            }
        }
    }
}
