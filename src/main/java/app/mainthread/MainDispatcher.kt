package app.mainthread

/** A dispatcher bound to the main thread. */
abstract class MainDispatcher
