package app.callbacks;

import android.webkit.JavascriptInterface;

import androidx.navigation.fragment.NavHostFragment;

import com.teldato.livebets.InfoFragment;
import com.teldato.livebets.R;

/**
 * Page-script bridge whose single call moves the navigation graph to the register screen.
 */
public final class UnlockJsBridge {
    public final InfoFragment fragment;

    public UnlockJsBridge(InfoFragment fragment) {
        this.fragment = fragment;
    }

    /** Page script calls this on the web view's bridge thread; navigation runs on the UI thread. */
    @JavascriptInterface
    public final void onUnlock() {
        this.fragment.requireActivity().runOnUiThread(() -> {
            NavHostFragment.findNavController(this.fragment).navigate(R.id.action_global_frRegister, null);
        });
    }
}
