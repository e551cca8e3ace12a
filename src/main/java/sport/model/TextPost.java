/*
 * Holds a post's fields and answers the SportRecord accessors from them; hash and timestamp are
 * set from outside and read back unchanged, and a post is visible until visible is cleared.
 */
package sport.model;

/**
 * A text post; its view type is the post type, and type "7" turns unlock words into links.
 */
public class TextPost implements SportRecord {
    /**
     * Starts empty, not null, so the text can be read before it is set.
     */
    public String text = "";
    public String type;
    public int viewType;
    public boolean visible = true;
    public String hash;
    public long timestamp;

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    public String getHash() {
        return this.hash;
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
