/*
 * Builds a delete result from a key-value response string through the static instance factory, and
 * getResult returns the stored code.
 */
package com.bradavan.dtcloud.push;

import com.bradavan.dtcloud.device2.KeyValueData;

public class DTAccountDeleteResult
{
	private String result;

	public static DTAccountDeleteResult instance(String data)
	{
		KeyValueData kData = KeyValueData.parse(data);
		DTAccountDeleteResult result = new DTAccountDeleteResult();

		String k0 = kData.get("k0");
		// A missing k0, or any value other than "5", gives "-1"; only "5" copies k7, which may
		// itself be null.
		if (k0 == null || !k0.equals("5"))
		{
			result.result = "-1";
		} else
		{
			result.result = kData.get("k7");
		}

		return result;
	}

	public String getResult()
	{
		return result;
	}

}
