package app.mainthread

import android.os.Handler

/** Main-thread dispatcher over the given handler. */
class HandlerDispatcher(val handler: Handler) : MainDispatcher()
