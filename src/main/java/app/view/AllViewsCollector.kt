/*
 * Yields a view first and then, for a ViewGroup, every descendant it holds.
 */
package app.view

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

suspend fun SequenceScope<View>.allViews(view: View) {
    yield(view)

    if (view is ViewGroup) {
        yieldAll(view.descendants)
    }
}
