/*
 * Tracks one current Version and moves it along directed edges when a Dispatcher fires. connect
 * records an edge once and registers a listener on the dispatcher. On each dispatch, that listener
 * moves current from the edge's source to its target and announces a Version.Change through
 * listeners. Current must be set by initialize or setCurrent before any dispatch, because the
 * listener dereferences it.
 */
package com.chinaums.pppay.graph;

import java.util.ArrayList;
import java.util.ListIterator;

public final class ValueTracker {
    private final class Edge {
        public Version from;
        public Version to;

        public Edge(Version from, Version to) {
            this.from = from;
            this.to = to;
        }
    }

    public Dispatcher listeners = new Dispatcher();

    private Version current = null;
    private boolean initialized = false;
    private Dispatcher movedBy = null;
    private int movedAt = 0;

    private ArrayList<Version> subscribers = new ArrayList<Version>();
    private ArrayList<Edge> edges = new ArrayList<Edge>();

    private boolean hasEdge(Version from, Version to) {
        ListIterator<Edge> iter = this.edges.listIterator();

        boolean edgeExists = false;

        while (iter.hasNext()) {
            Edge edge = iter.next();
            // Edges match when the getValue() results compare equal with ==, not by the Version
            // objects themselves.
            if (edge.from.getValue() == from.getValue()
                && edge.to.getValue() == to.getValue()) {
                edgeExists = true;
                break;
            }
        }

        return edgeExists;
    }

    public final Version getCurrent() {
        return this.current;
    }

    public final void initialize(Version initialValue) {
        if (!this.initialized) {
            // Only the first call takes effect. setCurrent has no such guard and overwrites at any
            // time.
            current = initialValue;
            initialized = true;
        }
    }

    public final void connect(final Dispatcher dispatcher, final Version from, final Version to) {
        if (!hasEdge(from, to)) {
            edges.add(new Edge(from, to));

            dispatcher.register(new Dispatcher.Listener() {
                @Override
                public void onChange(Object payload) {
                    if (current.getValue() != to.getValue()
                        && current.getValue() == from.getValue()
                        && hasEdge(from, to)
                        && !(movedBy == dispatcher && movedAt == dispatcher.dispatched)) {
                        current = to;
                        movedBy = dispatcher;
                        movedAt = dispatcher.dispatched;

                        Version.Change change
                            = new Version.Change(from.getValue(), to.getValue(), payload);
                        listeners.dispatch(change);
                    }
                }
            });
        }
    }

    public final void addSubscriber(Version subscriber) {
        // indexOf compares with equals, so a subscriber equal to one already listed is not added
        // again.
        if (this.subscribers.indexOf(subscriber) < 0) {
            this.subscribers.add(subscriber);
        }
    }

    public final void setCurrent(Version current) {
        this.current = current;
    }
}
