/*
 * Score event that overrides the base view type with 2. It adds a score string whose getter throws
 * until the score is set.
 */
package sport.model;

public final class ScoreEvent extends SportEvent {

    public String score;
    /**
     * Public field with no accessor here; null until assigned.
     */
    public String signal_date;

    public final int viewType;

    {
        this.viewType = 2;
    }

    @Override
    public int getViewType() {
        return this.viewType;
    }

    public final String getScore() {
        String string = this.score;
        if (string != null) {
            return string;
        }
        // Reached when score was never assigned.
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("score");
        throw null;
    }
}
