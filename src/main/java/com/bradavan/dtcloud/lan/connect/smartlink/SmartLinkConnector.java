/*
 * Drives SmartLink Wi-Fi provisioning and then looks for the provisioned device over UDP.
 * configure must store the context, SSID and password before enableSearch hands them to
 * SmartLinkManipulator. Its onConnect callback starts a UdpBroadcaster, which reports devices back
 * through onDeviceFound, and a watchdog thread. The search ends through disableSearch when the
 * listener accepts a device, provisioning times out, or the watchdog expires.
 */
package com.bradavan.dtcloud.lan.connect.smartlink;

import android.content.Context;
import android.util.Log;

import com.bradavan.dtcloud.connect.LinkManager;
import com.bradavan.dtcloud.connect.UdpBroadcaster;
import com.bradavan.dtcloud.device2.DeviceBasicInfo;
import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;

import java.net.SocketException;
import java.net.UnknownHostException;

public class SmartLinkConnector extends LinkManager {
	
	private static SmartLinkConnector instance = null;
	private final String tag = SmartLinkConnector.class.getSimpleName();
	
	private UdpBroadcaster session = null;
	private volatile boolean running = false;
	private TimeoutWatchdog watchdog = null;
	/**
	 * The watchdog counts this limit from onConnect, not from enableSearch.
	 */
	private final long timeoutMillis = 45000L;
	
	private SmartLinkManipulator smartLink;
	
	private Context context;
	private String ssid;
	private String password;
	private String cmdUser;

	private SmartLinkConnector() {
		
	}
	
	public static SmartLinkConnector getInstance() {
		if (instance == null) {
			synchronized (SmartLinkConnector.class) {
				if (instance == null) {
					instance = new SmartLinkConnector();
				}
			}
		}
		return instance;
	}
	
	@Override
	public void enableSearch() {
		super.enableSearch();
		running = true;
		smartLink = SmartLinkManipulator.getInstence();
		try {
			smartLink.setConnection(ssid, password, context);
		} catch (SocketException e) {
			e.printStackTrace();
			// Setup failures are reported as a provisioning timeout, which also runs
			// disableSearch.
			connectCallBack.onConnectTimeOut();
			return;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			connectCallBack.onConnectTimeOut();
			return;
		}
		smartLink.Startconnection(connectCallBack);
	}
	
	@Override
	public void configure(Context ctx, String ssid, String password, String cmdUser) {
		this.context = ctx;
		this.ssid = ssid;
		this.password = password;
		this.cmdUser = cmdUser;
	}

	@Override
	public void onDeviceFound(DeviceBasicInfo deviceBasicInfo) {
		if (running) {
			boolean connectFlag = false;
			if (listener != null) {
				// The listener decides whether this device ends the search; without a listener the
				// search goes on.
				connectFlag = listener.shouldConnect(deviceBasicInfo);
			}
			if (connectFlag) {
				disableSearch();
			}
		}
	}
	
	/**
	 * Synchronized because it is called from the watchdog thread as well as from the callbacks.
	 */
	@Override
	public synchronized void disableSearch() {
		super.disableSearch();
		if (smartLink != null) {
			smartLink.StopConnection();
		}
		running = false;
		if (session != null) {
			session.stop();
			session = null;
		}
		
		if (watchdog != null) {
			// Only the flag is set; nothing interrupts the thread, so the watchdog sees it at its
			// next check, up to 3 s later.
			watchdog.cancelled = true;
			watchdog = null;
		}
	}
	
	/**
	 * Gives up the search when no device answered within the timeout.
	 */
	class TimeoutWatchdog extends Thread {
		public volatile boolean cancelled = false;
		@Override
		public void run() {
			long startTime = System.currentTimeMillis();
    		long totalTime = 0L;
    		
    		// Checks every 3 s and measures elapsed time after each sleep, so the loop ends after
    		// the sleep that passes 45 s, the fifteenth when sleeps are exact.
    		while(totalTime < timeoutMillis) {
				try {
					if (cancelled) {
	    				return;
	    			}
					Thread.sleep(3000);
					totalTime = System.currentTimeMillis() - startTime;
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
    		}
    		
    		if (!cancelled) {
    			Log.d(tag, "connect time out");
    			// running is false once the search has ended another way, so a search that already
    			// stopped gets no second timeout report.
    			if (running) {
    				if (listener != null) {
    					listener.onTimeout();
    				}
    				disableSearch();
    			}
    		}
    		
		}
	}
	
	SmartLinkManipulator.ConnectCallBack connectCallBack = new SmartLinkManipulator.ConnectCallBack() {

		@Override
		public void onConnectTimeOut() {
			disableSearch();
			if (listener != null) {
				listener.onTimeout();
			}
		}

		@Override
		public void onConnect(ModuleInfo moduleInfo) {
			Log.d(tag, "onConnect");
			
			watchdog = new TimeoutWatchdog();
			watchdog.start();
			
			if (session == null) {
				session = new UdpBroadcaster(cmdUser);
				session.setCallback(SmartLinkConnector.this);
				session.start();
			}
		}

		@Override
		public void onConnectOk() {
		}
	};

}
