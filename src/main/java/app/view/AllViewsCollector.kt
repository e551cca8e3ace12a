package app.view

import android.view.View
import android.view.ViewGroup

suspend fun SequenceScope<View>.allViews(view: View): Unit = run {
    // The root view is yielded before any of its descendants.
    yield(view)

    if (view is ViewGroup) {
        yieldAll(view.descendants)
    }
}
