package com.chinaums.pppay.graph;

import java.util.HashMap;

public final class Dispatcher {
    private HashMap<String, Listener> listenerMap = new HashMap<String, Listener>();

    public final void register(Listener listener) {
        listenerMap.put(listener.toString(), listener);
    }

    public final void dispatch(Object payload) {
        for (Listener listener : listenerMap.values()) {
            listener.onChange(payload);
        }
    }

    public static interface Listener {
        void onChange(Object payload);
    }
}
