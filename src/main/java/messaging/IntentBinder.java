/*
 * Gives each bound intent its own future, which is completed when handling ends; as a Void future
 * it signals only that handling ended and carries no result.
 */
package messaging;

import java.util.concurrent.CompletableFuture;

/** Binder of intents to a service; only its request type is used. */
public final class IntentBinder {
    /** A bound intent; completion is completed when its handling ends. */
    public static final class Request {
        public final CompletableFuture<Void> completion = new CompletableFuture<>();
    }
}
