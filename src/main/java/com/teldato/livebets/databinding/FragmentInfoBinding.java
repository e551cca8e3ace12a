/*
 * Plain holder for the info screen's views under a ConstraintLayout root: a WebView with its
 * ProgressBar, a title, a back image and a floating up button. The constructor only stores the
 * given references. The library view types are written out in full because they are not imported.
 */
package com.teldato.livebets.databinding;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** View binding of layout fragment_info: the views its fragment looks up and keeps. */
public final class FragmentInfoBinding {
    public final androidx.constraintlayout.widget.ConstraintLayout root;
    public final com.google.android.material.floatingactionbutton.FloatingActionButton floatBtnUp;
    public final ImageView imgBack;
    public final ProgressBar progressBar;
    public final TextView txtTitle;
    public final android.webkit.WebView webView;

    public FragmentInfoBinding(androidx.constraintlayout.widget.ConstraintLayout root, com.google.android.material.floatingactionbutton.FloatingActionButton floatBtnUp, ImageView imgBack, ProgressBar progressBar, TextView txtTitle, android.webkit.WebView webView) {
        this.root = root;
        this.floatBtnUp = floatBtnUp;
        this.imgBack = imgBack;
        this.progressBar = progressBar;
        this.txtTitle = txtTitle;
        this.webView = webView;
    }
}
