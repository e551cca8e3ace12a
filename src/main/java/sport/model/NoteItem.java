/*
 * Note record with view type 4 that carries author and text alongside the shared hash, timestamp
 * and visibility fields. Text and hash are late-set through non-null setters, and their getters
 * throw until each one has been assigned.
 */
package sport.model;

public final class NoteItem implements SportRecord {

    /**
     * Has no accessor here and may be left null.
     */
    public String author;

    public final int viewType;

    public boolean visible;

    public String hash;

    public long timestamp;

    public String text;

    {
        // Runs before the constructor body, so every note starts visible with view type 4.
        this.viewType = 4;
        this.visible = true;
    }

    public NoteItem() {
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public void setHash(String hash) {
        // Null is rejected with an exception that names the parameter.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hash, "<set-?>");
        this.hash = hash;
    }

    @Override
    public String getHash() {
        String string = this.hash;
        if (string != null) {
            return string;
        }
        // Reached only while hash is still null.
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

    /**
     * Throws if text was never set.
     */
    public final String getText() {
        String string = this.text;
        if (string != null) {
            return string;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("text");
        throw null;
    }

    public final void setText(String str) {
        // Rejects null, so after the first set, getText always returns a value.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text = str;
    }
}
