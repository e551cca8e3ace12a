package ui.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityClickableSpan  extends ClickableSpan {
    public final int action;

    public final int actionId;

    public final AccessibilityNodeInfoCompat host;

    public AccessibilityClickableSpan(int actionId, AccessibilityNodeInfoCompat host, int action) {
        this.actionId = actionId;
        this.host = host;
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        // Each click builds a new Bundle holding this span's actionId, then asks host.nodeInfo to
        // perform action with it.
        Bundle arguments = new Bundle();
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.actionId);
        this.host.unwrap().performAction(this.action, arguments);
    }
}
