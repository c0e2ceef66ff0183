/*
 * Parses a key-value response string into a result code from k7 and an account array from k8.
 */
package com.bradavan.dtcloud.push;

import com.bradavan.dtcloud.device2.KeyValueData;

public class DTAccountListResult
{
	private String result;
	private String[] accounts;

	public static DTAccountListResult instance(String data)
	{
		KeyValueData kData = KeyValueData.parse(data);
		DTAccountListResult result = new DTAccountListResult();
		// k8：逗号分隔的子账号列表
		String accountData = kData.get("k8");
		// Without k8, accounts stays null rather than empty, and unlike the delete result, k0 is
		// never checked.
		if (accountData != null)
		{
			result.accounts = accountData.split(",");
		}
		result.result = kData.get("k7");

		return result;
	}

	public String[] getAccounts()
	{
		return accounts;
	}

	public String getResult()
	{
		return result;
	}

}
