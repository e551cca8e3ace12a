/*
 * Holds the lock screen's views under a ConstraintLayout root. Eleven views come in through the
 * constructor. btnNotNow and textPrice are looked up by id in root while the constructor runs, so
 * callers do not pass them, and they depend on the layout containing those ids.
 */
package com.teldato.livebets.databinding;

import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/** View binding of layout fragment_lock: the views its fragment looks up and keeps. */
public final class FragmentLockBinding {
    public final androidx.constraintlayout.widget.ConstraintLayout root;
    public final ImageView btnClose;
    public final TextView btnStartTrial;
    public final HorizontalScrollView horizontalScrollView;
    public final ImageButton sliderImg1;
    public final ImageButton sliderImg2;
    public final ImageButton sliderImg3;
    public final TextView textAutoRenew;
    public final TextView textLogin;
    public final TextView textPrivacy;
    public final TextView textTerms;
    public final TextView btnNotNow;
    public final TextView textPrice;

    /**
     * The last four parameters are TextViews in a row, so their order must match the fields or the
     * views end up swapped without any compile error.
     */
    public FragmentLockBinding(androidx.constraintlayout.widget.ConstraintLayout root, ImageView btnClose, TextView btnStartTrial, HorizontalScrollView horizontalScrollView, ImageButton sliderImg1, ImageButton sliderImg2, ImageButton sliderImg3, TextView textAutoRenew, TextView textLogin, TextView textPrivacy, TextView textTerms) {
        this.root = root;
        this.btnClose = btnClose;
        this.btnStartTrial = btnStartTrial;
        this.horizontalScrollView = horizontalScrollView;
        this.sliderImg1 = sliderImg1;
        this.sliderImg2 = sliderImg2;
        this.sliderImg3 = sliderImg3;
        this.textAutoRenew = textAutoRenew;
        this.textLogin = textLogin;
        this.textPrivacy = textPrivacy;
        this.textTerms = textTerms;
        // findViewById returns null when root has no such id, and since these fields are final
        // they then stay null, unlike the views passed in.
        this.btnNotNow = root.findViewById(com.teldato.livebets.R.id.btnNotNow);
        this.textPrice = root.findViewById(com.teldato.livebets.R.id.textPrice);
    }
}
