package ui.listeners;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** Merged click lambdas that capture one object; kind selects the lambda. */
public final class DismissClickListener implements View.OnClickListener {
    private final int kind;
    private final Object target;

    public DismissClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 1: {
                // Stats button of an open signal: MainActivity shows the stats page.
                Intent intent = new Intent("com.teldato.livebets.CUSTOM_EVENT").putExtra("show_stats", 1);
                LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                break;
            }
            case 2:
                ((DialogFragment) target).dismiss();
                break;
            case 3: { // LockFragment textTerms: the terms page on the info screen
                android.os.Bundle args = new android.os.Bundle();
                args.putString("caption", ((android.widget.TextView) view).getText().toString());
                args.putString("url", "https://betting-service.example/vipclub/livebets_app/terms.php");
                androidx.navigation.fragment.NavHostFragment.findNavController((androidx.fragment.app.Fragment) target)
                        .navigate(com.teldato.livebets.R.id.action_global_frInfo, args);
                break;
            }
            case 4: { // LoginFragment linkForgotPswd: sends the forgot-password request for the e-mail
                com.teldato.livebets.LoginFragment login = (com.teldato.livebets.LoginFragment) target;
                String email = login.binding.inputEmail.getText().toString();
                if (!app.callbacks.UiUtils.isValidEmail(email)) {
                    login.binding.inputEmail.requestFocus();
                    break;
                }
                login.binding.progressBar.setVisibility(View.VISIBLE);
                login.queue.add(new app.callbacks.ForgotPasswordRequest(email,
                        new app.callbacks.LoginResponseHandler2(login), new app.callback.FragmentCallback(6, login)));
                break;
            }
            case 5: { // RegisterFragment textUrlPrivacy (register helper): the privacy policy page
                android.os.Bundle args = new android.os.Bundle();
                args.putString("caption", ((android.widget.TextView) view).getText().toString());
                args.putString("url", "https://betting-service.example/vipclub/livebets_app/privacy.php");
                androidx.navigation.fragment.NavHostFragment.findNavController((androidx.fragment.app.Fragment) target)
                        .navigate(com.teldato.livebets.R.id.action_global_frInfo, args);
                break;
            }
        }
    }
}
