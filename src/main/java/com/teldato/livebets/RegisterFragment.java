/*
 * Builds the registration form's binding by hand. onViewCreated sets up preferences, a Volley
 * queue, the keyboard scroll listener, the default payment option and the child fragment result
 * listeners. register checks the form in a fixed order and stops at the first error dialog. When
 * direct payment is chosen, it collects the card values into the pending fields. It then posts a
 * stage-1 JSON request to one of two URLs, with RegisterStageCallback receiving the response and
 * MultiCallback the error. It also saves the submitted email and password, which navigateToLogin
 * later passes as the L and P arguments next to Msg.
 */
package com.teldato.livebets;

import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewbinding.ViewBindings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.teldato.livebets.databinding.RegisterBinding;

import java.util.HashMap;

import org.json.JSONObject;

import app.callback.RegisterStageCallback;
import app.callbacks.FragmentButtonListener;
import app.callbacks.FragmentNavListener;
import app.callbacks.KeyboardScrollListener;
import app.callbacks.RegisterCardInvalidHandler;
import app.callbacks.RegisterResponseCallback;
import app.callbacks.RegisterResultListener;
import app.callbacks.RegisterScrollToConfirmPassword;
import app.callbacks.RegisterScrollToEmail;
import app.callbacks.RegisterScrollToHeader;
import app.callbacks.RegisterScrollToMessage;
import app.callbacks.RegisterScrollToPassword;
import app.callbacks.UiUtils;
import app.listeners.MultiCallback;
import app.utils.KeyboardUtils;

import keyboard.ShowKeyboardRunnable;

import ui.listeners.ClickHandler;
import ui.listeners.DismissClickListener;
import ui.listeners.DismissListener;

public final class RegisterFragment extends Fragment {

    /**
     * Both are set in the constructor. register uses googleRegisterUrl when radioGoogle is
     * checked, and stripeRegisterUrl in every other case.
     */
    public final String googleRegisterUrl;
    public final String stripeRegisterUrl;

    public android.content.SharedPreferences prefs;
    public RequestQueue queue;
    public androidx.appcompat.app.AppCompatActivity activityContext;
    public RegisterBinding binding;
    public BillingManager iapHelper;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public String pendingTitle;
    public String pendingSubtitle;
    public String pendingNote;
    public String pendingError;
    /**
     * register sends pendingCardHint, pendingPayType and pendingError under the keys number, date
     * and code. The constructor starts all three at "", so the isEmpty and length calls in
     * register never meet null.
     */
    public String pendingCardHint;
    public String pendingPayType;

    public boolean isSpecial;
    public boolean directPayEnabled;
    /**
     * register sets this to true when it sends a request; while it stays true, register still
     * validates but sends nothing.
     */
    public boolean registrationPending;

    /**
     * Saved only when a request is sent, so navigateToLogin passes the values that were submitted,
     * not whatever the fields hold later.
     */
    public String email;

    public String password;

    public RegisterFragment() {
        this.googleRegisterUrl = "https://app.example/ajax/google_reg_ajax.php";
        this.stripeRegisterUrl = "https://app.example/ajax/stripe_reg_ajax.php";
        this.pendingCardHint = "";
        this.pendingPayType = "";
        this.pendingError = "";
    }

    @Override
    public final android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_register, container, false);

        // The first lookup runs before the block, and its null check is the block's first
        // statement. id must already name cardHint so the error message is right.
        int id = R.id.cardHint;
        android.view.View v = ViewBindings.findChildViewById(view, R.id.cardHint);

        // Leaves the block at the first required view that is missing
        missingView:
        {
            if (v == null) {
                break missingView;
            }
            android.widget.TextView cardHint = (android.widget.TextView) v;

            id = R.id.checkPrivacy;
            v = ViewBindings.findChildViewById(view, R.id.checkPrivacy);
            if (v == null) {
                break missingView;
            }
            android.widget.CheckBox checkPrivacy = (android.widget.CheckBox) v;

            // imageDecor is optional: its result is never checked, and the next lookup overwrites
            // it at once.
            v = ViewBindings.findChildViewById(view, R.id.imageDecor);

            // imageLegs, paymentTypeTitle, radioPayGroup, textView and textView2 must exist, but
            // the binding keeps none of them.
            id = R.id.imageLegs;
            v = ViewBindings.findChildViewById(view, R.id.imageLegs);
            if (v == null) {
                break missingView;
            }

            id = R.id.inputConfirmPassword;
            v = ViewBindings.findChildViewById(view, R.id.inputConfirmPassword);
            if (v == null) {
                break missingView;
            }
            android.widget.EditText inputConfirmPassword = (android.widget.EditText) v;

            id = R.id.inputEmail;
            v = ViewBindings.findChildViewById(view, R.id.inputEmail);
            if (v == null) {
                break missingView;
            }
            android.widget.EditText inputEmail = (android.widget.EditText) v;

            id = R.id.inputFirstName;
            v = ViewBindings.findChildViewById(view, R.id.inputFirstName);
            if (v == null) {
                break missingView;
            }
            android.widget.EditText inputFirstName = (android.widget.EditText) v;

            id = R.id.inputLastName;
            v = ViewBindings.findChildViewById(view, R.id.inputLastName);
            if (v == null) {
                break missingView;
            }
            android.widget.EditText inputLastName = (android.widget.EditText) v;

            id = R.id.inputPassword;
            v = ViewBindings.findChildViewById(view, R.id.inputPassword);
            if (v == null) {
                break missingView;
            }
            android.widget.EditText inputPassword = (android.widget.EditText) v;

            id = R.id.paymentTypeTitle;
            v = ViewBindings.findChildViewById(view, R.id.paymentTypeTitle);
            if (v == null) {
                break missingView;
            }

            // Optional view, may be absent in some layouts
            android.widget.LinearLayout privacyLayout = (android.widget.LinearLayout) ViewBindings.findChildViewById(view, R.id.privacyLayout);

            // privacyLayout can therefore be null inside the binding, while every view checked in
            // this block is non-null.
            id = R.id.progressBar;
            v = ViewBindings.findChildViewById(view, R.id.progressBar);
            if (v == null) {
                break missingView;
            }
            android.widget.ProgressBar progressBar = (android.widget.ProgressBar) v;

            id = R.id.radioDirect;
            v = ViewBindings.findChildViewById(view, R.id.radioDirect);
            if (v == null) {
                break missingView;
            }
            android.widget.RadioButton radioDirect = (android.widget.RadioButton) v;

            id = R.id.radioGoogle;
            v = ViewBindings.findChildViewById(view, R.id.radioGoogle);
            if (v == null) {
                break missingView;
            }
            android.widget.RadioButton radioGoogle = (android.widget.RadioButton) v;

            id = R.id.radioPayGroup;
            v = ViewBindings.findChildViewById(view, R.id.radioPayGroup);
            if (v == null) {
                break missingView;
            }

            id = R.id.scrollView;
            v = ViewBindings.findChildViewById(view, R.id.scrollView);
            if (v == null) {
                break missingView;
            }
            android.widget.ScrollView scrollView = (android.widget.ScrollView) v;

            id = R.id.textGoGames;
            v = ViewBindings.findChildViewById(view, R.id.textGoGames);
            if (v == null) {
                break missingView;
            }
            android.widget.TextView textGoGames = (android.widget.TextView) v;

            id = R.id.textGoLogin;
            v = ViewBindings.findChildViewById(view, R.id.textGoLogin);
            if (v == null) {
                break missingView;
            }
            android.widget.TextView textGoLogin = (android.widget.TextView) v;

            id = R.id.textUrlPrivacy;
            v = ViewBindings.findChildViewById(view, R.id.textUrlPrivacy);
            if (v == null) {
                break missingView;
            }
            android.widget.TextView textUrlPrivacy = (android.widget.TextView) v;

            id = R.id.textView;
            v = ViewBindings.findChildViewById(view, R.id.textView);
            if (v == null) {
                break missingView;
            }

            id = R.id.textView2;
            v = ViewBindings.findChildViewById(view, R.id.textView2);
            if (v == null) {
                break missingView;
            }

            id = R.id.txtRegister;
            v = ViewBindings.findChildViewById(view, R.id.txtRegister);
            if (v == null) {
                break missingView;
            }
            android.widget.TextView txtRegister = (android.widget.TextView) v;

            // Built only after every required lookup has passed. The root must be a
            // ConstraintLayout, or the cast throws.
            this.binding = new RegisterBinding(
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
        // Reached only through a break. id names the first missing view, and no partly bound view
        // is returned.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /** The binding is set while the fragment is added, so the scroll callbacks check this first. */
    public final boolean isFragmentReady() {
        return isAdded();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // binding is null from here on. onPause, onResume, onViewCreated and navigateToLogin
        // dereference it without a check.
        this.binding = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        RegisterBinding binding = this.binding;
        // This must get the same listener instance that onResume added, or the registered one stays
        // attached.
        binding.root.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
    }

    @Override
    public final void onResume() {
        super.onResume();
        RegisterBinding binding = this.binding;
        binding.root.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    @Override
    public final void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        // Throws when the fragment is detached or the host is not a MainActivity, as on the login
        // screen.
        this.activityContext = (androidx.appcompat.app.AppCompatActivity) this.requireActivity();
        ((com.teldato.livebets.MainActivity) this.activityContext).binding.navigationLayout.setVisibility(android.view.View.GONE);

        android.content.SharedPreferences sharedPreferences = this.activityContext.getSharedPreferences("LiveBets_Config", android.content.Context.MODE_PRIVATE);
        this.prefs = sharedPreferences;
        // A new queue is made each time the view is created, with the activity as its context.
        this.queue = Volley.newRequestQueue(this.activityContext);

        // The listener is built before onResume, which adds it to the view tree; here it gets
        // inputFirstName.
        this.layoutListener = new KeyboardScrollListener(this.activityContext, this.binding.scrollView, this.binding.inputFirstName, null);
        this.iapHelper = (BillingManager) BillingManager.getInstance(this.activityContext);

        android.os.Bundle args = this.getArguments();
        // Without arguments, or without the key, special is false; register sends it as 1 or 0.
        this.isSpecial = args != null && args.getBoolean("special");
        // The stored directPay flag picks the payment option shown below, defaulting to false.
        this.directPayEnabled = this.prefs.getBoolean("directPay", false);

        this.binding.inputFirstName.setShowSoftInputOnFocus(true);
        this.binding.inputFirstName.requestFocus();
        android.widget.EditText focusView = this.binding.inputFirstName;
        androidx.appcompat.app.AppCompatActivity activity = this.activityContext;
        focusView.requestFocus();
        focusView.post(new ShowKeyboardRunnable(activity, focusView, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT));

        // With direct pay on, radioDirect is shown (0 is VISIBLE) and checked. Otherwise
        // radioGoogle is checked and radioDirect is hidden (8 is GONE), so register then posts to
        // googleRegisterUrl.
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
        // register also triggers this handler through callOnClick when direct payment is chosen
        // but a card value is empty.
        this.binding.radioDirect.setOnClickListener(new ClickHandler(5, this));
        this.binding.textGoGames.setOnClickListener(new FragmentButtonListener(4, this));
        this.binding.textGoLogin.setOnClickListener(new FragmentNavListener(4, this));
        this.binding.txtRegister.setOnClickListener(new DismissListener(3, this));

        // Passing this fragment as the lifecycle owner means results set under these keys in the
        // child fragment manager reach the listeners only while the fragment is at least STARTED.
        this.getChildFragmentManager().setFragmentResultListener("requestDirect", this, new RegisterResultListener(this));
        this.getChildFragmentManager().setFragmentResultListener("cancelDirect", this, new RegisterResponseCallback(this));
    }

    public final void navigateToLogin(String msg) {
        // Hides the progress bar that register showed before sending.
        this.binding.progressBar.setVisibility(android.view.View.GONE);
        android.os.Bundle args = new android.os.Bundle();
        args.putString("Msg", msg);

        // These are the values register saved. If no request was ever sent, both are null and are
        // stored as null.
        args.putString("L", this.email);
        args.putString("P", this.password);
        NavHostFragment.findNavController(this).navigate(R.id.action_Register_to_Login, args);
    }

    /**
     * The register click: checks the form (each error is a dialog whose OK scrolls to the field),
     * asks for the card when paying directly, then sends stage 1 to the chosen payment's URL.
     */
    public final void register() {
        RegisterBinding binding = this.binding;
        String ok = getString(R.string.okey);
        // The email is trimmed but the password is not, so " abc" and "abc" count as different,
        // and the confirmation must match character for character.
        String email = binding.inputEmail.getText().toString().trim();
        String password = binding.inputPassword.getText().toString();
        // True only when all three card values are non-empty; a single empty value counts as no
        // card.
        boolean cardGiven = !pendingCardHint.isEmpty() && !pendingPayType.isEmpty() && !pendingError.isEmpty();
        // Each click shows at most one dialog, for the first failing check in this order: names,
        // email, password, confirmation, privacy box, then card data.
        if (binding.inputFirstName.getText().toString().trim().isEmpty() || binding.inputLastName.getText().toString().trim().isEmpty()) {
            UiUtils.showDialog(activityContext, getString(R.string.err_names), ok, "", new RegisterScrollToHeader(this));
        } else if (!UiUtils.isValidEmail(email)) {
            UiUtils.showDialog(activityContext, getString(R.string.err_email), ok, "", new RegisterScrollToEmail(this));
        } else if (password.isEmpty()) {
            UiUtils.showDialog(activityContext, getString(R.string.err_password), ok, "", new RegisterScrollToPassword(this));
        } else if (!password.equals(binding.inputConfirmPassword.getText().toString())) {
            UiUtils.showDialog(activityContext, getString(R.string.err_password_match), ok, "", new RegisterScrollToConfirmPassword(this));
        } else if (!binding.checkPrivacy.isChecked()) {
            UiUtils.showDialog(activityContext, getString(R.string.err_privacy), ok, "", new RegisterScrollToMessage(this));
        } else if (binding.radioDirect.isChecked() && !cardGiven) {
            // The card dialog; its OK result submits again.
            binding.radioDirect.callOnClick();
        } else if (binding.radioDirect.isChecked() && (pendingCardHint.length() != 19 || pendingPayType.length() < 4 || pendingError.length() < 3)) {
            // The card is asked for again after the message.
            pendingCardHint = "";
            // After all three are cleared, cardGiven is false on the next click, so the card
            // prompt runs again. Example: a hint of 19 characters with a pay type of 4 and an
            // error of 3 passes; a hint of 18 characters, or an error of 2, lands here.
            pendingPayType = "";
            pendingError = "";
            KeyboardUtils.checkIfFragmentAttached(this, new RegisterCardInvalidHandler(this));
        } else if (!registrationPending) {
            this.email = email;
            this.password = password;
            registrationPending = true;
            // 0 is VISIBLE; navigateToLogin hides the bar again.
            binding.progressBar.setVisibility(0);
            // The JSONObject built from this map copies its entries, so later changes to the map
            // would not reach the request. stage is 1 for this first request.
            HashMap<String, Object> fields = new HashMap<>();
            fields.put("stage", 1);
            fields.put("first_name", binding.inputFirstName.getText().toString().trim());
            fields.put("last_name", binding.inputLastName.getText().toString().trim());
            fields.put("email", email);
            fields.put("p1", password);
            fields.put("special", isSpecial ? 1 : 0);
            // When no RegId is stored, the token is sent as "".
            fields.put("device_token", prefs.getString("RegId", ""));
            fields.put("lang", App.language);
            if (binding.radioDirect.isChecked()) {
                // The card dialog's own keys, which the stripe stage 2 reads.
                fields.put("number", pendingCardHint);
                fields.put("date", pendingPayType);
                fields.put("code", pendingError);
            }
            JSONObject params = new JSONObject(fields);
            // When radioGoogle is unchecked, this includes the case where neither option is
            // checked, so stripeRegisterUrl is used.
            String url = binding.radioGoogle.isChecked() ? googleRegisterUrl : stripeRegisterUrl;
            // A non-null JSON body makes Volley send a POST. params also goes to
            // RegisterStageCallback, so the response handler can see what was sent.
            JsonObjectRequest request = new JsonObjectRequest(url, params, new RegisterStageCallback(this, params), new MultiCallback(9, this));
            // An initial timeout of 0 ms, at most one retry and a backoff multiplier of 1.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
            queue.add(request);
        }
    }

    /**
     * navigate true hands msg to navigateToLogin, which also hides the progress bar and leaves
     * this screen; false shows msg as an error and stays here.
     */
    public final void showMessage(String msg, boolean navigate) {
        if (navigate) {
            this.navigateToLogin(msg);
        } else {
            UiUtils.showError(this.activityContext, msg);
        }
    }

}
