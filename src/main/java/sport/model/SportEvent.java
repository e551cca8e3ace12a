/*
 * Mutable event record whose public fields are filled in directly and read through the
 * SportEventData accessors. Most accessors are final, so getViewType is the only one a subclass
 * can override. The getters for sport, hash, period start and game start throw while their field
 * is null, but getGameId returns null. Numeric fields default to zero, and each new event starts
 * visible with an empty note.
 */
package sport.model;

/**
 * Base event record. getViewType returns 0 here; LiveEvent returns 1 and ScoreEvent returns 2.
 */
public class SportEvent implements SportEventData {

    public String sport;

    /**
     * Returned by getType; zero unless assigned.
     */
    public int type;

    public String school;

    public String team;

    public String season;

    public String name;

    public String competition;

    public String description;

    public String league;

    public String hash;

    public String venue;

    public String round;

    /**
     * Returned by getScoreValue; zero unless assigned.
     */
    public int scoreValue;

    /**
     * Set and read only through setClosed and isClosed.
     */
    public boolean closed;

    public String note;

    public String periodStart;

    public String gameStart;

    /**
     * Backs both getStartTime and getStartTimeValue, so setStartTimeValue changes what each one
     * returns.
     */
    public long startTime;

    public int periodIndex;

    public boolean visible;

    public long timestamp;
    /**
     * These string fields have no accessor here and stay null unless assigned.
     */
    public String name1;
    public String name2;
    public String hotTrend;
    public String line;
    public String bet_header;
    public String bet_str;
    public String imgID1;
    public String imgID2;
    public String gameId;

    {
        // The note starts as empty text rather than null.
        this.note = "";
        this.visible = true;
    }

    public SportEvent() {
    }

    @Override
    public final void setHash(String hash) {
        // Rejects null, the same late-set rule as the other records' hash.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hash, "<set-?>");
        this.hash = hash;
    }

    @Override
    public final String getPeriodStart() {
        String string = this.periodStart;
        if (string != null) {
            return string;
        }
        // Thrown when periodStart is still null.
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("periodStart");
        throw null;
    }

    @Override
    public final long getStartTime() {
        // Reads the same field as getStartTimeValue.
        return this.startTime;
    }

    @Override
    public final int getPeriodIndex() {
        return this.periodIndex;
    }

    @Override
    public final String getSport() {
        String string = this.sport;
        if (string != null) {
            return string;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sport");
        throw null;
    }

    @Override
    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public final void setClosed(boolean value) {
        this.closed = value;
    }

    @Override
    public final boolean isClosed() {
        return this.closed;
    }

    @Override
    public final boolean isVisible() {
        return this.visible;
    }

    @Override
    public final void setStartTimeValue(long value) {
        this.startTime = value;
    }

    @Override
    public final long getStartTimeValue() {
        return this.startTime;
    }

    @Override
    public final String getGameId() {
        // Has no null check, so an unset gameId comes back as null rather than throwing.
        return this.gameId;
    }

    @Override
    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final String getGameStart() {
        String string = this.gameStart;
        if (string != null) {
            return string;
        }
        // The reported property name is game_start, while the field checked is gameStart.
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("game_start");
        throw null;
    }

    @Override
    public final int getScoreValue() {
        return this.scoreValue;
    }

    @Override
    public final int getType() {
        return this.type;
    }

    @Override
    public final String getHash() {
        String string = this.hash;
        if (string != null) {
            return string;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("hash");
        throw null;
    }
}
