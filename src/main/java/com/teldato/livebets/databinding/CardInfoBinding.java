/*
 * Plain holder of eight views rooted at a ScrollView. The constructor only stores the references
 * it is given and neither inflates nor looks anything up. The caller must therefore pass views
 * from one inflated layout, in parameter order, and the final fields never change afterwards.
 */
package com.teldato.livebets.databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

/** View binding of layout cardinfo: the views its fragment looks up and keeps. */
public final class CardInfoBinding {
    public final ScrollView root;
    public final Button btnCancel;
    public final Button btnOk;
    public final ImageView cardView;
    public final EditText editCode;
    public final EditText editDate;
    public final EditText editNumber;
    public final TextView textTrialDesc;

    /**
     * Three EditText parameters sit side by side, so swapping two of them still compiles.
     */
    public CardInfoBinding(ScrollView root, Button btnCancel, Button btnOk, ImageView cardView, EditText editCode, EditText editDate, EditText editNumber, TextView textTrialDesc) {
        this.root = root;
        this.btnCancel = btnCancel;
        this.btnOk = btnOk;
        this.cardView = cardView;
        this.editCode = editCode;
        this.editDate = editDate;
        this.editNumber = editNumber;
        this.textTrialDesc = textTrialDesc;
    }
}
