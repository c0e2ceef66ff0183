/*
 * Lazily builds one shared request queue with no cache and an HttpURLConnection-based network
 * stack, started once and handed to every caller.
 */
package com.bradavan.dtcloud.volley;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * 请求队列
 */
public class DtVolley {
    private static DtVolley instance;
    private final RequestQueue requestQueue;

    private DtVolley() {
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        // Starts the dispatcher threads; without this, queued requests would never be sent.
        requestQueue.start();
    }

    public static synchronized DtVolley getInstance() {
        if (instance == null) {
            instance = new DtVolley();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
