/*
 * Runs one firmware version check or firmware download for a single device over direct TCP, and
 * turns the device's answers into DTFirmwareUpgradeResult callbacks. requestUpgrade and
 * confirmUpgrade each register the handler with DeviceManager, send a command shaped by the
 * protocol version, and start a timeout. The request is ended by a protocol-1 TCP reply, a pushed
 * onFirmwareData result or the timer, each through finish, which sets finished, cancels the timer
 * and unregisters. Every report path checks finished first, so answers that come in after it is
 * set are dropped; download-progress results are the only ones passed on without finishing.
 */
package com.bradavan.dtcloud.b.firmware;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.util.MainThreadExecutor;
import com.bradavan.dtcloud.util.MessageCodec;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIFirmwareUpgradeCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;

import java.util.Timer;
import java.util.TimerTask;

public class FirmwareUpgradeHandler implements DTIFirmwareUpgradeCallback {
	
	/**
	 * Replaced in the constructor: 60 s when the caller's type is 2, otherwise 7 s.
	 */
	long timeoutMillis = 60 * 1000;
	/**
	 * Caller's type, remapped under protocol 1 so it doubles as the packet cmdId: 2 becomes 13 and
	 * anything else becomes 11, which is why the timeout message tests both 2 and 13.
	 */
	int type = 1;
	int protocolVersion = DeviceManager.defaultVersion;
	DTIOperateCallback<DTFirmwareUpgradeResult> operateCallback;
	/**
	 * Volatile because the timer thread, the TCP receive thread and the push path all read it;
	 * each request sets it back to false.
	 */
	volatile boolean finished = false;
	/**
	 * Cancelled by finish; a cancelled java.util.Timer throws IllegalStateException on schedule,
	 * so after finish this instance cannot start another request.
	 */
	Timer timer = new Timer();
	String cmdUser;
	String deviceMac;
	String ip;
	
	public FirmwareUpgradeHandler(String deviceMac, String ip, String cmdUser, int type, int protocolVersion) {
		this.deviceMac = deviceMac;
		this.ip = ip;
		this.cmdUser = cmdUser;
		this.type = type;
		if (protocolVersion == 1) {
			if (type == 2) {
				this.type = 13;
			} else {
				this.type = 11;
			}
		}
		this.protocolVersion = protocolVersion;
		// The timeout uses the parameter, not the remapped field: with type 2 under protocol 1 the
		// field becomes 13 but the timeout is still 60 s.
		if (type == 2) {
			timeoutMillis = 60 * 1000;
		} else {
			timeoutMillis = 7 * 1000;
		}
	}
	
	/**
	 * Sends nothing for a protocol version other than 1 or 2, which leaves only the timeout to end
	 * the request.
	 */
	private void dispatchByVersion(byte[] msg, final DTIOperateCallback callback) {
		if (protocolVersion == 1) {
			sendV1(msg, callback);
		} else if (protocolVersion == 2) {
			sendV2(msg, callback);
		}
	}
	
	/**
	 * Fires once after timeoutMillis; if nothing has finished the request by then, it reports a
	 * download timeout for type 2 or 13 and a plain request timeout for any other type.
	 */
	private void scheduleTimeout () {
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (!finished && operateCallback != null) {
					cancel();
					finish();
					MainThreadExecutor.post(new Runnable() {

						@Override
						public void run() {
							if (type == 2 || type == 13) {
								operateCallback.onFail("固件下载失败", -1, "下载超时");
							} else {
								operateCallback.onFail("设备请求超时", -1, "");
							}
						}
						
					});
				}
			}
		}, timeoutMillis);
	}
	
	/**
	 * Protocol 1 sends the command text as the payload with the remapped type as cmdId; the reply
	 * string reaches the callback on TcpClient's receive thread.
	 */
	private void sendV1(byte[] msg, final DTIOperateCallback callback) {
		Packet packet = new Packet();
		packet.cmdId = (short) type;
		packet.payload = msg;
		TcpClient.getInstance().send(deviceMac, ip, packet.toBytes(), new TcpClient.TcpCallback() {

			@Override
			public void onError(int error) {
				callback.onFail("执行错误", error, null);
			}

			@Override
			public void onResult(String mac, String data) {
				callback.onSuccess(data, 0);
			}
		});
	}
	
	/**
	 * Protocol 2 wraps the message: two 0x54 bytes, a user block [length][uid bytes][0x01] whose
	 * length byte counts itself and the trailer, then the message, always with cmdId 0xf. For
	 * cmdUser "abc" and a 4-byte message the block is 5 bytes and the payload 2 + 5 + 4 = 11
	 * bytes.
	 */
	private void sendV2(byte[] msg, final DTIOperateCallback callback) {
		byte[] uidBytes = cmdUser.getBytes();
		int uidLength = uidBytes.length;
		int userInfoBytesLength = uidLength + 1 + 1;
		byte[] userInfoBytes = new byte[userInfoBytesLength];
		// The (byte) cast keeps only the low 8 bits, so this length is exact only while cmdUser
		// encodes to at most 253 bytes.
		userInfoBytes[0] = (byte) userInfoBytesLength;
		System.arraycopy(uidBytes, 0, userInfoBytes, 1, uidLength);
		userInfoBytes[userInfoBytesLength - 1] = 0x01;

		byte[] data = new byte[2 + userInfoBytesLength + msg.length];
		data[0] = 0x54;
		data[1] = 0x54;
		System.arraycopy(userInfoBytes, 0, data, 2, userInfoBytesLength);
		System.arraycopy(msg, 0, data, 2 + userInfoBytesLength, msg.length);

		Packet packet = new Packet();
		packet.cmdId = 0xf;
		packet.payload = data;
		TcpClient.getInstance().send(deviceMac, ip, packet.toBytes(), new TcpClient.TcpCallback() {

			@Override
			public void onError(int error) {
				callback.onFail("执行错误", error, null);
			}

			@Override
			public void onResult(String mac, String data) {
				callback.onSuccess(data, 0);
			}
		});
	}
	
	/**
	 * Can run on the timer thread, the TCP receive thread or the push path.
	 */
	public void finish() {
		finished = true;
		timer.cancel();
		DeviceManager.unregisterFirmwareUpgradeCallback(this);
	}
	
	/**
	 * Version check; registering before sending lets a pushed onFirmwareData answer reach this
	 * handler.
	 */
	public void requestUpgrade(final DTIOperateCallback<DTFirmwareUpgradeResult> operateCallback) {
		this.operateCallback = operateCallback;
		this.finished = false;
		DeviceManager.registerFirmwareUpgradeCallback(this);
		byte[] msgData = MessageCodec.buildStatusRequest();
		if (protocolVersion == 1) {
			msgData = CommandBuilder.buildFirmwareCheckCommand(cmdUser).getBytes();
		} else if (protocolVersion == 2) {
			msgData = MessageCodec.buildStatusRequest();
		}
		// These callbacks act only under protocol 1; under protocol 2 the TCP reply is ignored
		// here and the outcome comes through onFirmwareData or the timeout.
		dispatchByVersion(msgData, new DTIOperateCallback() {

			@Override
			public void onFail(final Object error, final int code, final String info) {
				if (protocolVersion == 1 && !finished && FirmwareUpgradeHandler.this.operateCallback != null) {
					finish();
					MainThreadExecutor.post(new Runnable() {

						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							FirmwareUpgradeHandler.this.operateCallback.onFail(error, code, info);
						}
						
					});
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(final Object data, int code) {
				if (protocolVersion == 1 && !finished && FirmwareUpgradeHandler.this.operateCallback != null) {
					// The raw reply text is parsed as a version-check result, and getting it
					// finishes the request.
					final DTFirmwareUpgradeResult result = DTFirmwareUpgradeResult.instance(
							data.toString(), DTFirmwareUpgradeResult.TYPE_CHECK_VERSION);
					finish();
					MainThreadExecutor.post(new Runnable() {
						@Override
						public void run() {
							FirmwareUpgradeHandler.this.operateCallback.onSuccess(result, 0);
						}
					});
				}
			}
			
		});
		
		// Scheduled after the send is queued, so the timeout covers queueing, connecting and
		// reading.
		scheduleTimeout();
	}
	
	/**
	 * Starts the download with the same flow as requestUpgrade, using the download command under
	 * protocol 1 and the control request under protocol 2.
	 */
	public void confirmUpgrade(final DTIOperateCallback<DTFirmwareUpgradeResult> operateCallback) {
		this.operateCallback = operateCallback;
		this.finished = false;
		DeviceManager.registerFirmwareUpgradeCallback(this);
		byte[] msgData = MessageCodec.buildControlRequest();
		if (protocolVersion == 1) {
			msgData = CommandBuilder.buildFirmwareDownloadCommand(cmdUser).getBytes();
		} else if (protocolVersion == 2) {
			msgData = MessageCodec.buildControlRequest();
		}
		dispatchByVersion(msgData, new DTIOperateCallback() {

			@Override
			public void onFail(final Object error, final int code, final String info) {
				if (protocolVersion == 1 && !finished && FirmwareUpgradeHandler.this.operateCallback != null) {
					finish();
					MainThreadExecutor.post(new Runnable() {

						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							FirmwareUpgradeHandler.this.operateCallback.onFail(error, code, info);
						}
						
					});
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(final Object data, int code) {
				if (protocolVersion == 1 && !finished && FirmwareUpgradeHandler.this.operateCallback != null) {
					final DTFirmwareUpgradeResult result = DTFirmwareUpgradeResult.instance(
							data.toString(), DTFirmwareUpgradeResult.TYPE_UPGRADE);
					// Download start and downloading are progress reports: they are passed on
					// without finish, so the timer and later results stay active; any other result
					// becomes a failure whose code is that result.
					if (result.getResult() == DTFirmwareUpgradeResult.RESULT_DOWNLOAD_START || result.getResult() == DTFirmwareUpgradeResult.RESULT_DOWNLOADING) {
						MainThreadExecutor.post(new Runnable() {
							
							@Override
							public void run() {
								FirmwareUpgradeHandler.this.operateCallback.onSuccess(result, 0);
							}
						});
					} else {
						// report before finishing, onFail ignores calls once finished
						onFail("固件下载失败", result.getResult(), null);
						finish();
					}
				}
			}
		});
		scheduleTimeout();
	}

	/**
	 * Pushed results from DeviceManager count only when their mac equals deviceMac. A version
	 * result finishes; an upgrade result finishes unless it is DOWNLOAD_START, which keeps the
	 * handler registered for the next report; a result of any other type is delivered without
	 * finishing.
	 */
	@Override
	public void onFirmwareData(final DTFirmwareUpgradeResult upgradeResult) {
		if (!this.finished && operateCallback != null && upgradeResult.getMac().equals(deviceMac)) {
			if (upgradeResult.getType() == DTFirmwareUpgradeResult.TYPE_CHECK_VERSION) {
				finish();
			} else if (upgradeResult.getType() == DTFirmwareUpgradeResult.TYPE_UPGRADE) {
				if (upgradeResult.getResult() == DTFirmwareUpgradeResult.RESULT_DOWNLOAD_START) {
				} else {
					finish();
				}
			}
			MainThreadExecutor.post(new Runnable() {
				
				@Override
				public void run() {
					// Delivered through onSuccess even for a failed download; the caller reads the
					// outcome from the result itself.
					operateCallback.onSuccess(upgradeResult, 0);
				}
			});
		}
		
	}
}
