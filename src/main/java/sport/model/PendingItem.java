package sport.model;

public final class PendingItem implements SportRecord {

    public final int version;

    public String name;

    public int count;

    public String sport;

    public String label;

    public long timestamp;

    public boolean visible;

    public String hash;

    {
        // Initializer sets version and visibility before the constructor runs; version is final.
        this.version = 3;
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
}
