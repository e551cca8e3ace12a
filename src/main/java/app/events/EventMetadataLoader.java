package app.events;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.teldato.livebets.InfoFragment;
import com.teldato.livebets.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Set;
import java.util.TimeZone;

import app.callbacks.UiUtils;
import app.callbacks.VisibilityRunnable;
import databinding.FragmentInfoBinding;
import delivery.DeliveryPriority;
import network.ResponseCallbacks;
import readers.CursorReader;
import requests.RequestTracker;
import tasks.AsyncResult;
import tasks.TaskContinuation;
import transport.EventData;
import transport.TransportTarget;
import web.JsRunnable;

import org.json.JSONObject;

/** Shared callback; what the two captured values hold depends on which interface method is used. */
public final class EventMetadataLoader implements TaskContinuation, EventDatabase.QueryCallback, ResponseCallbacks.ItemCallback {
    /**
     * Which types these hold depends on the method called: EventDatabase and TransportTarget for
     * apply, InfoFragment and a String for onResult, RequestTracker and a String for afterTask.
     * Any other pairing fails with a ClassCastException at the cast.
     */
    public final Object receiver;
    public final Object argument;

    public EventMetadataLoader(Object obj, Object obj2) {
        this.receiver = obj;
        this.argument = obj2;
    }

    @Override
    public final Object apply(Object obj) {
        // Events for the target's own priority are loaded first. Any space left up to getMaxEvents
        // is then filled from the other priorities, in enum order.
        EventDatabase eventDatabase = (EventDatabase) this.receiver;
        TransportTarget transportTarget = (TransportTarget) this.argument;
        SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
        QueryLimits queryLimits = eventDatabase.queryLimits;
        ArrayList<EventRecord> events = eventDatabase.loadEvents(sQLiteDatabase, transportTarget, queryLimits.getMaxEvents());
        for (DeliveryPriority priority : DeliveryPriority.values()) {
            if (priority != transportTarget.getPriority()) {
                // With a limit of 100 and 70 loaded, the next priority is asked for 30. The loop
                // stops once nothing is left.
                int size = queryLimits.getMaxEvents() - events.size();
                if (size <= 0) {
                    break;
                }
                events.addAll(eventDatabase.loadEvents(sQLiteDatabase, transportTarget.withPriority(priority), size));
            }
        }
        HashMap hashMap = new HashMap();
        // Builds a clause such as "event_id IN (3,7,9)". With no events it becomes "event_id IN
        // ()".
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
            // The map is read as event id to a set of MetadataEntry. Events with no entry are left
            // unchanged.
            if (hashMap.containsKey(next.getId())) {
                EventData.Builder builder = next.getEvent().toBuilder();
                for (EventDatabase.MetadataEntry metadataEntry : (Set<EventDatabase.MetadataEntry>) hashMap.get(next.getId())) {
                    builder.addMetadata(metadataEntry.name, metadataEntry.value);
                }
                // set replaces the event in place, so the list keeps its order and size.
                listIterator.set(new EventEntry(next.getId(), next.getTarget(), builder.build()));
            }
        }
        return events;
    }

    @Override 
    public final void onResult(Object obj) {
        // Any throwable, including a checked JSONException, is rethrown unchecked through
        // sneakyThrow.
        try {
            InfoFragment infoFragment = (InfoFragment) this.receiver;
            String str = (String) this.argument;
            JSONObject jSONObject = (JSONObject) obj;
            int i = InfoFragment.DEFAULT_FLAGS;
            w7.h_2.e(infoFragment, "this$0");
            w7.h_2.e(str, "$oper");
            Log.d("IAP change response: ", jSONObject.toString());
            Activity activity = infoFragment.activityContext;
            if (activity == null) {
                w7.h_2.h("activityContext");
                throw null;
            }
            // Runs on the UI thread before the response is inspected, so it happens on both
            // success and error.
            activity.runOnUiThread(new VisibilityRunnable(infoFragment, 1));
            // Success only when "error" exists and its string form is "0". Every other response
            // takes the error path, which needs "error_msg" or getString throws.
            if (jSONObject.has("error") && w7.h_2.a(jSONObject.get("error").toString(), "0")) {
                FragmentInfoBinding fragmentInfoBinding = infoFragment.binding;
                w7.h_2.b(fragmentInfoBinding);
                fragmentInfoBinding.webView.post(new JsRunnable(infoFragment, 6, "(function() { $('#aCancel').hide(); })();"));
                String message = jSONObject.has("msg") ? jSONObject.getString("msg") : infoFragment.getString(R.string.unsubscribe1);
                String dateText = "";
                if (jSONObject.has("date")) {
                    UiUtils uiUtils = UiUtils.instance;
                    String string = jSONObject.getString("date");
                    w7.h_2.d(string, "response.getString(\"date\")");
                    TimeZone timeZone = TimeZone.getTimeZone("EST");
                    w7.h_2.d(timeZone, "getTimeZone(\"EST\")");
                    // The date is read as "yyyy-MM-dd HH:mm:ss" in the "EST" zone. It is appended
                    // to the message with no separator and stays empty when "date" is absent.
                    dateText = UiUtils.formatDate(string, "yyyy-MM-dd HH:mm:ss", timeZone, 24);
                }
                UiUtils uiUtils2 = UiUtils.instance;
                AppCompatActivity messageContext = infoFragment.activityContext;
                if (messageContext == null) {
                    w7.h_2.h("activityContext");
                    throw null;
                }
                UiUtils.showMessage(messageContext, message + dateText);
                Intent intent = new Intent("com.teldato.livebets.CUSTOM_EVENT");
                intent.putExtra("Unsubscribe", str);
                // When "msg" is absent, the broadcast carries an empty UserMessage, while the
                // on-screen text uses the fallback resource string.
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
                    z0.a_2.a(broadcastContext).c(intent);
                } else {
                    w7.h_2.h("activityContext");
                    throw null;
                }
            } else {
                UiUtils uiUtils3 = UiUtils.instance;
                AppCompatActivity errorContext = infoFragment.activityContext;
                if (errorContext == null) {
                    w7.h_2.h("activityContext");
                    throw null;
                }
                String string2 = jSONObject.getString("error_msg");
                w7.h_2.d(string2, "response.getString(\"error_msg\")");
                UiUtils.showMessage(errorContext, string2);
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only lets this statement end the block.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object afterTask(AsyncResult task) {
        RequestTracker tracker = (RequestTracker) this.receiver;
        String str = (String) this.argument;
        // Removal happens under the tracker's lock. The same task is returned so the chain
        // continues with it.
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
