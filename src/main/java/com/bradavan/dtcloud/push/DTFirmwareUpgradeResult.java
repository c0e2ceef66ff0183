/*
 * Turns firmware check and upgrade reports from three sources into one mac/type/result value: a
 * key-value string, a message type with a byte payload, and a DeviceBasicInfo. Each factory maps
 * its source's codes onto the TYPE_ and RESULT_ constants, so callers compare getResult() against
 * those constants. The setters allow the values to be overwritten afterwards.
 */
package com.bradavan.dtcloud.push;

import com.bradavan.dtcloud.util.StringUtils;
import com.bradavan.dtcloud.device2.DeviceBasicInfo;
import com.bradavan.dtcloud.device2.KeyValueData;

/**
 * 固件升级结果
 */
public class DTFirmwareUpgradeResult
{
	/**
	 * 检查固件<br>
	 * 返回对象属性: mac, type = TYPE_CHECK_VERSION, result=RESULT_XXXX
	 */
	public static final int TYPE_CHECK_VERSION = 1;
	/**
	 * 固件升级时返回<br>
	 * 返回对象属性: mac, type = TYPE_UPGRADE, result=RESULT_XXXX
	 */
	public static final int TYPE_UPGRADE = 2;

	/**
	 * 没服务端权限
	 */
	public static final int RESULT_NO_ACCESS = -2;

	/**
	 * 设备不在异网
	 */
	public static final int RESULT_ERROR_NO_NETWORK = -1;

	/**
	 * 其它错误
	 */
	public static final int RESULT_ERROR_OTHER = 0;
	/**
	 * 检查到有新版本  <br>
	 * type= TYPE_CHECK_VERSION
	 */
	public static final int RESULT_HAS_NEW_VERSION = 1;
	/**
	 * 没有新版本 <br>
	 * type= TYPE_CHECK_VERSION
	 */
	public static final int RESULT_NO_NEW_VERSION = 2;
	/**
	 * 下载开始 <br>
	 * type= TYPE_UPGRADE
	 */
	public static final int RESULT_DOWNLOAD_START = 3;
	/**
	 * 正在下载 <br>
	 * type= TYPE_UPGRADE
	 */
	public static final int RESULT_DOWNLOADING = 4;
	/**
	 * 下载成功 <br>
	 * type= TYPE_UPGRADE
	 */
	public static final int RESULT_DOWNLOAD_OK = 5;
	/**
	 * 下载失败 <br>
	 * type= TYPE_UPGRADE
	 */
	public static final int RESULT_DOWNLOAD_FAILED = 6;

	private String mac;
	private int type; // 1查是否新固件，2升级通知
	private int result; // -2无服务器权限、-1网络不在异网、0其它错误、1是否有新固件、2无新固件、3下载开始、4正在下载中、5下载完成、6下载失败

	/**
	 *
	 * @param data
	 *            键值数据："k1":"MAC", "k7":"错误代码", "k11":"设备状态"
	 * @param type
	 *            TYPE_CHECK_VERSION 或 TYPE_UPGRADE
	 * @return 解析得到的结果
	 */
	public static DTFirmwareUpgradeResult instance(String data, int type)
	{
		// Checks run in order. An empty k1 gives RESULT_ERROR_OTHER, and k7 equal to "2" returns
		// RESULT_NO_ACCESS at once. An empty k11 gives RESULT_ERROR_OTHER.
		KeyValueData kData = KeyValueData.parse(data);
		DTFirmwareUpgradeResult result = new DTFirmwareUpgradeResult();
		// Stored as passed, without checking it; it only decides the last branch.
		result.type = type;

		result.mac = kData.get("k1");
		if (StringUtils.isEmpty(result.mac))
		{
			result.result = DTFirmwareUpgradeResult.RESULT_ERROR_OTHER;
		} else
		{
			// 检查无服务端访问权限
			String errorCodeStr = kData.get("k7");
			if (null != errorCodeStr && errorCodeStr.equals("2"))
			{
				result.result = DTFirmwareUpgradeResult.RESULT_NO_ACCESS;
				return result;
			}

			String responseStr = kData.get("k11");
			if (StringUtils.isEmpty(responseStr))
			{
				result.result = DTFirmwareUpgradeResult.RESULT_ERROR_OTHER;
			} else
			{

				try
				{

					int response_code = Integer.valueOf(responseStr);

					// k11 is tested as bit flags from the lowest bit up, and the first clear bit
					// picks the result. Example: 7 gives RESULT_HAS_NEW_VERSION for
					// TYPE_CHECK_VERSION and RESULT_DOWNLOAD_START otherwise. 5 gives
					// RESULT_DOWNLOADING, 3 gives RESULT_NO_NEW_VERSION and 6 gives
					// RESULT_ERROR_NO_NETWORK.
					if ((response_code & 0x001) == 0) // 0 不在异网
					{
						result.result = RESULT_ERROR_NO_NETWORK;
					} else
					{
						if ((response_code & 0x002) == 0)
						{
							result.result = RESULT_DOWNLOADING;

						} else
						{
							if ((response_code & 0x004) == 0)
							{
								result.result = RESULT_NO_NEW_VERSION;
							} else
							{
								if (TYPE_CHECK_VERSION == type)
								{
									result.result = RESULT_HAS_NEW_VERSION;
								} else
								{
									result.result = RESULT_DOWNLOAD_START;
								}
							}
						}
					}

				} catch (Throwable t)
				{
					// Reached when Integer.valueOf cannot parse k11, for example "7a".
					result.result = DTFirmwareUpgradeResult.RESULT_ERROR_OTHER;
				}

			}
		}

		return result;
	}

	/**
	 * 创建对象
	 *
	 * @param mac
	 * @param msgType 包类型(7801 或 7802)
	 * @param data 首字节为结果值
	 * @return
	 */
	public static DTFirmwareUpgradeResult instance(String mac, String msgType, byte[] data)
	{
		DTFirmwareUpgradeResult result = new DTFirmwareUpgradeResult();
		result.mac = mac;
		// data must hold at least one byte. The byte is signed, so values above 127 arrive as
		// negative numbers.
		result.result = data[0];
		// For "7801", any first byte other than 1 becomes RESULT_NO_NEW_VERSION. For "7802", only
		// 0, 1 and 2 are translated, and other bytes keep their raw value. Any other msgType
		// leaves type at 0 and result as the raw byte.
		if (msgType.equals("7801")) // 检查版本
		{
			result.type = TYPE_CHECK_VERSION;
			if (result.result == 1)
			{
				result.result = RESULT_HAS_NEW_VERSION;
			} else
			{
				result.result = RESULT_NO_NEW_VERSION;
			}

		} else if (msgType.equals("7802")) // 升级通知
		{
			result.type = TYPE_UPGRADE;

			if (result.result == 1)
			{
				result.result = RESULT_DOWNLOAD_START;
			} else if (result.result == 2)
			{
				result.result = RESULT_DOWNLOAD_OK;
			} else if (result.result == 0)
			{
				result.result = RESULT_DOWNLOAD_FAILED;
			}

		}

		return result;
	}

	public static DTFirmwareUpgradeResult instance(DeviceBasicInfo deviceInfo)
	{
		DTFirmwareUpgradeResult result = new DTFirmwareUpgradeResult();
		result.type = TYPE_UPGRADE;
		result.mac = deviceInfo.getMac();
		result.result = deviceInfo.getFirmwareResult();

		// Only a firmware result of 1 counts as success; every other value becomes
		// RESULT_DOWNLOAD_FAILED.
		if (result.result == 1) // 成功
		{
			result.result = DTFirmwareUpgradeResult.RESULT_DOWNLOAD_OK;
		} else
		{
			result.result = DTFirmwareUpgradeResult.RESULT_DOWNLOAD_FAILED;
		}

		return result;
	}

	public String getMac()
	{
		return mac;
	}

	public int getResult()
	{
		return result;
	}

	public int getType()
	{
		return type;
	}

	public void setMac(String mac)
	{
		this.mac = mac;
	}

	public void setResult(int result)
	{
		this.result = result;
	}

	public void setType(int type)
	{
		this.type = type;
	}

}
