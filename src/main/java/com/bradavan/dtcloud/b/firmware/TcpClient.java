package com.bradavan.dtcloud.b.firmware;

import com.bradavan.dtcloud.util.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Tcp client. manage tcp thread.
 */
public class TcpClient {

	/**
	 * interface of tcp result
	 * 
	 */
	public interface TcpCallback {
		void onError(int errorCode);
		void onResult(String mac, String data);
	}

	/**
	 * Both queues hold at most 30. add() throws IllegalStateException when full. On the send
	 * queue, only the 8080 overload turns that into onError(257). On the receive queue it is only
	 * logged in the send thread, and that listener never hears back.
	 */
	private ArrayBlockingQueue<TcpRequest> sendQueue;
	private ArrayBlockingQueue<TcpRequest> receiveQueue;
	private TcpSendThread sendThread;

	private TcpReceiveThread receiveThread;
	private static final String tag = TcpClient.class.getSimpleName();
	private static TcpClient instance = null;
	
	private static ConcurrentMap<String, Object> pendingMap = new ConcurrentHashMap<>();

	
	/**
	 * The first call starts both worker threads, which loop for the life of the process.
	 */
	public static TcpClient getInstance() {

		if (instance == null) {
			synchronized (TcpClient.class) {
				if (instance == null) {
					instance = new TcpClient();
				}
			}
		}
		return instance;
	}
	
	private TcpClient() {
		sendQueue = new ArrayBlockingQueue<TcpRequest>(30);
		receiveQueue = new ArrayBlockingQueue<TcpRequest>(30);
		
		sendThread = new TcpSendThread();
		sendThread.start();
		
		receiveThread = new TcpReceiveThread();
		receiveThread.start();
	}

	/**
	 * thread to connect device, send any data.
	 */
	private class TcpSendThread extends Thread {
		
		public TcpSendThread() {
			setName("TcpSendThread");
		}
		
		@Override
		public void run(){
			
			// Requests run one at a time on this thread, each taking up to 6 s to connect plus 6 s
			// to read, so a slow device delays everything queued behind it.
			while(true){
				try {
					TcpRequest tcpRequest = sendQueue.take();
					tcpRequest.run();
					// Results are handed on so listeners run on TcpReceiveThread, never on the
					// send thread.
					addReceiveRequest(tcpRequest);
				} catch (Throwable e) {
					e.printStackTrace();
				}
	
			}
		}
	}

	/**
	 * thread to receive return and signal result.
	 *
	 */
	private class TcpReceiveThread extends Thread {
		
		public TcpReceiveThread() {
			setName("TcpReceiveThread");
		}
		
		@Override
		public void run(){
			
			while(true){
				try {
					TcpRequest tcpRequest = receiveQueue.take();
			
					// Listeners run on this thread, not the main thread; FirmwareUpgradeHandler
					// posts to the main thread itself.
					tcpRequest.notifyResult();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
	
			}
		}
	}
	
	/**
	 * 放入待发送集合
	 *
	 * @param tcpRequest
	 */
	private void addSendRequest(TcpRequest tcpRequest) {

		synchronized (sendQueue) {
			sendQueue.add(tcpRequest);
			Logger.debugLog(tag, "addTcpSendRequest: " + tcpRequest.hashCode() + ", remain: "
							+ sendQueue.size());
		}
	}

	/**
	 * 放入待接收集合
	 *
	 * @param tcpRequest
	 */
	private void addReceiveRequest(TcpRequest tcpRequest) {
		
		synchronized (receiveQueue) {
			receiveQueue.add(tcpRequest);
			Logger.debugLog(tag, "addTcpReceiveRequest: " + tcpRequest.hashCode() + ", remain: "
							+ receiveQueue.size());
		}
	}

	/**
	 * 发送
	 *
	 * use default port 8080
	 * 
	 * @param mac   mac of device.
	 * @param ip   ip of device.
	 * @param data  content to send.
	 * @param listener  callback.
	 */
	public void send(String mac, String ip, byte[] data, TcpCallback listener) {
		// Any Throwable, including a full send queue, becomes onError(257).
		try {
			send(mac, ip, 8080, data, listener);
		} catch (Throwable e) {
			e.printStackTrace();
			listener.onError(257);
		}
	}

	/**
	 * 发送
	 *
	 * @param mac   mac of device.
	 * @param ip   ip of device.
	 * @param port  port to send the data.
	 * @param data   content to send.
	 * @param listener callback.
	 */
	public void send(String mac, String ip, int port, byte[] data, TcpCallback listener) {
		// Null data, e.g. from a failed Packet.toBytes, is dropped: no request and no callback.
		if (data != null) {
			TcpRequest request = new TcpRequest(mac, ip, port, data, listener);
			addSendRequest(request);
		}
	}
	
	
}
