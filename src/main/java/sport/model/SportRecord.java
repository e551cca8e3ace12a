/*
 * Contract shared by the records: visibility flag, hash, timestamp and view type.
 */
package sport.model;

public interface SportRecord {
    boolean isVisible();
    void setHash(String value);
    String getHash();
    void setTimestamp(long value);
    long getTimestamp();
    int getViewType();
}
