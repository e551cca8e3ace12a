/*
 * Plain holder of the login screen's views under a ConstraintLayout root, with the ScrollView kept
 * as its own field. The constructor only stores the nine references it is given and does no
 * lookup.
 */
package com.teldato.livebets.databinding;

import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/** View binding of layout fragment_login: the views its fragment looks up and keeps. */
public final class LoginBinding {
    public final androidx.constraintlayout.widget.ConstraintLayout root;
    public final TextView idGoToGames;
    public final TextView idNotAMember;
    public final EditText inputEmail;
    public final EditText inputPassword;
    public final TextView linkForgotPswd;
    public final ProgressBar progressBar;
    public final ScrollView scrollView;
    public final TextView txtLogin;

    /**
     * EditText extends TextView, so an input field passed in a TextView slot, or two TextView
     * arguments swapped, still compiles.
     */
    public LoginBinding(androidx.constraintlayout.widget.ConstraintLayout root, TextView idGoToGames, TextView idNotAMember, EditText inputEmail, EditText inputPassword, TextView linkForgotPswd, ProgressBar progressBar, ScrollView scrollView, TextView txtLogin) {
        this.root = root;
        this.idGoToGames = idGoToGames;
        this.idNotAMember = idNotAMember;
        this.inputEmail = inputEmail;
        this.inputPassword = inputPassword;
        this.linkForgotPswd = linkForgotPswd;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.txtLogin = txtLogin;
    }
}
