/*
 * Runs the same version-check and download flow as the TCP handler, but the command goes out
 * through DTService as an Intent carrying the device mac, and every answer arrives as a pushed
 * onFirmwareData result. Each request registers with DeviceManager, starts the service and
 * schedules a timeout; the matching result or the timer then calls finish, which sets finished,
 * cancels the timer and unregisters.
 */
package com.bradavan.dtcloud.b.firmware;

import android.content.Intent;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.MainThreadExecutor;
import com.bradavan.dtcloud.util.MessageCodec;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIFirmwareUpgradeCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.push.DTService;

import java.util.Timer;
import java.util.TimerTask;

public class FirmwareUpgradeTask implements DTIFirmwareUpgradeCallback {
	
	/**
	 * Set in the constructor to 60 s for type 2 and 7 s for any other type; type also picks the
	 * timeout message.
	 */
	long timeoutMillis = 60 * 1000;
	int type = 1;
	DTIOperateCallback<DTFirmwareUpgradeResult> operateCallback;
	volatile boolean finished = false;
	Timer timer = new Timer();
	String cmdUser;
	String deviceMac;
	
	public FirmwareUpgradeTask(String deviceMac, String cmdUser, int type) {
		this.deviceMac = deviceMac;
		this.cmdUser = cmdUser;
		this.type = type;
		if (type == 2) {
			timeoutMillis = 60 * 1000;
		} else {
			timeoutMillis = 7 * 1000;
		}
	}
	
	/**
	 * Builds the same envelope as the protocol-2 TCP path (two 0x54 bytes, [length][uid][0x01],
	 * then the message), but takes the uid from UserManager.getUid() rather than cmdUser. The
	 * payload, the mac and a fixed type 104 travel as Intent extras to DTService.
	 */
	private static void sendMessage(String mac, byte[] msg) {
		byte[] uidBytes = UserManager.getUid().getBytes();
		int uidLength = uidBytes.length;
		int userInfoBytesLength = uidLength + 1 + 1;
		byte[] userInfoBytes = new byte[userInfoBytesLength];
		userInfoBytes[0] = (byte) userInfoBytesLength;
		System.arraycopy(uidBytes, 0, userInfoBytes, 1, uidLength);
		userInfoBytes[userInfoBytesLength - 1] = 0x01;

		byte[] data = new byte[2 + userInfoBytesLength + msg.length];
		data[0] = 0x54;
		data[1] = 0x54;
		System.arraycopy(userInfoBytes, 0, data, 2, userInfoBytesLength);
		System.arraycopy(msg, 0, data, 2 + userInfoBytesLength, msg.length);

		Intent service = new Intent(DtCloudManager.getApplicationContex(), DTService.class);
		service.putExtra("extra_key_type", 104);
		service.putExtra("extra_key_mac", mac);
		service.putExtra("extra_key_publish_data", data);

        DtCloudManager.getApplicationContex().startService(service);

	}
	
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
							if (type == 2) {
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
	
	public void finish() {
		finished = true;
		timer.cancel();
		DeviceManager.unregisterFirmwareUpgradeCallback(this);
	}
	
	public void requestUpgrade(final DTIOperateCallback<DTFirmwareUpgradeResult> operateCallback) {
		this.operateCallback = operateCallback;
		this.finished = false;
		DeviceManager.registerFirmwareUpgradeCallback(this);
		// MessageCodec returns a hex string, which is turned into raw bytes before wrapping;
		// confirmUpgrade differs only in the code it passes.
		String msg = MessageCodec.buildShortPacket("7001", "");
		byte[] msgData = ByteUtils.hexToBytes(msg);
		sendMessage(deviceMac, msgData);
		scheduleTimeout();
	}
	
	public void confirmUpgrade(final DTIOperateCallback<DTFirmwareUpgradeResult> operateCallback) {
		this.operateCallback = operateCallback;
		this.finished = false;
		DeviceManager.registerFirmwareUpgradeCallback(this);
		String msg = MessageCodec.buildShortPacket("7002", "");
		byte[] msgData = ByteUtils.hexToBytes(msg);
		sendMessage(deviceMac, msgData);
		scheduleTimeout();
	}

	@Override
	public void onFirmwareData(final DTFirmwareUpgradeResult upgradeResult) {
		if (!this.finished && operateCallback != null && upgradeResult.getMac().equals(deviceMac)) {
			if (upgradeResult.getType() == DTFirmwareUpgradeResult.TYPE_CHECK_VERSION) {
				finish();
			} else if (upgradeResult.getType() == DTFirmwareUpgradeResult.TYPE_UPGRADE) {
				// Unlike the TCP handler, an upgrade result keeps the task open until DOWNLOAD_OK
				// or DOWNLOAD_FAILED, so start and progress reports can reach the same callback
				// several times.
				if (upgradeResult.getResult() == DTFirmwareUpgradeResult.RESULT_DOWNLOAD_OK || upgradeResult.getResult() == DTFirmwareUpgradeResult.RESULT_DOWNLOAD_FAILED) {
					finish();
				}
			}
			MainThreadExecutor.post(new Runnable() {
				
				@Override
				public void run() {
					operateCallback.onSuccess(upgradeResult, 0);
				}
			});
		}
		
	}
}
