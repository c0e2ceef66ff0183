package com.bradavan.dtcloud.connect.esptouch;

import java.util.List;

public interface EsptouchTask {

    /**
     * Interrupt the task.
     */
    void stop();

    /**
     * Set the listener that is called back with each esptouch result.
     *
     * @param listener the callback when esptouch result was called back.
     */
    void setListener(EsptouchListener listener);

    /**
     * Run the task and return its results.
     *
     * @param taskResultCount the expected number of device results.
     * @return the configure results of the devices.
     */
    List<EsptouchResult> getResults(int taskResultCount);
}
