/*
 * Lets a dropdown's text field and its end icon be passed around together as one immutable pair.
 */
package ui.listeners;

import android.view.View;
import android.widget.TextView;

/** A dropdown's text field and its end icon. */
public final class FieldAndIcon {
    public final TextView textView;
    public final View icon;

    public FieldAndIcon(TextView textView, View icon) {
        this.textView = textView;
        this.icon = icon;
    }
}
