package com.chinaums.pppay.graph;

import java.util.HashMap;

public final class Dispatcher {
    private HashMap<String, Listener> listenerMap = new HashMap<String, Listener>();
    int dispatched = 0; // counts the events, so that one event moves a tracker one step only

    public final void register(Listener listener) {
        // Listeners are keyed by toString, so registering the same listener again replaces it
        // rather than adding a second call.
        listenerMap.put(listener.toString(), listener);
    }

    public final void dispatch(Object payload) {
        // Incremented before any listener runs, so every listener sees the number of the current
        // event.
        dispatched++;
        for (Listener listener : listenerMap.values()) {
            listener.onChange(payload);
        }
    }

    public static interface Listener {
        void onChange(Object payload);
    }
}
