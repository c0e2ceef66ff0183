package com.chinaums.pppay.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ValueTrackerTest {
    @Test
    public void dispatchMovesAlongAnEdgeAndTellsSubscribers() {
        Version idle = new Version(0), paying = new Version(1), done = new Version(2);
        ValueTracker tracker = new ValueTracker();
        tracker.initialize(idle);
        Dispatcher start = new Dispatcher();
        Dispatcher finish = new Dispatcher();
        tracker.connect(start, idle, paying);
        tracker.connect(finish, paying, done);
        List<Version.Change> changes = new ArrayList<>();
        tracker.listeners.register(payload -> changes.add((Version.Change) payload));

        // finish's edge starts at paying, so dispatching it from idle changes nothing and tells no
        // one.
        finish.dispatch("too early");
        assertSame(idle, tracker.getCurrent());
        start.dispatch("order");
        finish.dispatch("paid");
        // No edge leaves done, so this is ignored; hence two changes, not three.
        start.dispatch("again");

        assertSame(done, tracker.getCurrent());
        assertEquals(2, changes.size());
        assertEquals(0, changes.get(0).fromValue);
        assertEquals(1, changes.get(0).toValue);
        assertEquals("order", changes.get(0).payload);
        assertEquals("paid", changes.get(1).payload);
    }

    @Test
    public void oneDispatchMovesOneStepAlongEdgesThatShareIt() {
        Version idle = new Version(0), paying = new Version(1);
        ValueTracker tracker = new ValueTracker();
        tracker.initialize(idle);
        Dispatcher toggle = new Dispatcher();
        tracker.connect(toggle, idle, paying);
        tracker.connect(toggle, paying, idle);
        List<Version.Change> changes = new ArrayList<>();
        tracker.listeners.register(payload -> changes.add((Version.Change) payload));

        // Each dispatch takes one step only: "first" goes idle to paying without going straight
        // back, and "second" returns to idle.
        toggle.dispatch("first");
        toggle.dispatch("second");

        assertEquals(2, changes.size());
        assertEquals(1, changes.get(0).toValue);
        assertSame(idle, tracker.getCurrent());
    }
}
