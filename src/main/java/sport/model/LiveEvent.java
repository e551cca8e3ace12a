package sport.model;

public final class LiveEvent extends SportEvent {

    public final int viewType;

    {
        this.viewType = 1;
    }

    /**
     * viewType is final and set to 1, so this always returns 1.
     */
    @Override
    public int getViewType() {
        return this.viewType;
    }
}
