package ui.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import app.listeners.MultiCallback;

import androidx.core.view.ViewCompat;

import ui.listeners.ItemSink;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {

    public final CallbackOwner owner;

    public TouchExplorationListener(CallbackOwner owner) {
        this.owner = owner;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof TouchExplorationListener && owner.equals(((TouchExplorationListener) o).owner);
    }

    @Override
    public int hashCode() {
        return owner.hashCode();
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        // owner must be a MultiCallback whose target is an ItemSink, otherwise these casts throw
        // ClassCastException.
        ItemSink sink = ((ItemSink) ((MultiCallback) owner).target);
        TextView view = sink.textView;

        if (view != null) {
            // Only applies to text views without an input type (not editable).
            if (view.getInputType() == 0) {
                int mode;
                // While touch exploration is on, the view is marked not important for
                // accessibility; when it is off, it is marked important.
                if (enabled) {
                    mode = View.IMPORTANT_FOR_ACCESSIBILITY_NO;
                } else {
                    mode = View.IMPORTANT_FOR_ACCESSIBILITY_YES;
                }
                // The mode goes to sink.view, while the checks above use sink.textView.
                ViewCompat.setImportantForAccessibility(sink.view, mode);
            }
        }
    }
}
