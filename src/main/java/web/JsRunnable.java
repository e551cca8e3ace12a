/*
 * Hands the script to the WebView's evaluateJavascript with a null callback, so whatever the
 * script returns is discarded; the WebView must be touched on the UI thread, where this is posted.
 */
package web;

import com.teldato.livebets.InfoFragment;

/** Posted to the info screen's WebView: runs a JavaScript snippet in the loaded page. */
public final class JsRunnable implements Runnable {
    public final InfoFragment fragment;
    public final String script;

    // kind is not used.
    public JsRunnable(InfoFragment fragment, int kind, String script) {
        this.fragment = fragment;
        this.script = script;
    }

    @Override
    public void run() {
        fragment.webView.evaluateJavascript(script, null);
    }
}
