/*
 * Builds the plain-text command strings for account and firmware operations by joining `key$value`
 * fields with `&`; each one puts the caller's cmdUser in the k6 field.
 */
package com.bradavan.dtcloud.b.firmware;

public class CommandBuilder {

	public static String buildQueryAccountsCommand(String cmdUser) {
		return "k0$4" + "&" + "k6$" + cmdUser;
	}
	
	public static String buildDeleteAccountCommand(String cmdUser, String account) {
		return "k0$5" + "&" + "k6$" + cmdUser + "&" + "k8$" + account;
	}

	public static String buildFirmwareCheckCommand(String cmdUser) {
		return "k0$8" + "&" + "k6$" + cmdUser;
	}
	
	public static String buildFirmwareDownloadCommand(String cmdUser) {
		return "k0$9" + "&" + "k6$" + cmdUser;
	}
}
