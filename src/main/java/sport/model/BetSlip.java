package sport.model;

import java.util.ArrayList;

import org.json.JSONObject;

public final class BetSlip implements SportRecord {

    public final int version;

    public ArrayList<JSONObject> pendingBets;

    public String hash;

    public ArrayList<JSONObject> bets;

    public boolean visible;

    public long timestamp;

    {
        this.version = 10;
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
     * Throws instead of returning null if pendingBets was never assigned; bets has no such getter.
     */
    public final ArrayList<JSONObject> getPendingBets() {
        ArrayList<JSONObject> arrayList = this.pendingBets;
        if (arrayList != null) {
            return arrayList;
        }
        w7.h_2.h("pBets");
        throw null;
    }
}
