/*
 * Robolectric tests of the measurement task classes, all wired to one zzgd, a zzlh built on it and
 * a zzgv over that. They cover the worker thread that runs queued tasks, the hourly engagement
 * timer, the three kinds of DispatchTask and consent storage. They also cover DatabaseCallable's
 * two queries, the refusal of a second initialization, and a forwarder whose zzil methods are each
 * checked by reflection against a proxy delegate.
 */
package app.measurement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.measurement.bridge.MeasurementForwarder;
import app.measurement.tasks.DatabaseCallable;
import app.measurement.tasks.DispatchTask;
import app.measurement.tasks.EngagementTracker;
import app.measurement.tasks.QueuedTask;
import app.measurement.tasks.ServiceTask;
import app.measurement.tasks.TaskWorkerThread;

import com.google.android.gms.measurement.internal.zzgd;
import com.google.android.gms.measurement.internal.zzgv;
import com.google.android.gms.measurement.internal.zzik;
import com.google.android.gms.measurement.internal.zzil;
import com.google.android.gms.measurement.internal.zzir;
import com.google.android.gms.measurement.internal.zzlh;
import com.google.android.gms.measurement.internal.zzq;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {
    private final zzgd apm = new zzgd();
    private final zzlh service = new zzlh(apm);
    private final zzgv binder = new zzgv(service);

    @Test
    public void workerRunsQueuedTasksAndExitsWhenIdle() throws Exception {
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        QueuedTask task = new QueuedTask(() -> ranOn.set(Thread.currentThread()), false);
        // The task records the thread that ran it; the cast below proves this was a
        // TaskWorkerThread, which the test then stops.
        apm.j.post(task);
        task.get(5, TimeUnit.SECONDS);
        TaskWorkerThread worker = (TaskWorkerThread) ranOn.get();

        // Interrupting the worker ends it within the five-second join, and a log line carrying the
        // exception's text is expected.
        worker.interrupt();
        worker.join(5000);
        assertFalse(worker.isAlive());
        assertNull(apm.j.c);
        assertEquals(2, apm.j.j.availablePermits());
        assertTrue(apm.i.lines.contains("Measurement Worker was interrupted: java.lang.InterruptedException"));
    }

    @Test
    public void engagementIsLoggedAfterTheMinimumAndRescheduledHourly() throws Exception {
        EngagementTracker tracker = apm.m().tracker;
        long start = tracker.sessionStart;
        // 999 ms after the session start is below the minimum, so the call returns false and no
        // event is logged.
        assertFalse(tracker.recordEngagement(false, false, start + 999));
        assertTrue(apm.p.events.isEmpty());

        // At 1500 ms an _e event is logged whose _et parameter is the full 1500 ms elapsed.
        assertTrue(tracker.recordEngagement(false, false, start + 1500));
        zzik.Event event = apm.p.events.get(0);
        assertEquals("_e", event.name);
        assertEquals(1500, event.params.getLong("_et"));

        // Advancing the main looper an hour fires the rescheduled run, which finishes off the test
        // thread, so the loop polls up to about five seconds for the second event.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        for (int n = 0; n < 500 && apm.p.events.size() < 2; n++) {
            Thread.sleep(10);
        }
        assertEquals(2, apm.p.events.size());
        // The second event covers only the time since the last one: 3600000 ms for the hour, minus
        // the 1500 ms already reported.
        assertEquals(3600000L - 1500, apm.p.events.get(1).params.getLong("_et"));
        // Interrupts the thread held in apm.j.c so it doesn't outlive the test.
        apm.j.c.interrupt();
    }

    @Test
    public void dispatchTaskKindsReachTheStores() {
        // Kind 0 sets the service's current screen and key; passing a null screen name then clears
        // the screen.
        new DispatchTask(binder, "Home", "key", "HomeActivity", 5L, 0).run();
        assertEquals("key", service.D);
        assertEquals("Home", service.C.screenName);
        new DispatchTask(binder, null, "key", null, 0L, 0).run();
        assertNull(service.C);

        // Kind 1 stores the user property level with the value 7.
        new DispatchTask(apm.p, "app", "level", 7, 5L, 1).run();
        assertEquals(7, apm.p.userProperties.get("level"));

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Old");
        bundle.putString("extra", "x");
        zzir current = new zzir(2L, "ShopActivity", "Shop");
        // Kind 2 makes the given zzir current and logs screen_view; the new name Shop replaces the
        // bundle's Old, while other entries such as extra are kept.
        new DispatchTask(apm.o, bundle, current, null, 9L, 2).run();
        assertSame(current, apm.o.current);
        zzik.Event view = apm.p.events.get(0);
        assertEquals("screen_view", view.name);
        assertEquals("Shop", view.params.getString("screen_name"));
        assertEquals("x", view.params.getString("extra"));
    }

    @Test
    public void consentTaskStoresConsentAndResendsTheAppOnlyOnChange() {
        zzq info = new zzq("com.example", "10");
        // The task stores consent 10 for the package, keeps the app info and logs the change.
        new ServiceTask(binder, info, 2).run();
        assertEquals("10", service.M("com.example").toString());
        assertSame(info, service.apps.get("com.example"));
        assertTrue(apm.i.lines.contains("Setting consent, package, consent: com.example, 10"));

        service.apps.clear();
        // The same consent again changes nothing, so the app isn't stored again.
        new ServiceTask(binder, info, 2).run();
        assertTrue(service.apps.isEmpty());
    }

    @Test
    public void databaseCallableRunsBothQueries() throws Exception {
        String[] row = {"app", "auto", "level", "7"};
        String[] entry = {"app", "auto", "goal", "3"};
        service.c.rows.add(row);
        service.c.entries.add(entry);

        // Kind 0 reads rows and kind 2 reads entries, each matching all three strings, so asking
        // kind 2 for level finds nothing.
        assertEquals(Collections.singletonList(row), new DatabaseCallable(binder, "app", "auto", "level", 0).call());
        assertEquals(Collections.singletonList(entry), new DatabaseCallable(binder, "app", "auto", "goal", 2).call());
        assertEquals(Collections.emptyList(), new DatabaseCallable(binder, "app", "auto", "level", 2).call());
    }

    @Test
    public void initializeOnceComponentsRefuseASecondInitialization() {
        // Components already initialized during setup throw IllegalStateException when initialized
        // again.
        assertThrows(IllegalStateException.class, apm.o::initialize);
        service.b();
        assertThrows(IllegalStateException.class, service.c::initializeService);
        assertEquals(apm.E, apm.initializedCount);
        assertEquals(service.q, service.r);
    }

    @Test
    public void forwarderHandsEveryCallToItsDelegate() throws Exception {
        List<Object> calls = new ArrayList<>();
        // A dynamic proxy records each method and its argument array, then answers with
        // result(method).
        zzil delegate = (zzil) Proxy.newProxyInstance(zzil.class.getClassLoader(), new Class<?>[] {zzil.class},
                (proxy, method, args) -> {
                    calls.add(method);
                    calls.add(args);
                    return result(method);
                });
        MeasurementForwarder forwarder = new MeasurementForwarder(delegate);
        for (Method method : zzil.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int n = 0; n < types.length; n++) {
                // Arguments are true for booleans, an empty Bundle for Bundles, and otherwise the
                // letter s followed by the index, so every zzil parameter must be boolean, Bundle
                // or able to accept a String.
                args[n] = types[n] == boolean.class ? true : types[n] == Bundle.class ? new Bundle() : "s" + n;
            }
            calls.clear();
            assertEquals(result(method), method.invoke(forwarder, args));
            assertEquals(method, calls.get(0));
            // A proxy receives null, not an empty array, for a method with no arguments, so that
            // case expects null.
            assertArrayEquals(types.length == 0 ? null : args, (Object[]) calls.get(1));
        }
    }

    /**
     * Picks a return value by type: 3 for int, 4L for long, the method name for String, a one-item
     * list or map built from the name, and null for void or anything else.
     */
    private static Object result(Method method) {
        Class<?> type = method.getReturnType();
        return type == int.class ? 3 : type == long.class ? 4L : type == String.class ? method.getName()
                : type == List.class ? Arrays.asList(method.getName()) : type == java.util.Map.class
                ? Collections.singletonMap(method.getName(), 1) : null;
    }
}
