package runnables;

import app.callbacks.VisibilityRunnable;

import com.teldato.livebets.InfoFragment;

/** Hides the info screen's progress view: VisibilityRunnable(fragment, 1) under the name CallbackDispatcher uses. */
public final class IndexedRunnable implements Runnable {
    public final InfoFragment fragment;

    // kind 6 (the info screen) is the only lambda of this shape.
    public IndexedRunnable(int kind, InfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        new VisibilityRunnable(fragment, 1).run();
    }
}
