/*
 * Inflates main_activity and keeps four of its views, found by id once during construction. The
 * constructor is private, so instances come only from inflate.
 */
package com.teldato.livebets.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.teldato.livebets.R;

/** View binding of layout main_activity. */
public final class MainActivityBinding {
    public final View root;
    public final View toolbar;
    public final CoordinatorLayout coordinateLayout;
    public final View btnMenu;
    public final LinearLayout navigationLayout;

    private MainActivityBinding(View root) {
        this.root = root;
        // A missing id leaves the matching final field null.
        this.toolbar = root.findViewById(R.id.toolbar);
        this.coordinateLayout = root.findViewById(R.id.coordinateLayout);
        this.btnMenu = root.findViewById(R.id.btnMenu);
        this.navigationLayout = root.findViewById(R.id.navigationLayout);
    }

    public static MainActivityBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent, so the root's own layout_ attributes are not
        // applied until it is attached to one.
        return new MainActivityBinding(inflater.inflate(R.layout.main_activity, null, false));
    }
}
