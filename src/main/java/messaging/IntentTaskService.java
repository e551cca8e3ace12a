/*
 * Lets the code handling an intent tell the service that the task for that intent is done.
 */
package messaging;

import android.content.Intent;

/** A service that handles intents as tasks. */
public interface IntentTaskService {
    void finishTask(Intent intent);
}
