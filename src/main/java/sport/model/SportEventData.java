/*
 * Extends the shared record contract with event data: sport, start times, period, closed flag,
 * game identifiers, score and type.
 */
package sport.model;

public interface SportEventData extends SportRecord {
    String getPeriodStart();
    long getStartTime();
    int getPeriodIndex();
    String getSport();
    void setClosed(boolean value);
    boolean isClosed();
    void setStartTimeValue(long value);
    long getStartTimeValue();
    String getGameId();
    String getGameStart();
    int getScoreValue();
    int getType();
}
