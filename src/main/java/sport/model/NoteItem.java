package sport.model;

public final class NoteItem implements SportRecord {

    public String author;

    public final int version;

    public boolean visible;

    public String hash;

    public long timestamp;

    public String text;

    {
        this.version = 4;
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
        w7.h_2.e(hash, "<set-?>");
        this.hash = hash;
    }

    @Override
    public String getHash() {
        String string = this.hash;
        if (string != null) {
            return string;
        }
        w7.h_2.h("hash");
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
    public int getCount() {
        return this.version;
    }

    /**
     * Throws if text was never set; setText is the only shown way to assign it.
     */
    public final String getText() {
        String string = this.text;
        if (string != null) {
            return string;
        }
        w7.h_2.h("text");
        throw null;
    }

    public final void setText(String str) {
        w7.h_2.e(str, "<set-?>");
        this.text = str;
    }
}
