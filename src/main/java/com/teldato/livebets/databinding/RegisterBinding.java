/*
 * Plain holder of the registration screen's seventeen views under a ConstraintLayout root: name,
 * email and two password inputs, the privacy checkbox with its layout and link text, two radio
 * buttons, a progress bar, a scroll view and the remaining texts. The constructor assigns each
 * argument to the field of the same name and looks nothing up. The fields are therefore only as
 * correct as the caller's argument order.
 */
package com.teldato.livebets.databinding;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

/** View binding of layout fragment_register: the views its fragment looks up and keeps. */
public final class RegisterBinding {
    public final androidx.constraintlayout.widget.ConstraintLayout root;
    public final TextView cardHint;
    public final CheckBox checkPrivacy;
    public final EditText inputConfirmPassword;
    public final EditText inputEmail;
    public final EditText inputFirstName;
    public final EditText inputLastName;
    public final EditText inputPassword;
    public final LinearLayout privacyLayout;
    public final ProgressBar progressBar;
    /**
     * radioDirect and radioGoogle are stored separately; nothing in this class ties them into one
     * group.
     */
    public final RadioButton radioDirect;
    public final RadioButton radioGoogle;
    public final ScrollView scrollView;
    public final TextView textGoGames;
    public final TextView textGoLogin;
    public final TextView textUrlPrivacy;
    public final TextView txtRegister;

    /**
     * Five EditTexts come one after another, including the password and its confirmation, and
     * EditText is also a TextView, so many argument mix-ups compile without complaint.
     */
    public RegisterBinding(androidx.constraintlayout.widget.ConstraintLayout root, TextView cardHint, CheckBox checkPrivacy, EditText inputConfirmPassword, EditText inputEmail, EditText inputFirstName, EditText inputLastName, EditText inputPassword, LinearLayout privacyLayout, ProgressBar progressBar, RadioButton radioDirect, RadioButton radioGoogle, ScrollView scrollView, TextView textGoGames, TextView textGoLogin, TextView textUrlPrivacy, TextView txtRegister) {
        this.root = root;
        this.cardHint = cardHint;
        this.checkPrivacy = checkPrivacy;
        this.inputConfirmPassword = inputConfirmPassword;
        this.inputEmail = inputEmail;
        this.inputFirstName = inputFirstName;
        this.inputLastName = inputLastName;
        this.inputPassword = inputPassword;
        this.privacyLayout = privacyLayout;
        this.progressBar = progressBar;
        this.radioDirect = radioDirect;
        this.radioGoogle = radioGoogle;
        this.scrollView = scrollView;
        this.textGoGames = textGoGames;
        this.textGoLogin = textGoLogin;
        this.textUrlPrivacy = textUrlPrivacy;
        this.txtRegister = txtRegister;
    }
}
