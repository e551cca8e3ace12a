/*
 * Plain holder for the filter panel's views: eight ToggleButtons including btnAllSports, a close
 * image, the unconfirmed SwitchCompat and the apply text. The constructor only assigns what it is
 * given, with no lookups. Every field is final, so the set of views is fixed for the binding's
 * lifetime.
 */
package com.teldato.livebets.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

/** View binding of layout filter_layout: the views its fragment looks up and keeps. */
public final class FilterBinding {
    public final View root;
    public final ToggleButton btnAllSports;
    public final ToggleButton btnBaseball;
    public final ToggleButton btnBasketball;
    public final ToggleButton btnEsports;
    public final ToggleButton btnHockey;
    public final ToggleButton btnPingPong;
    public final ToggleButton btnSoccer;
    public final ToggleButton btnTennis;
    public final ImageView imgClose;
    public final androidx.appcompat.widget.SwitchCompat switchUnconfirmed;
    public final TextView txtApplyFilter;

    /**
     * Eight ToggleButton parameters come in a row, so passing two sport buttons in the wrong order
     * compiles and binds each field to the other button.
     */
    public FilterBinding(View root, ToggleButton btnAllSports, ToggleButton btnBaseball, ToggleButton btnBasketball, ToggleButton btnEsports, ToggleButton btnHockey, ToggleButton btnPingPong, ToggleButton btnSoccer, ToggleButton btnTennis, ImageView imgClose, androidx.appcompat.widget.SwitchCompat switchUnconfirmed, TextView txtApplyFilter) {
        this.root = root;
        this.btnAllSports = btnAllSports;
        this.btnBaseball = btnBaseball;
        this.btnBasketball = btnBasketball;
        this.btnEsports = btnEsports;
        this.btnHockey = btnHockey;
        this.btnPingPong = btnPingPong;
        this.btnSoccer = btnSoccer;
        this.btnTennis = btnTennis;
        this.imgClose = imgClose;
        this.switchUnconfirmed = switchUnconfirmed;
        this.txtApplyFilter = txtApplyFilter;
    }
}
