package com.teldato.livebets;

import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import app.callbacks.FragmentButtonListener;
import app.callbacks.FragmentNavListener;
import app.callbacks.KeyboardScrollListener;
import app.callbacks.RegisterResponseCallback;
import app.callbacks.RegisterResultListener;
import app.callbacks.UiUtils;

import keyboard.ShowKeyboardRunnable;

import ui.listeners.ClickHandler;
import ui.listeners.DismissClickListener;
import ui.listeners.DismissListener;

/**
 * Registration screen. It binds the register layout, picks the payment option from the "directPay"
 * preference, and hands the entered credentials back to the login screen.
 */
public final class RegisterFragment extends Fragment {

    public final String googleRegisterUrl;
    public final String stripeRegisterUrl;

    public android.content.SharedPreferences prefs;
    public n1.p_2 sessionManager;
    public androidx.appcompat.app.AppCompatActivity activityContext;
    public databinding.RegisterBinding binding;
    public BillingManager viewModel;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public String pendingTitle;
    public String pendingSubtitle;
    public String pendingNote;
    public String pendingError;
    public String pendingCardHint;
    public String pendingPayType;

    public boolean isSpecial;
    public boolean directPayEnabled;
    public boolean pendingFlag;

    public String email;

    public String password;
    public static final int zero = 0;

    public RegisterFragment() {
        this.googleRegisterUrl = "https://app.example/ajax/google_reg_ajax.php";
        this.stripeRegisterUrl = "https://app.example/ajax/stripe_reg_ajax.php";
        // Card hint, pay type and error start as empty strings. Title, subtitle and note stay null
        // until they are assigned.
        this.pendingCardHint = "";
        this.pendingPayType = "";
        this.pendingError = "";
    }

    @Override
    public final android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_register, container, false);

        // The first lookup runs before the block, and its null check is the block's first
        // statement. res must already name cardHint so the error message is right.
        int res = R.id.cardHint;
        android.view.View v = e4.a_2.t(view, R.id.cardHint);

        // Leaves the block at the first required view that is missing
        missingView:
        {
            if (v == null) {
                break missingView;
            }
            android.widget.TextView cardHint = (android.widget.TextView) v;

            res = R.id.checkPrivacy;
            v = e4.a_2.t(view, R.id.checkPrivacy);
            if (v == null) {
                break missingView;
            }
            android.widget.CheckBox checkPrivacy = (android.widget.CheckBox) v;

            v = e4.a_2.t(view, R.id.imageDecor);

            // imageLegs must exist but is not kept in the binding. The same holds for
            // paymentTypeTitle, radioPayGroup, textView and textView2.
            res = R.id.imageLegs;
            v = e4.a_2.t(view, R.id.imageLegs);
            if (v == null) {
                break missingView;
            }

            res = R.id.inputConfirmPassword;
            v = e4.a_2.t(view, R.id.inputConfirmPassword);
            if (v == null) {
                break missingView;
            }
            android.widget.EditText inputConfirmPassword = (android.widget.EditText) v;

            res = R.id.inputEmail;
            v = e4.a_2.t(view, R.id.inputEmail);
            if (v == null) {
                break missingView;
            }
            android.widget.EditText inputEmail = (android.widget.EditText) v;

            res = R.id.inputFirstName;
            v = e4.a_2.t(view, R.id.inputFirstName);
            if (v == null) {
                break missingView;
            }
            android.widget.EditText inputFirstName = (android.widget.EditText) v;

            res = R.id.inputLastName;
            v = e4.a_2.t(view, R.id.inputLastName);
            if (v == null) {
                break missingView;
            }
            android.widget.EditText inputLastName = (android.widget.EditText) v;

            res = R.id.inputPassword;
            v = e4.a_2.t(view, R.id.inputPassword);
            if (v == null) {
                break missingView;
            }
            android.widget.EditText inputPassword = (android.widget.EditText) v;

            res = R.id.paymentTypeTitle;
            v = e4.a_2.t(view, R.id.paymentTypeTitle);
            if (v == null) {
                break missingView;
            }

            // Optional view, may be absent in some layouts
            android.widget.LinearLayout privacyLayout = (android.widget.LinearLayout) e4.a_2.t(view, R.id.privacyLayout);

            res = R.id.progressBar;
            v = e4.a_2.t(view, R.id.progressBar);
            if (v == null) {
                break missingView;
            }
            android.widget.ProgressBar progressBar = (android.widget.ProgressBar) v;

            res = R.id.radioDirect;
            v = e4.a_2.t(view, R.id.radioDirect);
            if (v == null) {
                break missingView;
            }
            android.widget.RadioButton radioDirect = (android.widget.RadioButton) v;

            res = R.id.radioGoogle;
            v = e4.a_2.t(view, R.id.radioGoogle);
            if (v == null) {
                break missingView;
            }
            android.widget.RadioButton radioGoogle = (android.widget.RadioButton) v;

            res = R.id.radioPayGroup;
            v = e4.a_2.t(view, R.id.radioPayGroup);
            if (v == null) {
                break missingView;
            }

            res = R.id.scrollView;
            v = e4.a_2.t(view, R.id.scrollView);
            if (v == null) {
                break missingView;
            }
            android.widget.ScrollView scrollView = (android.widget.ScrollView) v;

            res = R.id.textGoGames;
            v = e4.a_2.t(view, R.id.textGoGames);
            if (v == null) {
                break missingView;
            }
            android.widget.TextView textGoGames = (android.widget.TextView) v;

            res = R.id.textGoLogin;
            v = e4.a_2.t(view, R.id.textGoLogin);
            if (v == null) {
                break missingView;
            }
            android.widget.TextView textGoLogin = (android.widget.TextView) v;

            res = R.id.textUrlPrivacy;
            v = e4.a_2.t(view, R.id.textUrlPrivacy);
            if (v == null) {
                break missingView;
            }
            android.widget.TextView textUrlPrivacy = (android.widget.TextView) v;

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

            res = R.id.txtRegister;
            v = e4.a_2.t(view, R.id.txtRegister);
            if (v == null) {
                break missingView;
            }
            android.widget.TextView txtRegister = (android.widget.TextView) v;

            // privacyLayout may be null here, unlike every other view passed in, so code reading
            // it from the binding must check for null.
            this.binding = new databinding.RegisterBinding(
                    (androidx.constraintlayout.widget.ConstraintLayout) view,
                    cardHint,
                    checkPrivacy,
                    inputConfirmPassword,
                    inputEmail,
                    inputFirstName,
                    inputLastName,
                    inputPassword,
                    privacyLayout,
                    progressBar,
                    radioDirect,
                    radioGoogle,
                    scrollView,
                    textGoGames,
                    textGoLogin,
                    textUrlPrivacy,
                    txtRegister
            );
            return view;
        }
        // Reached only through a break. res names the first missing view, and no partly bound view
        // is returned.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(res)));
    }

    @Override
    public final void D() {
        this.N = true;
        // binding is null from here on. H, J, N and navigateToLogin dereference it without a
        // check.
        this.binding = null;
    }

    @Override
    public final void H() {
        this.N = true;
        databinding.RegisterBinding binding = this.binding;
        // This must get the same listener instance that J added, or the registered one stays
        // attached.
        binding.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
    }

    @Override
    public final void J() {
        this.N = true;
        databinding.RegisterBinding binding = this.binding;
        binding.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    @Override
    public final void N(android.view.View view) {
        this.activityContext = (androidx.appcompat.app.AppCompatActivity) this.Q();
        ((android.widget.LinearLayout) ((com.teldato.livebets.MainActivity) this.activityContext).binding.navigationLayout).setVisibility(8);

        android.content.SharedPreferences sharedPreferences = this.activityContext.getSharedPreferences("LiveBets_Config", 0);
        this.prefs = sharedPreferences;
        this.sessionManager = o1.m_2.a(this.activityContext);

        // Keyboard scrolling is tied to the first-name field, the same field that gets focus
        // below.
        this.layoutListener = new KeyboardScrollListener(this.activityContext, this.binding.scrollView, this.binding.inputFirstName, null);
        this.viewModel = (BillingManager) BillingManager.Companion.getValue(this.activityContext);

        android.os.BaseBundle args = this.p_3;
        // Missing arguments or a missing key leave isSpecial false.
        this.isSpecial = args != null && args.getBoolean("special");
        // A missing key counts as disabled, so the Google option is the default.
        this.directPayEnabled = this.prefs.getBoolean("directPay", false);

        this.binding.inputFirstName.setShowSoftInputOnFocus(true);
        this.binding.inputFirstName.requestFocus();
        android.widget.EditText focusView = this.binding.inputFirstName;
        androidx.appcompat.app.AppCompatActivity activity = this.activityContext;
        focusView.requestFocus();
        focusView.post(new ShowKeyboardRunnable(activity, focusView, 1));

        // Exactly one radio button ends up checked. The direct option is visible only when
        // enabled, and it is hidden after being unchecked.
        if (this.directPayEnabled) {
            this.binding.radioDirect.setVisibility(0);
            this.binding.radioDirect.setChecked(true);
            this.binding.radioGoogle.setChecked(false);
        } else {
            this.binding.radioDirect.setChecked(false);
            this.binding.radioGoogle.setChecked(true);
            this.binding.radioDirect.setVisibility(8);
        }

        this.binding.textUrlPrivacy.setOnClickListener(new DismissClickListener(5, this));
        this.binding.radioDirect.setOnClickListener(new ClickHandler(5, this));
        this.binding.textGoGames.setOnClickListener(new FragmentButtonListener(4, this));
        this.binding.textGoLogin.setOnClickListener(new FragmentNavListener(4, this));
        this.binding.txtRegister.setOnClickListener(new DismissListener(3, this));

        this.j().a0("requestDirect", this, new RegisterResultListener(this));
        this.j().a0("cancelDirect", this, new RegisterResponseCallback(this));
    }

    /**
     * Hides the progress bar and goes to the login screen with the message and the entered
     * credentials.
     */
    public final void navigateToLogin(String msg) {
        this.binding.progressBar.setVisibility(8);
        android.os.Bundle args = new android.os.Bundle();
        args.putString("Msg", msg);

        // The keys "L", "P" and "Msg" must match the ones LoginFragment reads. email and password
        // may still be null. LoginFragment's empty-string check lets null through, so its fields
        // then come out empty.
        args.putString("L", this.email);
        args.putString("P", this.password);
        e4.a_2.u(this).h(R.id.action_Register_to_Login, args);
    }

    /**
     * When navigate is true, this screen is left and msg shows as a dialog on the login screen.
     * When it is false, msg shows here as an error and the screen stays.
     */
    public final void showMessage(String msg, boolean navigate) {
        if (navigate) {
            this.navigateToLogin(msg);
        } else {
            UiUtils.showError(this.activityContext, msg);
        }
    }

}
