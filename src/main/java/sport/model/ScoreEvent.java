package sport.model;

public final class ScoreEvent extends SportEvent {

    public String score;

    public final int count;

    {
        this.count = 2;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    public final String getScore() {
        // Throws if score was never set.
        String string = this.score;
        if (string != null) {
            return string;
        }
        w7.h_2.h("score");
        throw null;
    }
}
