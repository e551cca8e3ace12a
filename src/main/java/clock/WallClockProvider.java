package clock;

import inject.ValueProvider;

/** Provides the wall clock (System.currentTimeMillis). */
public final class WallClockProvider implements ValueProvider<Clock> {
    @Override
    public Clock get() {
        return System::currentTimeMillis;
    }

    public static final class Holder {
        public static final WallClockProvider INSTANCE = new WallClockProvider();
    }
}
