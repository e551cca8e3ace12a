package sport.model;

/**
 * An open signal (view type 0): the event fields of SportEvent, shown with its bet.
 */
public final class BetSignal extends SportEvent {
}
