package ui.accessibility;

/** A callback that a TouchExplorationListener wraps; equality follows it. */
public interface CallbackOwner {
}
