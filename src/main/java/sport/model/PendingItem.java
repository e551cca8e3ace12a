/*
 * Pending-bet record whose view type starts at 3 but can be changed, with sport, label, text and
 * start fields exposed directly. Only the shared record accessors are provided. getHash throws
 * until setHash has been called.
 */
package sport.model;

public final class PendingItem implements SportRecord {

    /**
     * Fixed at 3 by the initializer and not read by any method here.
     */
    public final int version;

    public String name;

    /**
     * Unlike version, this can be reassigned after construction, and getViewType returns its
     * current value.
     */
    public int viewType;

    public String sport;

    public String label;

    public long timestamp;

    public boolean visible;

    public String hash;
    public String text;
    public String game_start;
    /**
     * Public field with no accessor; stays zero unless assigned.
     */
    public int periodIndex;

    {
        // Initializer sets version, viewType and visibility before the constructor runs; version is final.
        this.version = 3;
        this.viewType = 3;
        this.visible = true;
    }

    public PendingItem() {
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public void setHash(String hash) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hash, "<set-?>");
        this.hash = hash;
    }

    @Override
    public String getHash() {
        String string = this.hash;
        if (string != null) {
            return string;
        }
        // Thrown only when getHash runs before any setHash call.
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("hash");
        throw null;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public int getViewType() {
        return this.viewType;
    }
}
