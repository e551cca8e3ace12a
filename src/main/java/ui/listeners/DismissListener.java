package ui.listeners;

import android.app.Dialog;
import android.view.View;

/** Merged click lambdas that capture one object; kind selects the lambda. */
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
                androidx.navigation.fragment.NavHostFragment.findNavController((androidx.fragment.app.Fragment) target).popBackStack();
                break;
            case 2: { // LoginFragment txtLogin: checks the fields, then sends the login request
                com.teldato.livebets.LoginFragment login = (com.teldato.livebets.LoginFragment) target;
                String email = login.binding.inputEmail.getText().toString();
                String password = login.binding.inputPassword.getText().toString();
                // Nothing is sent while a field is wrong; the field at fault gets the focus.
                if (!app.callbacks.UiUtils.isValidEmail(email)) {
                    login.binding.inputEmail.requestFocus();
                    break;
                }
                if (password.isEmpty()) {
                    login.binding.inputPassword.requestFocus();
                    break;
                }
                login.binding.progressBar.setVisibility(View.VISIBLE);
                app.callbacks.LoginRequest request = new app.callbacks.LoginRequest(email, password, login,
                        new app.callback.ResponseHandler(login, 1, email), new app.callbacks.LoginResultListener(login));
                request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 1, 1.0f));
                login.queue.add(request);
                break;
            }
            case 3: // RegisterFragment txtRegister (register helper)
                ((com.teldato.livebets.RegisterFragment) target).register();
                break;
            default:
                ((Dialog) target).dismiss();
        }
    }
}
