package ui.listeners;

import android.view.View;
import android.widget.TextView;

/** A dropdown's text field and its end icon. */
public final class ItemSink {
    public final TextView textView;
    public final View view;

    public ItemSink(TextView textView, View view) {
        this.textView = textView;
        this.view = view;
    }
}
