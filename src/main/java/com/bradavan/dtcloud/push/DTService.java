package com.bradavan.dtcloud.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.device2.DeviceDataReceiver;
import com.bradavan.dtcloud.util.LogTracker;
import com.bradavan.dtcloud.util.Logger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 云端推送通道服务: MQTT to DtCloudManager.getServiceIp():1883. A device publishes on dtcloud/device/<mac>
 * (subscribed for each bound device), messages to a device go to dtcloud/command/<mac>.
 */
public class DTService extends Service implements MqttCallbackExtended {
    private static final String TAG = "DTService";
    public static final String TOPIC_DEVICE = "dtcloud/device/";
    public static final String TOPIC_COMMAND = "dtcloud/command/";

    /**
     * Static, so the set of bound macs outlives one service instance within the process.
     * connectComplete() resubscribes from it.
     */
    private static final Set<String> macs = ConcurrentHashMap.newKeySet();
    /**
     * A single thread keeps all client calls in order and off the main thread. connect() therefore
     * needs no lock.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private MqttClient client;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent. That gives type 0, which only reconnects.
        final int type = intent == null ? 0 : intent.getIntExtra("extra_key_type", 0);
        final String mac = intent == null ? null : intent.getStringExtra("extra_key_mac");
        final byte[] data = intent == null ? null : intent.getByteArrayExtra("extra_key_publish_data");
        worker.execute(new Runnable() {
            @Override
            public void run() {
                handle(type, mac, data);
            }
        });
        return START_STICKY;
    }

    private void handle(int type, String mac, byte[] data) {
        try {
            // 101 subscribes a mac, 102 unsubscribes one, 103 drops all, 104 publishes data to one
            // device. Any other type only connects.
            if (type == 101) {
                // Recorded even when connect fails, so a later successful connect subscribes it
                // through connectComplete().
                macs.add(mac);
                if (connect()) client.subscribe(TOPIC_DEVICE + mac, 1);
            } else if (type == 102) {
                macs.remove(mac);
                if (connect()) client.unsubscribe(TOPIC_DEVICE + mac);
            } else if (type == 103) {
                // If connect fails, topics are only dropped from the set, not unsubscribed.
                for (String m : macs) {
                    if (connect()) client.unsubscribe(TOPIC_DEVICE + m);
                }
                macs.clear();
            } else if (type == 104) {
                // QoS 1, not retained.
                if (connect()) client.publish(TOPIC_COMMAND + mac, data, 1, false);
            } else {
                connect();
            }
        } catch (Exception e) {
            // Failures are logged only and never retried.
            Logger.debugLog(TAG, "type " + type + " failed: " + e);
        }
    }

    private boolean connect() {
        try {
            if (client == null) {
                // Built once and reused. The client id is random, and with memory persistence any
                // unacknowledged QoS 1 messages are lost with the process.
                client = new MqttClient("tcp://" + DtCloudManager.getServiceIp() + ":1883", MqttClient.generateClientId(), new MemoryPersistence());
                client.setCallback(this);
            }
            if (!client.isConnected()) {
                MqttConnectOptions options = new MqttConnectOptions();
                // Paho reconnects by itself after the first success. With the default clean
                // session, subscriptions are lost, so connectComplete() restores them.
                options.setAutomaticReconnect(true);
                client.connect(options);
            }
            return true;
        } catch (Exception e) {
            Logger.debugLog(TAG, "connect failed: " + e);
            return false;
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // Runs on the worker rather than the client's callback thread, in order with the other
        // client calls.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                for (String m : macs) {
                    try {
                        client.subscribe(TOPIC_DEVICE + m, 1);
                    } catch (Exception e) {
                        Logger.debugLog(TAG, "subscribe failed: " + e);
                    }
                }
            }
        });
    }

    @Override
    public void connectionLost(Throwable cause) {
        Logger.debugLog(TAG, "connection lost: " + cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        LogTracker log = new LogTracker(TAG);
        // One LogTracker per message, flushed after the data is handled.
        DeviceDataReceiver.getInstance().onMqttData(topic, message.getPayload(), log);
        log.flush();
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void onDestroy() {
        // Queued behind pending tasks, so earlier publishes run before the disconnect. shutdown()
        // lets queued tasks finish but accepts no new ones.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (client != null) {
                        client.disconnect();
                        client.close();
                    }
                } catch (Exception e) {
                    Logger.debugLog(TAG, "disconnect failed: " + e);
                }
                client = null;
            }
        });
        worker.shutdown();
        super.onDestroy();
    }
}
