package clock;

import android.os.SystemClock;

import inject.ValueProvider;

/** Provides the uptime clock (SystemClock.elapsedRealtime). */
public final class UptimeClockProvider implements ValueProvider<Clock> {
    @Override
    public Clock get() {
        return SystemClock::elapsedRealtime;
    }

    public static final class Holder {
        public static final UptimeClockProvider INSTANCE = new UptimeClockProvider();
    }
}
