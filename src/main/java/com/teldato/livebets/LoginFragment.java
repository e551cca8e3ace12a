package com.teldato.livebets;

import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import app.callbacks.FragmentButtonListener;
import app.callbacks.FragmentNavListener;
import app.callbacks.KeyboardScrollListener;
import app.callbacks.UiUtils;

import java.util.Objects;

import keyboard.ShowKeyboardRunnable;

import ui.listeners.DismissClickListener;
import ui.listeners.DismissListener;

/**
 * Login screen. It binds the login layout, prefills credentials passed in the arguments under the
 * keys "L" and "P", and opens the keyboard on the email field.
 */
public final class LoginFragment extends Fragment {
    public android.content.SharedPreferences prefs;
    public n1.p_2 sessionManager;
    public androidx.appcompat.app.AppCompatActivity activityContext;
    public databinding.LoginBinding binding;
    public BillingManager viewModel;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public static final int zero = 0;

    @Override
    public final android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // Inflated without attaching to the container; the returned view is what gets attached.
        android.view.View view = inflater.inflate(R.layout.fragment_login, container, false);

        // res always holds the ID of the lookup in progress, so the exception below can name the
        // view that was missing.
        int res = R.id.decorImage;
        android.view.View v = e4.a_2.t(view, R.id.decorImage);

        // Leaves the block at the first required view that is missing
        missingView:
        {
            res = R.id.idGoToGames;
            v = e4.a_2.t(view, R.id.idGoToGames);
            if (v == null) {
                break missingView;
            }
            android.widget.TextView idGoToGames = (android.widget.TextView) v;

            res = R.id.idNotAMember;
            v = e4.a_2.t(view, R.id.idNotAMember);
            if (v == null) {
                break missingView;
            }
            android.widget.TextView idNotAMember = (android.widget.TextView) v;

            res = R.id.inputEmail;
            v = e4.a_2.t(view, R.id.inputEmail);
            if (v == null) {
                break missingView;
            }
            android.widget.EditText inputEmail = (android.widget.EditText) v;

            res = R.id.inputPassword;
            v = e4.a_2.t(view, R.id.inputPassword);
            if (v == null) {
                break missingView;
            }
            android.widget.EditText inputPassword = (android.widget.EditText) v;

            res = R.id.linkForgotPswd;
            v = e4.a_2.t(view, R.id.linkForgotPswd);
            if (v == null) {
                break missingView;
            }
            android.widget.TextView linkForgotPswd = (android.widget.TextView) v;

            res = R.id.playerImage;
            v = e4.a_2.t(view, R.id.playerImage);
            if (v == null) {
                break missingView;
            }

            res = R.id.progressBar;
            v = e4.a_2.t(view, R.id.progressBar);
            if (v == null) {
                break missingView;
            }
            android.widget.ProgressBar progressBar = (android.widget.ProgressBar) v;

            res = R.id.scrollView;
            v = e4.a_2.t(view, R.id.scrollView);
            if (v == null) {
                break missingView;
            }
            android.widget.ScrollView scrollView = (android.widget.ScrollView) v;

            res = R.id.textView;
            v = e4.a_2.t(view, R.id.textView);
            if (v == null) {
                break missingView;
            }
            res = R.id.textView2;
            v = e4.a_2.t(view, R.id.textView2);
            if (v == null) {
                break missingView;
            }
            res = R.id.txtLogin;
            v = e4.a_2.t(view, R.id.txtLogin);
            if (v == null) {
                break missingView;
            }
            android.widget.TextView txtLogin = (android.widget.TextView) v;

            this.binding = new databinding.LoginBinding(
                    (androidx.constraintlayout.widget.ConstraintLayout) view,
                    idGoToGames,
                    idNotAMember,
                    inputEmail,
                    inputPassword,
                    linkForgotPswd,
                    progressBar,
                    scrollView,
                    txtLogin
            );
            return view;
        }
        // Reached only through a break. res then names the first missing view, and a partly bound
        // view is never returned.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(res)));
    }

    @Override
    public final void D() {
        this.N = true;
        // binding is null from here on. H, J and N dereference it without a check, so they must
        // not run after this.
        this.binding = null;
    }

    @Override
    public final void H() {
        this.N = true;
        databinding.LoginBinding binding = this.binding;
        // This must get the same listener instance that J added, or the registered one stays
        // attached. Replacing layoutListener while it is registered leaves the old one in place.
        binding.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
    }

    @Override
    public final void J() {
        this.N = true;
        databinding.LoginBinding binding = this.binding;
        binding.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    @Override
    public final void N(android.view.View view) {
        this.activityContext = (androidx.appcompat.app.AppCompatActivity) this.Q();
        ((android.widget.LinearLayout) ((com.teldato.livebets.MainActivity) this.activityContext).binding.navigationLayout).setVisibility(8);

        // Mode 0 is MODE_PRIVATE. RegisterFragment opens the same preferences file.
        android.content.SharedPreferences sharedPreferences = this.activityContext.getSharedPreferences("LiveBets_Config", 0);
        this.prefs = sharedPreferences;
        this.sessionManager = o1.m_2.a(this.k());

        this.layoutListener = new KeyboardScrollListener(this.activityContext, this.binding.scrollView, this.binding.inputEmail, null);
        this.viewModel = (BillingManager) BillingManager.Companion.getValue(this.activityContext);
        this.layoutListener = new KeyboardScrollListener(this.activityContext, this.binding.scrollView, this.binding.inputEmail, null);

        // Only an exact empty string skips the prefill. Missing arguments or keys give null, which
        // passes the check, so setText gets null and the fields come out empty.
        if (!Objects.equals(this.p_3 != null ? this.p_3.getString("L") : null, "")
                && !Objects.equals(this.p_3 != null ? this.p_3.getString("P") : null, "")) {

            this.binding.inputEmail.setText(this.p_3 != null ? this.p_3.getString("L") : null);
            this.binding.inputPassword.setText(this.p_3 != null ? this.p_3.getString("P") : null);

            // The dialog appears only when "Msg" is non-null. RegisterFragment.navigateToLogin
            // always puts the key, possibly with a null value.
            if ((this.p_3 != null ? this.p_3.getString("Msg") : null) != null) {
                UiUtils.showMessageDialog(this.activityContext, String.valueOf(this.p_3 != null ? this.p_3.getString("Msg") : null), false);
            }
        }

        this.binding.idNotAMember.setOnClickListener(new FragmentButtonListener(3, this));
        this.binding.idGoToGames.setOnClickListener(new FragmentNavListener(3, this));
        this.binding.txtLogin.setOnClickListener(new DismissListener(2, this));
        this.binding.linkForgotPswd.setOnClickListener(new DismissClickListener(4, this));

        this.binding.inputEmail.setShowSoftInputOnFocus(true);
        this.binding.inputEmail.requestFocus();
        android.widget.EditText focusView = this.binding.inputEmail;

        androidx.appcompat.app.AppCompatActivity activity = this.activityContext;
        focusView.requestFocus();
        // Posting defers the keyboard request until the UI thread reaches it, after the focus
        // request above has been handled.
        focusView.post(new ShowKeyboardRunnable(activity, focusView, 1));
    }

}
