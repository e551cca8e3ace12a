/*
 * Checks small library-level classes in isolation by giving them hand-made collaborators and
 * reading back what they return or call. The fake helper builds a java.lang.reflect.Proxy for any
 * interface: every call is appended, by method name and arguments, to the shared calls list and
 * answered by a lambda, so several tests assert the exact sequence of calls a callback made. The
 * tests cover version components and user-agent text, a generator sequence and event loop,
 * transport upload callbacks over a fake store, an in-memory SQLite event store, messaging and
 * task continuations, crash-reporting deferred components, and accessibility and content-input
 * helpers on real views.
 */
package com.teldato.livebets

import analytics.DeferredBreadcrumbs
import android.content.ClipDescription
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputContentInfo
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.callback.*
import app.callbacks.Quad
import app.events.*
import app.listeners.ContentInputConnection
import app.listeners.MultiCallback
import app.mainthread.HandlerDispatcher
import app.mainthread.MainThreadHandlers
import app.mainthread.createHandler
import app.scheduler.DispatchedTask
import app.scheduler.EventLoop
import app.version.*
import app.view.allViews
import breadcrumbs.BreadcrumbAnalyticsEventReceiver
import breadcrumbs.BreadcrumbSink
import com.google.android.datatransport.Priority.DEFAULT
import com.google.android.datatransport.Priority.HIGHEST
import com.google.android.datatransport.Priority.VERY_LOW
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped.Reason.INVALID_PAYLOD
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped.Reason.MAX_RETRIES_REACHED
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped.Reason.MESSAGE_TOO_OLD
import com.google.android.datatransport.runtime.time.Clock
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.connector.AnalyticsConnector
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRuntime
import crashlytics.handlers.BreadcrumbHandlerRegistrar
import crashreport.NativeComponent
import crashreport.NativeComponentProxy
import events.*
import messaging.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import requests.RequestTracker
import sequence.GeneratorSequence
import transport.ContextInfo
import ui.accessibility.AccessibilityClickableSpan
import ui.accessibility.TouchExplorationListener
import ui.listeners.FieldAndIcon
import java.io.IOException
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext

/** The library-level pieces give their own results when handed what they need. */
@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Proxy calls from every fake in a test, in order, as method name and arguments; a new
     * instance per test keeps the lists apart.
     */
    private val calls = mutableListOf<Pair<String, List<Any?>>>()

    /** An interface whose calls are recorded here and answered by name. */
    private inline fun <reified T> fake(crossinline answer: (String, List<Any?>) -> Any? = { _, _ -> null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a ->
            val args = a?.toList() ?: emptyList()
            // Recorded before answering, so a call is listed even if the answer throws; a null
            // answer for a primitive return type makes the proxy throw NullPointerException.
            calls.add(m.name to args)
            answer(m.name, args)
        } as T

    /**
     * A Provider that hands back the same value, null included, on every get.
     */
    private fun given(value: Any?) = Provider { value }

    @Test
    fun libraryVersionsGiveTheUserAgent() {
        // The executor runs work on the calling thread; the Context component lets the version
        // provider read the package name.
        val runtime = ComponentRuntime.builder { it.run() }.addComponent(Component.of(context, Context::class.java))
            .addComponent(LibraryVersionComponents.ofVersion("fire-core", "21.0"))
            .addComponent(LibraryVersionComponents.ofVersionProvider("fire-app", LibraryVersionComponents.VersionProvider<Context> { it.packageName }))
            .build()
        val versions = runtime.setOf(LibraryVersionInfo::class.java)
        assertEquals(setOf(LibraryVersion("fire-core", "21.0"), LibraryVersion("fire-app", "com.teldato.livebets")), versions)

        val registrar = LibraryVersionRegistrar()
        // linkedSetOf keeps insertion order, so the agent text is name/version pairs joined by
        // spaces in that order.
        val publisher = UserAgentPublisher(linkedSetOf<LibraryVersionInfo>(LibraryVersion("a", "1"), LibraryVersion("b", "2")), registrar)
        assertEquals("a/1 b/2", publisher.userAgent)
        // The publisher reads the registrar whenever userAgent is asked, so a version added
        // afterwards appears on the next read.
        registrar.libraryVersions.add(LibraryVersion("c", "3"))
        assertEquals("a/1 b/2 c/3", publisher.userAgent)
    }

    @Test
    fun sequencesEventLoopAndValues() {
        // Starts from the seed and applies next until it gives null: 1, 2, 4, 8, and at 8 next
        // returns null, ending the sequence.
        assertEquals(listOf(1, 2, 4, 8), GeneratorSequence({ 1 }) { if (it < 8) it * 2 else null }.toList())
        assertEquals(emptyList<Int>(), GeneratorSequence<Int>({ null }) { it }.toList())
        val once = GeneratorSequence({ "a" }) { null }.iterator()
        assertEquals("a", once.next())
        assertFalse(once.hasNext())
        // Past the last element next throws NoSuchElementException instead of returning null.
        assertThrows(NoSuchElementException::class.java) { once.next() }

        val ran = mutableListOf<Int>()
        var shutdowns = 0
        // dispatch does nothing, so queued tasks run only through processNextTask; shutdown just
        // counts its calls.
        val loop = object : EventLoop() {
            override fun shutdown() { shutdowns++ }
            override fun dispatch(context: CoroutineContext, block: Runnable) = Unit
        }
        assertFalse(loop.processNextTask())
        for (i in 1..2) loop.enqueue(object : DispatchedTask<Unit> { override fun run() { ran.add(i) } })
        // Each call runs one queued task, first in first out, and returns true while there was
        // one.
        assertTrue(loop.processNextTask() && loop.processNextTask())
        assertFalse(loop.processNextTask())
        assertEquals(listOf(1, 2), ran)
        // Trace: the shared pair leaves zero uses without a shutdown; two unshared increments, a
        // shared pair and one unshared decrement leave one use; only the final unshared decrement,
        // reaching zero, shuts the loop down, once.
        loop.incrementUseCount(true)
        loop.decrementUseCount(true)
        loop.incrementUseCount(false)
        loop.incrementUseCount(false)
        loop.incrementUseCount(true)
        loop.decrementUseCount(true)
        loop.decrementUseCount(false)
        assertEquals(0, shutdowns) // an unshared loop, then one still in use, is not shut down
        loop.decrementUseCount(false)
        assertEquals(1, shutdowns)

        val root = FrameLayout(context)
        val inner = FrameLayout(context).also { root.addView(it) }
        val leaf = TextView(context).also { inner.addView(it) }
        // allViews yields each parent before its children, starting with the root itself.
        assertEquals(listOf(root, inner, leaf), sequence { allViews(root) }.toList())
        assertSame(Looper.getMainLooper(), createHandler(Looper.getMainLooper()).looper)
        assertSame(Looper.getMainLooper(), (MainThreadHandlers.main as HandlerDispatcher).handler.looper)

        // Each call builds fresh lists, so the equal results below show structural equality and
        // hashing over all four parts.
        fun quad(third: Int) = Quad<Any, Any, Any, Any>("d", arrayListOf(1), arrayListOf(third), null)
        assertEquals(quad(2), quad(2))
        assertEquals(quad(2).hashCode(), quad(2).hashCode())
        assertNotEquals(quad(2), quad(3))
        assertEquals("(d, [1], [2], null)", quad(2).toString())
    }

    @Test
    fun transportCallbacksActOnTheStoreAndSchedulerHandedIn() {
        // The same backend at HIGHEST is a second, distinct context for getContexts to return.
        val ctx = ContextInfo("cct", DEFAULT)
        val other = ctx.withPriority(HIGHEST)
        val batch = listOf("e1", "e2")
        // Answers for the store methods whose results the callbacks return or act on; every other
        // method gets null.
        val store = fake<EventStore> { name, _ ->
            when (name) { "hasPending" -> true; "cleanUp" -> 4; "loadBatch" -> batch; "getContexts" -> listOf(ctx, other); else -> null }
        }
        val scheduler = fake<TaskScheduler>()
        val metrics = fake<MetricsStore> { name, _ -> if (name == "loadMetrics") "metrics" else null }
        // The first clock reads 1000 and the delays below are added to it: 500 gives 1500 and 300
        // gives 1300.
        val uploader = Uploader(null, null, store, scheduler, null, null, Clock { 1000L }, Clock { 0L }, metrics)

        // Each callback does one step against the store, scheduler or metrics it reaches through
        // the uploader or bundle; the list below is their calls in order.
        DelayedTask(uploader, ctx, 500).execute()
        DelayedRequest(uploader, batch, ctx, 300).execute()
        RetryAttempt(uploader, ctx, 2).execute()
        ListenerAdapter(0, ServiceBundle(null, store, scheduler, null)).execute()
        CallbackDispatcher(0, uploader).execute()
        SharedCallbacks(uploader, batch).execute()
        ResponseHandler(uploader, 1, mapOf("log" to 3)).execute()
        assertEquals(true, ResponseHandler(uploader, 0, ctx).execute())
        assertEquals(4, FragmentCallback(0, store).execute())
        assertSame(batch, RegisterStageCallback(uploader, ctx).execute())
        assertEquals("metrics", MultiCallback(0, metrics).execute())
        // In order: the delayed request records the batch as failed before setting its time; the
        // retry at attempt 2 schedules attempt 3; the bundle callback reads every context and
        // schedules each with 1; the drop count 3 from the map arrives as 3L with its log source;
        // cleanUp's 4, the batch and the metrics come back unchanged.
        assertEquals(listOf("setNextCallTime" to listOf(1500L, ctx), "recordFailure" to listOf(batch),
            "setNextCallTime" to listOf(1300L, ctx), "schedule" to listOf(ctx, 3), "getContexts" to emptyList(),
            "schedule" to listOf(ctx, 1), "schedule" to listOf(other, 1), "reset" to emptyList(), "recordSuccess" to listOf(batch),
            "recordDropped" to listOf(3L, INVALID_PAYLOD, "log"), "hasPending" to listOf(ctx),
            "cleanUp" to emptyList(), "loadBatch" to listOf(ctx), "loadMetrics" to emptyList()), calls)

        // given(null) fills the slots these checks never touch.
        val built = ServiceFactory(given(context), given(null), given(store), given(scheduler), given(null), given(null), given(metrics)).get() as Uploader
        assertSame(store, built.eventStore)
        assertTrue(built.clock.time > 1_500_000_000_000L) // the wall clock, not the uptime one
    }

    @Test
    fun metadataLoaderReadsTheEventStoreTables() {
        val db = SQLiteDatabase.create(null)
        // A stripped-down schema with just the columns the loader and the checks use.
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT, priority INTEGER)")
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER)")
        db.execSQL("CREATE TABLE event_metadata (event_id INTEGER, name TEXT, value TEXT)")
        // Context 1 is the DEFAULT target; 2 and 3 share its backend at other priorities, 2 being
        // HIGHEST as the last check on events shows.
        db.execSQL("INSERT INTO transport_contexts VALUES (1, 'cct', 0), (2, 'cct', 2), (3, 'cct', 1)")
        // Ids 1 to 103; the comparison adds 1 only above 98, so 1 to 98 belong to context 1 and 99
        // to 103 to context 2, leaving context 3 empty.
        db.execSQL("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 103) INSERT INTO events SELECT i, 1 + (i > 98) FROM n")
        db.execSQL("INSERT INTO event_metadata VALUES (5, 'lang', 'en'), (5, 'os', '35'), (99, 'lang', 'es')")
        val store = EventStoreProvider({ DatabaseHelper { db } }, { "pkg" }).get() as EventDatabase
        val target = ContextInfo("cct", DEFAULT)

        @Suppress("UNCHECKED_CAST")
        val events = EventMetadataLoader(store, target).apply(db) as List<EventRecord>
        // Its own priority first, then the others fill up to the 100-event batch.
        assertEquals((1L..98L) + listOf(99L, 100L), events.map { it.id })
        // Index 4 is event 5 and index 98 is event 99, each with its own metadata rows gathered
        // into a map.
        assertEquals(mapOf("lang" to "en", "os" to "35"), events[4].event.metadata)
        assertEquals(mapOf("lang" to "es"), events[98].event.metadata)
        assertEquals(emptyMap<String, String>(), events[0].event.metadata)
        // Event 100, in the last slot, keeps its own context's HIGHEST priority; 101 to 103 are
        // left out.
        assertEquals(HIGHEST, events[99].target.priority)

        // True only where events wait for that backend and priority: the target has 98, the
        // VERY_LOW context none, and no context has backend other.
        assertEquals(true, SharedCallbacks(store, target).apply(db))
        assertEquals(false, SharedCallbacks(store, target.withPriority(VERY_LOW)).apply(db))
        assertEquals(false, SharedCallbacks(store, ContextInfo("other", DEFAULT)).apply(db))

        // The two updaters file cursor rows of count and log source under different reasons: 2 and
        // 3 add up to 5 under MAX_RETRIES_REACHED, and the single 1 lands under MESSAGE_TOO_OLD.
        EventDatabase.withCursor(db.rawQuery("SELECT 2, 'clx' UNION ALL SELECT 3, 'clx'", null), MessageStatusUpdater(store, 1))
        EventDatabase.withCursor(db.rawQuery("SELECT 1, 'clx'", null), MessageStatusUpdater(store, 0))
        assertEquals(mapOf(MESSAGE_TOO_OLD to 1L, MAX_RETRIES_REACHED to 5L), store.droppedEvents["clx"])
        db.close()
    }

    @Test
    fun messagingAndTaskCallbacks() {
        val rpc = object : MessagingRpc {}
        fun reply(bundle: Bundle?) = CallbackDispatcher(0, rpc).then(Tasks.forResult(bundle))
        assertEquals("tok", reply(bundleOf("registration_id" to "tok")))
        assertEquals("gone", reply(bundleOf("unregistered" to "gone")))
        // Errors become IOException messages: RST is renamed INSTANCE_ID_RESET, other codes pass
        // through, and a bundle with no known key, or none at all, gives SERVICE_NOT_AVAILABLE.
        for ((bundle, message) in listOf(bundleOf("error" to "RST") to "INSTANCE_ID_RESET", bundleOf("error" to "TOO_MANY") to "TOO_MANY",
                Bundle() to "SERVICE_NOT_AVAILABLE", null to "SERVICE_NOT_AVAILABLE")) {
            assertEquals(message, assertThrows(IOException::class.java) { reply(bundle) }.message)
        }

        // A race: the first of two tasks decides the result; a failure passes its exception on.
        val winner = TaskCompletionSource<String>()
        @Suppress("UNCHECKED_CAST") val race = CallbackDispatcher(2, winner) as Continuation<String, Any>
        // Each continuation fires as its source completes; the second result is dropped without
        // throwing, so the first one set decides.
        for (result in listOf("first", "second")) TaskCompletionSource<String>().apply { task.continueWith({ it.run() }, race) }.setResult(result)
        assertEquals("first", winner.task.result)
        val failed = TaskCompletionSource<String>()
        MultiCallback(0, failed).then(Tasks.forException<String>(IllegalStateException("x")))
        assertEquals("x", failed.task.exception!!.message)

        val tracker = RequestTracker()
        val pending = Tasks.forResult("t")
        tracker.pendingRequests["sender"] = pending
        // Returns the same task and removes the sender's pending entry.
        assertSame(pending, EventMetadataLoader(tracker, "sender").then(pending))
        assertTrue(tracker.pendingRequests.isEmpty())
        val latch = CountDownLatch(1)
        // Completion counts the latch down, and completes the request's future the same way below.
        FragmentCallback(0, latch).then(pending)
        assertEquals(0, latch.count)
        val request = IntentBinder.Request()
        FragmentCallback(0, request).onComplete(pending)
        assertTrue(request.completion.isDone)
        val service = fake<IntentTaskService>()
        val intent = Intent("x")
        ResponseHandler(service, 0, intent).onComplete(pending)
        // calls holds only this test's single finishTask, with the very intent passed in.
        assertEquals(listOf("finishTask" to listOf(intent)), calls)
        val timers = Executors.newSingleThreadScheduledExecutor()
        val timeout = timers.schedule({}, 1, TimeUnit.HOURS)
        // Completion cancels the pending timeout; shutdownNow then stops the executor's thread.
        ListenerAdapter(3, timeout).onComplete(pending)
        assertTrue(timeout.isCancelled)
        timers.shutdownNow()
    }

    @Test
    fun crashReporterDeferredComponents() {
        val proxy = NativeComponentProxy()
        val native = object : NativeComponent {}
        CallbackDispatcher(0, proxy).handle { native }
        assertSame(native, proxy.component.get())

        val order = mutableListOf<String>()
        // Both listeners get the event, in constructor order.
        RegisterStageCallback(EventSource.Listener { order.add("first") }, EventSource.Listener { order.add("second") }).onEvent(object : Event {})
        assertEquals(listOf("first", "second"), order)

        val early = object : BreadcrumbSink {}
        val late = object : BreadcrumbSink {}
        val deferred = DeferredBreadcrumbs(BreadcrumbHandlerRegistrar())
        // Registered before analytics exists, the early sink waits in pendingHandlers.
        ListenerAdapter(0, deferred).register(early)
        val handle = fake<AnalyticsConnector.AnalyticsConnectorHandle>()
        // Only the call whose first argument is crash gets a handle back; the clx call gets null.
        val connector = fake<AnalyticsConnector> { _, args -> if (args.firstOrNull() == "crash") handle else null }
        MultiCallback(0, deferred).handle { connector }
        // Once the connector arrives it is called twice, for clx and then crash, and the receiver
        // is wired to the early sink.
        assertEquals(listOf("clx", "crash"), calls.map { it.second[0] })
        val receiver = deferred.source as BreadcrumbAnalyticsEventReceiver
        assertSame(early, receiver.sink)
        assertNotNull(deferred.eventLogger)
        // A sink registered after the connector replaces the receiver's sink at once and is not
        // queued, so pendingHandlers still lists only the early one.
        ListenerAdapter(0, deferred).register(late)
        assertSame(late, receiver.sink)
        assertEquals(listOf(early), deferred.pendingHandlers)
    }

    @Test
    fun accessibilityAndInputHelpersOnRealViews() {
        val field = TextView(context)
        val icon = View(context)
        val node = AccessibilityNodeInfo.obtain(field)
        // Performs action 42 on the node, with span id 7 in the action arguments.
        AccessibilityClickableSpan(7, AccessibilityNodeInfoCompat.wrap(node), 42).onClick(field)
        val performed = shadowOf(node).performedActionsWithArgs.single()
        assertEquals(42, performed.first)
        assertEquals(7, performed.second.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID"))

        val manager = context.getSystemService(AccessibilityManager::class.java)
        // Sets touch exploration, runs the listener on the main looper and returns the icon's
        // accessibility importance.
        fun exploring(on: Boolean): Int {
            shadowOf(manager).setTouchExplorationEnabled(on)
            shadowOf(Looper.getMainLooper()).idle()
            return icon.importantForAccessibility
        }
        val owner = MultiCallback(0, FieldAndIcon(field, icon))
        manager.addTouchExplorationStateChangeListener(TouchExplorationListener(owner))
        // For a non-editable field the icon is hidden from accessibility while touch exploration
        // is on and shown again when it is off.
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, exploring(true))
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, exploring(false))
        field.inputType = InputType.TYPE_CLASS_TEXT // an editable field keeps its icon as it is
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, exploring(true))
        // An equal wrapper of the same owner removes it.
        assertTrue(manager.removeTouchExplorationStateChangeListener(TouchExplorationListener(owner)))

        val target = View(context)
        val received = mutableListOf<ContentInfoCompat>()
        var takes = true
        // Returning null consumes the content; returning the payload hands it back unhandled.
        ViewCompat.setOnReceiveContentListener(target, arrayOf("image/*")) { _, payload ->
            received.add(payload); if (takes) null else payload
        }
        val connection = ContentInputConnection(BaseInputConnection(target, true), MultiCallback(0, target))
        val uri = Uri.parse("content://pics/1")
        val link = Uri.parse("https://pics.example/1")
        val info = InputContentInfo(uri, ClipDescription("pic", arrayOf("image/png")), link)
        // The committed content reaches the listener as a clip from the input method, keeping the
        // link URI and the original InputContentInfo in extras.
        assertTrue(connection.commitContent(info, 1, null))
        val got = received.single()
        assertEquals(uri, got.clip.getItemAt(0).uri)
        assertEquals(ContentInfoCompat.SOURCE_INPUT_METHOD, got.source)
        assertEquals(link, got.linkUri)
        assertSame(info, got.extras!!.getParcelable<InputContentInfo>("androidx.core.view.extra.INPUT_CONTENT_INFO"))
        takes = false
        // When the listener gives the payload back, commitContent reports false, though the
        // listener was still called.
        assertFalse(connection.commitContent(info, 0, null))
        assertEquals(2, received.size)
    }
}
