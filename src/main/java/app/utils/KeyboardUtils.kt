/*
 * Provides a guard that runs code only on an attached fragment, a helper that hides the soft
 * keyboard, and a height test for whether the keyboard is open.
 */
package app.utils

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

object KeyboardUtils {
    /** Runs the operation with the fragment's context only while the fragment is attached. */
    @JvmStatic
    fun Fragment.checkIfFragmentAttached(operation: Context.() -> Unit) {
        // requireContext is reached only after the null check, so it cannot throw here.
        if (isAdded && context != null) {
            operation(requireContext())
        }
    }

    @JvmStatic
    fun hideKeyboard(fragment: Fragment) {
        val view = fragment.view ?: return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** The keyboard counts as open when it hides more than a quarter of the root view's height. */
    @JvmStatic
    fun isKeyboardOpen(activity: AppCompatActivity, root: View): Boolean {
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        val height = activity.window.decorView.height
        // Measures against the decor view's height. For example, a height of 2000 with the visible
        // frame ending at 1400 hides 600, which is more than 500, so the keyboard counts as open.
        return height - visible.bottom > height / 4
    }
}
