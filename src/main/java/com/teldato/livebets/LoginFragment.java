/*
 * Builds the login screen's view binding by hand, stopping with an exception that names the first
 * required view that is missing. In onViewCreated it hides the host activity's navigation layout,
 * opens the shared preferences and a Volley queue, fills the email and password fields from the
 * arguments, wires four click listeners and shows the keyboard on the email field. The keyboard
 * scroll listener made there is attached to the root's view tree in onResume and detached in
 * onPause. All three lifecycle methods share the binding and layoutListener fields, so they rely
 * on onCreateView and onViewCreated having run first.
 */
package com.teldato.livebets;

import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import app.callbacks.FragmentButtonListener;
import app.callbacks.FragmentNavListener;
import app.callbacks.KeyboardScrollListener;
import app.callbacks.UiUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.teldato.livebets.databinding.LoginBinding;

import java.util.Objects;

import keyboard.ShowKeyboardRunnable;

import ui.listeners.DismissClickListener;
import ui.listeners.DismissListener;

public final class LoginFragment extends Fragment {
    /**
     * Each field here is assigned in onViewCreated, and binding in onCreateView; until then they
     * are null.
     */
    public android.content.SharedPreferences prefs;
    public RequestQueue queue;
    public androidx.appcompat.app.AppCompatActivity activityContext;
    public LoginBinding binding;
    public BillingManager iapHelper;
    /**
     * Made once per view in onViewCreated. onResume adds this instance to the root's view tree and
     * onPause removes the same instance.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    public final android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        android.view.View view = inflater.inflate(R.layout.fragment_login, container, false);

        // id always holds the ID of the lookup in progress, so the exception below can name the
        // view that was missing.
        int id = R.id.decorImage;
        // decorImage is looked up but never checked or bound; the next lookup overwrites both id
        // and v.
        android.view.View v = ViewBindings.findChildViewById(view, R.id.decorImage);

        // Leaves the block at the first required view that is missing
        missingView:
        {
            id = R.id.idGoToGames;
            v = ViewBindings.findChildViewById(view, R.id.idGoToGames);
            if (v == null) {
                break missingView;
            }
            android.widget.TextView idGoToGames = (android.widget.TextView) v;

            id = R.id.idNotAMember;
            v = ViewBindings.findChildViewById(view, R.id.idNotAMember);
            if (v == null) {
                break missingView;
            }
            android.widget.TextView idNotAMember = (android.widget.TextView) v;

            // If inputEmail is absent, the break leaves id at R.id.inputEmail, and the message
            // reads "Missing required view with ID: " followed by the resource name from
            // getResourceName, in package:id/inputEmail form.
            id = R.id.inputEmail;
            v = ViewBindings.findChildViewById(view, R.id.inputEmail);
            if (v == null) {
                break missingView;
            }
            android.widget.EditText inputEmail = (android.widget.EditText) v;

            id = R.id.inputPassword;
            v = ViewBindings.findChildViewById(view, R.id.inputPassword);
            if (v == null) {
                break missingView;
            }
            android.widget.EditText inputPassword = (android.widget.EditText) v;

            id = R.id.linkForgotPswd;
            v = ViewBindings.findChildViewById(view, R.id.linkForgotPswd);
            if (v == null) {
                break missingView;
            }
            android.widget.TextView linkForgotPswd = (android.widget.TextView) v;

            // playerImage, textView and textView2 must exist, but only their presence is checked;
            // the binding keeps none of them.
            id = R.id.playerImage;
            v = ViewBindings.findChildViewById(view, R.id.playerImage);
            if (v == null) {
                break missingView;
            }

            id = R.id.progressBar;
            v = ViewBindings.findChildViewById(view, R.id.progressBar);
            if (v == null) {
                break missingView;
            }
            android.widget.ProgressBar progressBar = (android.widget.ProgressBar) v;

            id = R.id.scrollView;
            v = ViewBindings.findChildViewById(view, R.id.scrollView);
            if (v == null) {
                break missingView;
            }
            android.widget.ScrollView scrollView = (android.widget.ScrollView) v;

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
            id = R.id.txtLogin;
            v = ViewBindings.findChildViewById(view, R.id.txtLogin);
            if (v == null) {
                break missingView;
            }
            android.widget.TextView txtLogin = (android.widget.TextView) v;

            // Reached only after every required lookup passes. The root cast needs the layout's
            // root to be a ConstraintLayout, or it throws ClassCastException.
            this.binding = new LoginBinding(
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
        // Reached only through a break. id then names the first missing view, and a partly bound
        // view is never returned.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // binding is null from here on. onPause, onResume and onViewCreated dereference it without a check, so they must
        // not run after this.
        this.binding = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        LoginBinding binding = this.binding;
        // This must get the same listener instance that onResume added, or the registered one stays
        // attached. Replacing layoutListener while it is registered leaves the old one in place.
        binding.root.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
    }

    @Override
    public final void onResume() {
        super.onResume();
        LoginBinding binding = this.binding;
        // The listener is added on every resume and removed on every pause, so it runs only while
        // the fragment is resumed.
        binding.root.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    @Override
    public final void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        // requireActivity throws IllegalStateException when the fragment is not attached, and the
        // MainActivity cast on the next line throws ClassCastException under any other host.
        this.activityContext = (androidx.appcompat.app.AppCompatActivity) this.requireActivity();
        ((com.teldato.livebets.MainActivity) this.activityContext).binding.navigationLayout.setVisibility(android.view.View.GONE);

        // RegisterFragment opens the same preferences file.
        android.content.SharedPreferences sharedPreferences = this.activityContext.getSharedPreferences("LiveBets_Config", android.content.Context.MODE_PRIVATE);
        this.prefs = sharedPreferences;
        // Each call to onViewCreated makes a new Volley queue.
        this.queue = Volley.newRequestQueue(this.getContext());

        this.iapHelper = BillingManager.getInstance(this.activityContext);
        // Built here because it needs the binding from onCreateView, and it must exist before
        // onResume hands it to the view tree.
        this.layoutListener = new KeyboardScrollListener(this.activityContext, this.binding.scrollView, this.binding.inputEmail, null);

        if (!Objects.equals(this.getArguments() != null ? this.getArguments().getString("L") : null, "")
                && !Objects.equals(this.getArguments() != null ? this.getArguments().getString("P") : null, "")) {

            this.binding.inputEmail.setText(this.getArguments() != null ? this.getArguments().getString("L") : null);
            this.binding.inputPassword.setText(this.getArguments() != null ? this.getArguments().getString("P") : null);

            // The dialog shows only when Msg is present, and only inside the block above, so an
            // empty L or P also keeps the message from showing.
            if ((this.getArguments() != null ? this.getArguments().getString("Msg") : null) != null) {
                UiUtils.showMessageDialog(this.activityContext, String.valueOf(this.getArguments() != null ? this.getArguments().getString("Msg") : null), false);
            }
        }

        this.binding.idNotAMember.setOnClickListener(new FragmentButtonListener(3, this));
        this.binding.idGoToGames.setOnClickListener(new FragmentNavListener(3, this));
        this.binding.txtLogin.setOnClickListener(new DismissListener(2, this));
        this.binding.linkForgotPswd.setOnClickListener(new DismissClickListener(4, this));

        // Focus and the keyboard come last, after the prefill and the listeners.
        this.binding.inputEmail.setShowSoftInputOnFocus(true);
        this.binding.inputEmail.requestFocus();
        android.widget.EditText focusView = this.binding.inputEmail;

        androidx.appcompat.app.AppCompatActivity activity = this.activityContext;
        focusView.requestFocus();
        // post runs the runnable later from the view's message queue, after onViewCreated has
        // returned. SHOW_IMPLICIT asks for the keyboard without forcing it.
        focusView.post(new ShowKeyboardRunnable(activity, focusView, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT));
    }

}
