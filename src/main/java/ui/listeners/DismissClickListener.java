/*
 * Dispatches a click by kind to a local stats broadcast, the dismissal of a dialog fragment, the
 * terms or privacy page, or a forgot-password request. The switch has no default, so kinds outside
 * 1 to 5 do nothing. target is cast per branch: a DialogFragment for 2, a LoginFragment for 4 and
 * a Fragment for 3 and 5 through openPage; kind 1 does not use it.
 */
package ui.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.fragment.NavHostFragment;

import app.callback.FragmentCallback;
import app.callbacks.ForgotPasswordRequest;
import app.callbacks.LoginMessageHandler;
import app.callbacks.UiUtils;

import com.teldato.livebets.LoginFragment;
import com.teldato.livebets.R;

/** Click listeners for several views; kind selects the action and target is the object it acts on. */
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
            case 3: // LockFragment textTerms: the terms page on the info screen
                openPage(view, "https://betting-service.example/vipclub/livebets_app/terms.php");
                break;
            case 4: { // LoginFragment linkForgotPswd: sends the forgot-password request for the e-mail
                LoginFragment login = (LoginFragment) target;
                String email = login.binding.inputEmail.getText().toString();
                // An invalid e-mail sends nothing; the field takes focus so the user can correct
                // it.
                if (!UiUtils.isValidEmail(email)) {
                    login.binding.inputEmail.requestFocus();
                    break;
                }
                // The progress bar is shown before the request is queued, and this listener never
                // hides it.
                login.binding.progressBar.setVisibility(View.VISIBLE);
                login.queue.add(new ForgotPasswordRequest(email, new LoginMessageHandler(login), new FragmentCallback(6, login)));
                break;
            }
            case 5: // RegisterFragment textUrlPrivacy: the privacy policy page
                openPage(view, "https://betting-service.example/vipclub/livebets_app/privacy.php");
                break;
        }
    }

    /** Opens the page on the info screen, captioned with the link's text. */
    private void openPage(View link, String url) {
        Bundle args = new Bundle();
        // The clicked view must be a TextView; its shown text becomes the info screen's caption.
        args.putString("caption", ((TextView) link).getText().toString());
        args.putString("url", url);
        // The controller comes from target, so target must be a fragment hosted by a
        // NavHostFragment.
        NavHostFragment.findNavController((Fragment) target).navigate(R.id.action_global_frInfo, args);
    }
}
