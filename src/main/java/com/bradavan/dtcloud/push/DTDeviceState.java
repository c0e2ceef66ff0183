/*
 * Holds a device's MAC and separate near and remote online flags. instance() copies them once from
 * a DeviceState, and afterwards they change only through the setters. isOnline() is true when
 * either flag is set.
 */
package com.bradavan.dtcloud.push;

import com.bradavan.dtcloud.device.DeviceState;

public class DTDeviceState
{
	private String mac;
	private boolean remoteOnline;
	private boolean nearOnline;

	/**
	 * Takes a snapshot: later changes to the DeviceState are not seen here.
	 */
	public static DTDeviceState instance(DeviceState deviceState)
	{
		DTDeviceState result = new DTDeviceState();
		result.mac = deviceState.getMac();
		result.nearOnline = deviceState.isNear();
		result.remoteOnline = deviceState.isRemoteOn();

		return result;
	}

	public String getMac()
	{
		return mac;
	}

	/**
	 * 
	 * @return 是否近程在线
	 */
	public boolean isNearOnline()
	{
		return nearOnline;
	}

	/**
	 * 查询是否有某种接入方式可用
	 * @return 是否有接入
	 */
	public boolean isOnline()
	{
		return remoteOnline || nearOnline;
	}

	/**
	 * 是否远程在线
	 * @return 是否远程在线
	 */
	public boolean isRemoteOnline()
	{
		return remoteOnline;
	}

	/**
	 * 设置全部在线状态
	 * @param isOnline 是否在线
	 */
	public void setAllOnline(boolean isOnline)
	{
		// Sets both flags together, so isOnline() afterwards returns exactly the value passed.
		this.remoteOnline = isOnline;
		this.nearOnline = isOnline;
	}

	/**
	 * 设置近程设备在线状态
	 * @param isOnline 是否在线
	 */
	public void setNearOnline(boolean isOnline)
	{
		this.nearOnline = isOnline;
	}

	/**
	 * 设置远程设备在线状态
	 * @param isOnline 是否在线
	 */
	public void setRemoteOnline(boolean isOnline)
	{
		this.remoteOnline = isOnline;
	}

}
