/*
 * Watches the layout passes of a scroll view and acts only when the keyboard's open state, as
 * reported by KeyboardUtils, flips. When the keyboard opens it scrolls the input into view and may
 * clear the hint text; when it closes it scrolls back to the top.
 */
package app.callbacks;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.utils.KeyboardUtils;
import kotlin.jvm.internal.Intrinsics;

/** Scrolls the input into view when the keyboard opens and back to the top when it closes. */
public final class KeyboardScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AppCompatActivity activity;
    public final ScrollView scrollView;
    public final View input;
    public final TextView hintView;
    public boolean keyboardOpen;

    public KeyboardScrollListener(AppCompatActivity activity, ScrollView scrollView, EditText input, TextView hintView) {
        this.activity = activity;
        this.scrollView = scrollView;
        this.input = input;
        this.hintView = hintView;
        // The state is sampled at construction, so the first layout pass does not count as a
        // change.
        this.keyboardOpen = KeyboardUtils.isKeyboardOpen(activity, scrollView);
    }

    @Override
    public final void onGlobalLayout() {
        AppCompatActivity activity = this.activity;
        ScrollView scrollView = this.scrollView;
        boolean keyboardNowOpen = KeyboardUtils.isKeyboardOpen(activity, scrollView);
        if (keyboardNowOpen != this.keyboardOpen) {
            if (keyboardNowOpen) {
                // Scrolls by the input's top offset within its parent, relative to the current
                // scroll position.
                scrollView.smoothScrollBy(0, this.input.getTop());
                TextView hint = this.hintView;
                // the hint text is cleared unless the view is tagged with 1
                if ((hint != null ? !Intrinsics.areEqual(hint.getTag(), 1) : false) && hint != null) {
                    hint.setText("");
                }
            } else {
                scrollView.smoothScrollTo(0, 0);
            }
            // The state is stored only on a change, so repeated layout passes in the same state do
            // nothing.
            this.keyboardOpen = keyboardNowOpen;
        }
    }
}
