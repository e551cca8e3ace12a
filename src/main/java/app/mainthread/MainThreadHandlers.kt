/*
 * Builds a Handler for a looper, preferring an asynchronous one. MainThreadHandlers builds the
 * main-thread dispatcher from it once, when the object is first loaded.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

fun createHandler(looper: Looper) = when {
    // From API 28, the static createAsync is looked up reflectively and invoked with a null
    // receiver.
    Build.VERSION.SDK_INT >= 28 -> Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
    else -> try {
        // Below 28, this tries the hidden constructor with async set to true.
        Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.java).newInstance(looper, null, true)
    } catch (e: NoSuchMethodException) {
        Handler(looper)
    }
}

internal object MainThreadHandlers {
    /** The main-thread dispatcher, or null where no handler could be made for the main looper. */
    @JvmField
    val main: MainDispatcher? = runCatching {
        val handler = createHandler(Looper.getMainLooper())
        HandlerDispatcher(handler)
    }.fold(onSuccess = { it }, onFailure = { null })

    @Volatile
    private var choreographer: Choreographer? = null
}
