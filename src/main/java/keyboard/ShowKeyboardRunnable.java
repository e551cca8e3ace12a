/*
 * When run, asks the activity's input method service to show the soft keyboard for the held view,
 * passing the stored flags unchanged to showSoftInput.
 */
package keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Posted after requestFocus(): shows the soft keyboard for the focused view. */
public final class ShowKeyboardRunnable implements Runnable {
    private final Activity activity;
    private final View view;
    private final int flags;

    public ShowKeyboardRunnable(Activity activity, View view, int flags) {
        this.activity = activity;
        this.view = view;
        this.flags = flags;
    }

    @Override
    public void run() {
        // The service is fetched on each run rather than kept from construction.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, flags);
    }
}
