/*
 * Loads stored events together with their metadata rows, handles a JSON reply about an IAP change
 * for an InfoFragment, and removes a finished request key from a RequestTracker. One class
 * implements three callback interfaces, so the two values given to the constructor mean different
 * things in each method. Each method casts them to the types it expects. apply reads the database
 * through EventDatabase helpers, onResponse drives the fragment's UI and a local broadcast, and
 * then only edits the tracker's shared pending-request collection.
 */
package app.events;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.google.android.datatransport.Priority;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.teldato.livebets.InfoFragment;
import com.teldato.livebets.R;
import com.teldato.livebets.databinding.FragmentInfoBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Set;
import java.util.TimeZone;

import app.callbacks.UiUtils;
import app.callbacks.VisibilityRunnable;
import readers.CursorReader;
import requests.RequestTracker;
import transport.ContextInfo;
import transport.EventData;
import web.JsRunnable;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/** Shared callback; what the two captured values hold depends on which interface method is used. */
public final class EventMetadataLoader implements Continuation, EventDatabase.QueryCallback, Response.Listener {
    /**
     * Which types these hold depends on the method called: EventDatabase and ContextInfo for
     * apply, InfoFragment and a String for onResponse, RequestTracker and a String for then.
     * Any other pairing fails with a ClassCastException at the cast.
     */
    public final Object receiver;
    public final Object argument;

    public EventMetadataLoader(Object obj, Object obj2) {
        this.receiver = obj;
        this.argument = obj2;
    }

    /**
     * Collects up to queryLimits.getMaxEvents() events, starting with the target's own priority.
     * It then attaches each event's metadata rows and returns the same list.
     */
    @Override
    public final Object apply(Object obj) {
        EventDatabase eventDatabase = (EventDatabase) this.receiver;
        ContextInfo transportTarget = (ContextInfo) this.argument;
        SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
        QueryLimits queryLimits = eventDatabase.queryLimits;
        // The first load may fill the whole quota; if it does, the loop below adds nothing.
        ArrayList<EventRecord> events = eventDatabase.loadEvents(sQLiteDatabase, transportTarget, queryLimits.getMaxEvents());
        // Other priorities are tried in enum order, skipping the target's own, each limited to the
        // space left. Example: a limit of 200 and 150 first-pass events lets the next priority add
        // at most 50. The loop stops once nothing is left.
        for (Priority priority : Priority.values()) {
            if (priority != transportTarget.getPriority()) {
                int size = queryLimits.getMaxEvents() - events.size();
                if (size <= 0) {
                    break;
                }
                events.addAll(eventDatabase.loadEvents(sQLiteDatabase, transportTarget.withPriority(priority), size));
            }
        }
        // Filled by the CursorReader and then read as event id to a Set of MetadataEntry, as the
        // cast below shows.
        HashMap hashMap = new HashMap();
        // Ids are joined by commas with no trailing one. Ids 4, 7 and 9 give "event_id IN
        // (4,7,9)".
        StringBuilder sb = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            sb.append(events.get(i).getId());
            if (i < events.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        EventDatabase.withCursor(sQLiteDatabase.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null), new CursorReader(2, hashMap));
        ListIterator<EventRecord> listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            EventRecord next = listIterator.next();
            // Events with no metadata rows stay in the list unchanged.
            if (hashMap.containsKey(next.getId())) {
                EventData.Builder builder = next.getEvent().toBuilder();
                for (EventDatabase.MetadataEntry metadataEntry : (Set<EventDatabase.MetadataEntry>) hashMap.get(next.getId())) {
                    builder.addMetadata(metadataEntry.name, metadataEntry.value);
                }
                // Replaces the element through the iterator, so the list keeps its order and
                // length while the event gains its metadata.
                listIterator.set(new EventEntry(next.getId(), next.getTarget(), builder.build()));
            }
        }
        return events;
    }

    /**
     * A reply whose "error" field reads "0" counts as success. It hides the cancel link, shows a
     * message, and broadcasts an Unsubscribe intent carrying the captured string. Any other reply
     * shows its "error_msg" text.
     */
    @Override
    public final void onResponse(Object obj) {
        try {
            InfoFragment infoFragment = (InfoFragment) this.receiver;
            String str = (String) this.argument;
            JSONObject jSONObject = (JSONObject) obj;
            Intrinsics.checkNotNullParameter(infoFragment, "this$0");
            Intrinsics.checkNotNullParameter(str, "$oper");
            Log.d("IAP change response: ", jSONObject.toString());
            Activity activity = infoFragment.activityContext;
            // activityContext is checked again before each later use; if it is unset, the call
            // throws.
            if (activity == null) {
                Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                throw null;
            }
            // Posted to the UI thread before the reply is examined, so it runs on both the success
            // and the error paths.
            activity.runOnUiThread(new VisibilityRunnable(infoFragment, 1));
            if (jSONObject.has("error") && Intrinsics.areEqual(jSONObject.get("error").toString(), "0")) {
                FragmentInfoBinding fragmentInfoBinding = infoFragment.binding;
                Intrinsics.checkNotNull(fragmentInfoBinding);
                fragmentInfoBinding.webView.post(new JsRunnable(infoFragment, 6, "(function() { $('#aCancel').hide(); })();"));
                // Without a "msg" field, the shown text falls back to a string resource.
                String message = jSONObject.has("msg") ? jSONObject.getString("msg") : infoFragment.getString(R.string.unsubscribe1);
                String dateText = "";
                if (jSONObject.has("date")) {
                    String string = jSONObject.getString("date");
                    Intrinsics.checkNotNullExpressionValue(string, "response.getString(\"date\")");
                    TimeZone timeZone = TimeZone.getTimeZone("EST");
                    Intrinsics.checkNotNullExpressionValue(timeZone, "getTimeZone(\"EST\")");
                    // The date is read as "yyyy-MM-dd HH:mm:ss" in the "EST" zone and appended
                    // right after the message, with no separator.
                    dateText = UiUtils.convertDate(string, "yyyy-MM-dd HH:mm:ss", timeZone);
                }
                AppCompatActivity messageContext = infoFragment.activityContext;
                if (messageContext == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                    throw null;
                }
                UiUtils.showError(messageContext, message + dateText);
                Intent intent = new Intent("com.teldato.livebets.CUSTOM_EVENT");
                intent.putExtra("Unsubscribe", str);
                // UserMessage uses only the reply's own "msg". When that field is missing it is
                // empty, not the fallback text shown above.
                if (jSONObject.has("msg")) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(jSONObject.getString("msg"));
                    sb.append(dateText);
                    intent.putExtra("UserMessage", sb.toString());
                } else {
                    intent.putExtra("UserMessage", "");
                }
                AppCompatActivity broadcastContext = infoFragment.activityContext;
                if (broadcastContext != null) {
                    LocalBroadcastManager.getInstance(broadcastContext).sendBroadcast(intent);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                    throw null;
                }
            } else {
                // This path covers a missing "error" field as well as any value other than "0".
                AppCompatActivity errorContext = infoFragment.activityContext;
                if (errorContext == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                    throw null;
                }
                String errorMessage = jSONObject.getString("error_msg");
                Intrinsics.checkNotNullExpressionValue(errorMessage, "response.getString(\"error_msg\")");
                UiUtils.showError(errorContext, errorMessage);
            }
        } catch (Throwable thrown) {
            // Every failure, JSONException included, leaves unwrapped even though onResponse
            // declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the task unchanged, so the next step in the chain sees the original result.
     */
    @Override
    public final Object then(Task task) {
        RequestTracker tracker = (RequestTracker) this.receiver;
        String str = (String) this.argument;
        // Locks on the tracker object itself, so this removal cannot interleave with any other
        // block synchronized on the same tracker.
        synchronized (tracker) {
            tracker.pendingRequests.remove(str);
        }
        return task;
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
