/*
 * Exercises location helper classes under Robolectric. Several of them read the static flags
 * ServiceState.running, LocationState.status and DebugSettings.enabled. The tests set these flags
 * directly and tearDown resets them. Callbacks append to calls, so a test can check which ones ran
 * and in what order.
 */
package com.baidu.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Message;
import android.os.Parcel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty in each.
     */
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        ServiceState.running = false;
        LocationState.status = LocationState.Status.DISABLED;
        DebugSettings.enabled = false;
    }

    @Test
    public void boundedListDropsOldest() {
        BoundedList list = new BoundedList(3);
        for (String s : new String[] {"a", "b", "c", "d"}) {
            list.add(s);
        }
        // Capacity 3 with four adds drops "a", the oldest; comparing with a List also checks
        // element order.
        assertEquals(Arrays.asList("b", "c", "d"), list);
    }

    @Test
    public void timeSyncEstimatesOffset() throws Exception {
        TimeSync sync = TimeSync.getInstance();
        // An unparsable time yields -1.
        assertEquals(-1, sync.parseTime("bad"));
        sync.markStart();
        long hourAhead = System.currentTimeMillis() + 3600000;
        sync.syncWithServerTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(hourAhead));
        // Seconds only in the server time, so up to a second less than an hour.
        assertTrue(sync.offsetMillis > 3598000 && sync.offsetMillis <= 3600000);
        // While paused, a far-past server time must not pull the earlier offset below about an
        // hour.
        sync.paused = true;
        sync.syncWithServerTime("2000-01-01 00:00:00");
        assertTrue(sync.offsetMillis > 3598000);
    }

    @Test
    public void alarmSchedulerKeepsOneAlarmPerIntent() {
        Context context = RuntimeEnvironment.getApplication();
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("x"), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmScheduler.scheduleAlarm(context, pi, 1000);
        long before = System.currentTimeMillis();
        // Scheduling the same PendingIntent again must leave a single alarm, due 60 s after a
        // moment between the two times read around this call.
        AlarmScheduler.scheduleAlarm(context, pi, 60000);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        long at = shadowOf(am).getNextScheduledAlarm().triggerAtTime;
        assertTrue(at >= before + 60000 && at <= System.currentTimeMillis() + 60000);
        AlarmScheduler.cancelAlarm(context, pi);
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void reporterHandlerActsWhileRunning() {
        // The handler is driven directly through handleMessage with Message.obtain, so no looper
        // is involved.
        LocationReporter reporter = new LocationReporter();
        Location fix = new Location("gps");
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        reporter.listener = calls::add;
        // With running false, a location and a message must leave no stored location and no calls.
        reporter.handler.handleMessage(Message.obtain(null, 1, fix));
        reporter.handler.handleMessage(Message.obtain(null, 2, "stopped"));
        assertNull(reporter.lastLocation);
        assertTrue(calls.isEmpty());

        ServiceState.running = true;
        reporter.listener = null;
        // A message while no listener is set must not throw.
        reporter.handler.handleMessage(Message.obtain(null, 2, "no listener"));
        reporter.listener = calls::add;
        reporter.handler.handleMessage(Message.obtain(null, 1, fix));
        assertSame(fix, reporter.lastLocation);
        reporter.handler.handleMessage(Message.obtain(null, 2, "hello"));
        // Of what 3, 4 and 5, exactly two must report the fix, as query text ending og=1 and then
        // og=2.
        reporter.handler.handleMessage(Message.obtain(null, 3, fix));
        reporter.handler.handleMessage(Message.obtain(null, 4, fix));
        reporter.handler.handleMessage(Message.obtain(null, 5, fix));
        assertEquals(Arrays.asList("hello", "&lat=30.5&lon=114.25&og=1", "&lat=30.5&lon=114.25&og=2"), calls);
    }

    @Test
    public void workerSwallowsDispatcherPropagatesTaskNeedsEnabled() {
        LocationWorker worker = new LocationWorker(() -> {
            calls.add("work");
            throw new IllegalStateException();
        });
        RequestDispatcher dispatcher = new RequestDispatcher(() -> calls.add("dispatch"));
        ScheduledTask task = new ScheduledTask(() -> calls.add("task"));
        // With running false, none of the three may add to calls.
        worker.handler.handleMessage(Message.obtain(null, 1));
        dispatcher.handler.handleMessage(Message.obtain(null, 1));
        task.runnable.run();
        assertTrue(calls.isEmpty());

        ServiceState.running = true;
        worker.handler.handleMessage(Message.obtain(null, 1));
        // Only one "work" is expected from these two messages, and the thrown exception must not
        // escape.
        worker.handler.handleMessage(Message.obtain(null, 2));
        dispatcher.handler.handleMessage(Message.obtain(null, 1));
        // Exactly one of the two task runs, one before and one after LocationState becomes
        // ENABLED, may add an entry.
        task.runnable.run();
        LocationState.status = LocationState.Status.ENABLED;
        task.runnable.run();
        assertEquals(Arrays.asList("work", "dispatch", "task"), calls);
        try {
            new RequestDispatcher(() -> {
                throw new IllegalStateException("out");
            }).handler.handleMessage(Message.obtain(null, 1));
            // AssertionError is not an IllegalStateException, so it escapes the catch and fails
            // the test if the dispatcher swallowed the exception.
            throw new AssertionError("dispatch exception swallowed");
        } catch (IllegalStateException expected) {
            assertEquals("out", expected.getMessage());
        }
    }

    @Test
    public void controllerAndEmptyCallback() {
        LocationController controller = LocationController.getInstance();
        assertSame(controller, LocationController.getInstance());
        assertTrue(controller.getHandler() instanceof LocationController.ControllerHandler);
        // With running and debug on, message 92 and two release calls must complete without
        // throwing.
        ServiceState.running = true;
        DebugSettings.enabled = true;
        controller.getHandler().handleMessage(Message.obtain(null, 92));
        controller.release();
        controller.release();
        ServiceCallback callback = EmptyCallback.getInstance();
        assertSame(callback, EmptyCallback.getInstance());
        // Only checks that start and stop return without throwing.
        callback.start();
        callback.stop();
    }

    @Test
    public void poiRoundTrip() {
        Parcel parcel = Parcel.obtain();
        new Poi("id7", "药店", 0.75).writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first written value.
        parcel.setDataPosition(0);
        Poi poi = Poi.CREATOR.createFromParcel(parcel);
        assertEquals("id7", poi.id);
        assertEquals("药店", poi.name);
        // A delta of 0 requires the exact rank back.
        assertEquals(0.75, poi.rank, 0);
        assertEquals(4, Poi.CREATOR.newArray(4).length);
    }
}
