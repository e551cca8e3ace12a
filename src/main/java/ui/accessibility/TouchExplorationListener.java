package ui.accessibility;

import android.text.InputType;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import app.listeners.MultiCallback;

import androidx.core.view.ViewCompat;

import ui.listeners.FieldAndIcon;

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
        // owner must be a MultiCallback whose target is a FieldAndIcon, otherwise these casts throw
        // ClassCastException.
        FieldAndIcon fieldAndIcon = ((FieldAndIcon) ((MultiCallback) owner).target);
        TextView field = fieldAndIcon.textView;

        if (field != null) {
            // Only applies to text views without an input type (not editable).
            if (field.getInputType() == InputType.TYPE_NULL) {
                int mode;
                // While touch exploration is on, the icon is marked not important for
                // accessibility; when it is off, it is marked important.
                if (enabled) {
                    mode = View.IMPORTANT_FOR_ACCESSIBILITY_NO;
                } else {
                    mode = View.IMPORTANT_FOR_ACCESSIBILITY_YES;
                }
                // The mode goes to the icon, while the checks above use the text field.
                ViewCompat.setImportantForAccessibility(fieldAndIcon.icon, mode);
            }
        }
    }
}
