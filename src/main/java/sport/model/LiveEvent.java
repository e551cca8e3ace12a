package sport.model;

public final class LiveEvent extends SportEvent {

    public final int count;

    {
        this.count = 1;
    }

    /**
     * count is final and set to 1, so this always returns 1.
     */
    @Override
    public int getCount() {
        return this.count;
    }
}
