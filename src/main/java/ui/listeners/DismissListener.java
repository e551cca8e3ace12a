/*
 * Switches on kind: 1 leaves the lock screen, 2 validates the login form and queues a login
 * request, 3 hands off to the register screen's own check and submit, and any other kind dismisses
 * target as a Dialog. Validation stops at the first bad field, checking e-mail before password, so
 * at most one field takes focus per click.
 */
package ui.listeners;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.callback.ResponseHandler;
import app.callbacks.LoginRequest;
import app.callbacks.LoginResultListener;
import app.callbacks.UiUtils;

import com.android.volley.DefaultRetryPolicy;
import com.teldato.livebets.LoginFragment;
import com.teldato.livebets.RegisterFragment;

/** Click listeners for several views; kind selects the action and target is the object it acts on. */
public final class DismissListener implements View.OnClickListener {
    private final int kind;
    private final Object target;

    public DismissListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 1: // LockFragment btnNotNow: leaves the lock screen
                // popBackStack returns to the screen that was under the lock screen on the back
                // stack.
                NavHostFragment.findNavController((Fragment) target).popBackStack();
                break;
            case 2: { // LoginFragment txtLogin: checks the fields, then sends the login request
                LoginFragment login = (LoginFragment) target;
                String email = login.binding.inputEmail.getText().toString();
                String password = login.binding.inputPassword.getText().toString();
                // Nothing is sent while a field is wrong; the field at fault gets the focus.
                if (!UiUtils.isValidEmail(email)) {
                    login.binding.inputEmail.requestFocus();
                    break;
                }
                // The password is only checked for being empty; any non-empty value is sent.
                if (password.isEmpty()) {
                    login.binding.inputPassword.requestFocus();
                    break;
                }
                login.binding.progressBar.setVisibility(View.VISIBLE);
                LoginRequest request = new LoginRequest(email, password, login, new ResponseHandler(login, 1, email),
                        new LoginResultListener(login));
                // DefaultRetryPolicy takes the initial timeout in milliseconds first, here 0, then
                // the retry count and backoff multiplier, which keep Volley's defaults; it is set
                // before add so it applies from the first attempt.
                request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                login.queue.add(request);
                break;
            }
            case 3: // RegisterFragment txtRegister: checks the form, then sends stage 1
                ((RegisterFragment) target).register();
                break;
            default:
                ((Dialog) target).dismiss();
        }
    }
}
