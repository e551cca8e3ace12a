package sport.model;

public final class TrackedItem implements SportRecord {

    public String sport;

    public String label;

    public boolean visible;

    public final String version = "9";

    public int viewType;

    public String hash;

    public long timestamp;

    {
        // Instance initializers run before the constructor body, so every new item starts visible
        // with viewType 5.
        this.visible = true;
        this.viewType = 5;
    }

    public TrackedItem() {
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

    /**
     * Here viewType is a mutable public field, not a constant.
     */
    @Override
    public int getViewType() {
        return this.viewType;
    }
}
