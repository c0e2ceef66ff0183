/*
 * Carries one TCP exchange with a device: run opens a socket, writes the whole request, reads a
 * single reply and closes, recording either the reply bytes or an error code. notifyResult, called
 * later by TcpClient's receive thread, passes the outcome to DeviceDataReceiver and the listener.
 * Fields written in run on the send thread become visible to notifyResult because the request is
 * handed over through a blocking queue.
 */
package com.bradavan.dtcloud.b.firmware;

import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.LogTracker;
import com.bradavan.dtcloud.device2.DeviceDataReceiver;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Send a Tcp request to device, and receive data after send.
 * 
 */
public class TcpRequest implements Runnable {

	private static final String tag = TcpRequest.class.getSimpleName();
	
	private String mac;
	private String ip;
	private int port;
	private boolean failed = false;
	private String errorMessage;
	private int errorCode;
	private byte[] request;
	private byte[] response = null;
	private LogTracker logger = new LogTracker(tag);
	
	private InetSocketAddress address;
	private Socket socket;
	private InputStream input;
	private DataOutputStream output;
	
	public TcpClient.TcpCallback listener;

	public TcpRequest(String mac, String ip, int port, byte[] data, TcpClient.TcpCallback listener) {
		
		this.mac = mac;
		this.ip = ip;
		this.port = port;
		this.request = data;
		this.listener = listener;

		logger.append(hashCode() + "");
	}

	/**
	 * Each field is nulled after closing, so a repeated call does nothing; close failures are
	 * printed and swallowed.
	 */
	private void closeStreams() {
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
			if (input != null) {
				input.close();
				input = null;
			}
			if (output != null) {
				output.close();
				output = null;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * notify to listener, result or error.
	 */
	public void notifyResult() {
		
		if (failed) {
			if (listener != null) {
				listener.onError(errorCode);
			}
		} else {
			// The raw reply bytes go to DeviceDataReceiver before the listener gets them as a
			// String decoded with the default charset.
			DeviceDataReceiver.getInstance().onTcpData(response, logger);
			if (listener != null) {
				listener.onResult(mac, new String(response));
			}
		}

		logger.append("handleResult");
		logger.flush();
	}

	/**
	 * To connect device and execute the command。
	 * 
	 */
	@Override
	public void run() {

		try {
			
			logger.append("run");

			address = new InetSocketAddress(ip, port);

			socket = new Socket();
			int connectTimeout = 6000;
			socket.connect(address, connectTimeout);
			int readTimeout = 6000;
			socket.setSoTimeout(readTimeout);

			input = socket.getInputStream();
			output = new DataOutputStream(socket.getOutputStream());

		} catch (Throwable e) {
			
			System.out.println("tcp_request1: " + e.toString());
			logger.append("Exception connect : " + e.toString());
			
			failed = true;
			errorMessage = e.toString();
			// 257 for any connect failure and 258 for a ConnectException; a connect timeout is a
			// SocketTimeoutException, not a ConnectException, so it stays 257.
			errorCode = 257;
			if (e instanceof ConnectException) {
				errorCode = 258;
			}
			
			closeStreams();
			return;
		}

		try {

			output.write(request);
			output.flush();

			String message = new String(request, 0, request.length);
			logger.append("Send Data : " + message);
			
			byte[] receiveData = new byte[2048];
			// Only one read is made, so the response is whatever that read returned, at most 2048
			// bytes; if the peer closed first, read returns -1, copyOfRange throws and the request
			// fails with 257.
			int length = input.read(receiveData, 0, receiveData.length);
			
			response = Arrays.copyOfRange(receiveData, 0, length);
			logger.append("Receive Data : " + ByteUtils.bytesToHex(response));

		} catch (Throwable e) {
			
			System.out.println("tcp_request2: " + e.toString());
			
			failed = true;
			errorMessage = e.toString();
			
			if (e instanceof SocketTimeoutException) {
				// 259 marks a read that ran past the 6 s SO_TIMEOUT.
				errorCode = 259;
			} else {
				errorCode = 257;
			}
			logger.append("Exception receive : " + e.toString());
		}
		closeStreams();
	}
}
