/*
 * Drives the info page's web view. A loading indicator is shown and raised when a page starts and
 * hidden when it finishes. Links containing a mailto scheme open an email chooser instead of
 * loading. Both page callbacks read the fragment's binding on each event and leave the indicator
 * alone when it is null, so they change nothing visible once the binding is gone.
 */
package app.callbacks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ShareCompat;

import com.teldato.livebets.InfoFragment;
import com.teldato.livebets.R;

import com.teldato.livebets.databinding.FragmentInfoBinding;
import kotlin.jvm.internal.Intrinsics;

public final class InfoWebViewClient extends WebViewClient {
    public final InfoFragment fragment;

    public InfoWebViewClient(InfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // When the binding is null the page still finishes loading normally; only the indicator
        // update is skipped.
        if (this.fragment.binding != null) {
            FragmentInfoBinding binding = this.fragment.binding;
            Intrinsics.checkNotNull(binding);
            binding.progressBar.setVisibility(View.GONE);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(url, "url");
        if (this.fragment.binding != null) {
            FragmentInfoBinding binding = this.fragment.binding;
            Intrinsics.checkNotNull(binding);
            // bringToFront raises the loading view above its siblings.
            binding.progressBar.setVisibility(View.VISIBLE);
            FragmentInfoBinding binding2 = this.fragment.binding;
            Intrinsics.checkNotNull(binding2);
            binding2.progressBar.bringToFront();
        }
        super.onPageStarted(view, url, bitmap);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
        // A null request becomes the text "null", which fails this test and falls through to
        // default handling; the match is on "mailto:" anywhere in the URL, not only at its start.
        if (String.valueOf(webResourceRequest != null ? webResourceRequest.getUrl() : null).contains("mailto:")) {
            // Every occurrence of the scheme is removed, so "mailto:x" yields the recipient "x".
            String address = String.valueOf(webResourceRequest != null ? webResourceRequest.getUrl() : null).replace("mailto:", "");
            InfoFragment infoFragment = this.fragment;
            ShareCompat.IntentBuilder emailIntentBuilder = new ShareCompat.IntentBuilder(infoFragment.activityContext);
            Intent intent = emailIntentBuilder.getIntent();
            intent.setType("message/rfc822");
            emailIntentBuilder.addEmailTo(address);
            intent.putExtra("android.intent.extra.SUBJECT", infoFragment.getString(R.string.app_question));
            intent.putExtra("android.intent.extra.TEXT", (CharSequence) "");
            emailIntentBuilder.setChooserTitle(infoFragment.getString(R.string.send_email));
            emailIntentBuilder.startChooser();
            // Returning true tells the web view not to load the mailto URL itself.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, webResourceRequest);
    }
}
