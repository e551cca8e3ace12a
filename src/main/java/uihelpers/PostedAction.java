package uihelpers;

import com.teldato.livebets.InfoFragment;

import web.JsRunnable;

/** The same WebView script runner as JsRunnable, under the name CallbackDispatcher uses. */
public final class PostedAction implements Runnable {
    public final JsRunnable action;

    public PostedAction(InfoFragment fragment, int kind, String script) {
        this.action = new JsRunnable(fragment, kind, script);
    }

    @Override
    public void run() {
        action.run();
    }
}
