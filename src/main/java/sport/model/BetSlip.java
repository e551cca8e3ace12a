/*
 * Bet-slip record with view type 10 that holds lists of bet JSON objects. It also carries the
 * hash, timestamp and visibility fields shared by the records. Hash and pending bets are late-set:
 * their getters throw if read before being assigned.
 */
package sport.model;

import java.util.ArrayList;

import org.json.JSONObject;

public final class BetSlip implements SportRecord {

    public final int viewType;

    /**
     * Stays null until assigned, and getPendingBets throws while it is null.
     */
    public ArrayList<JSONObject> pendingBets;

    public String hash;

    public ArrayList<JSONObject> bets;
    /** The pending bets that pass the feed's sport filter. */
    public ArrayList<JSONObject> shownBets;

    public boolean visible;

    public long timestamp;

    {
        // Instance initializer runs before the constructor body, so each new slip starts visible
        // with view type 10.
        this.viewType = 10;
        this.visible = true;
    }

    public BetSlip() {
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public void setHash(String hash) {
        // Rejects null, so once set, the hash cannot be cleared through this setter.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hash, "<set-?>");
        this.hash = hash;
    }

    @Override
    public String getHash() {
        // A hash that was never set makes this throw instead of returning null.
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

    @Override
    public int getViewType() {
        return this.viewType;
    }

    public final ArrayList<JSONObject> getPendingBets() {
        ArrayList<JSONObject> arrayList = this.pendingBets;
        if (arrayList != null) {
            return arrayList;
        }
        // The exception reports the property as pBets, while the field checked is pendingBets.
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("pBets");
        throw null;
    }
}
