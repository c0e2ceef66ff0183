package com.bradavan.dtcloud.b.firmware;

public class CommandBuilder {

	public static String buildCommand4(String cmdUser) {
		String c6 = "k6$" + cmdUser;
		return "k0$4" + "&" + c6;
	}
	
	public static String buildCommand5(String cmdUser, String account) {
		String c6 = "k6$" + cmdUser;
		String c8 = "k8$" + account;
		return "k0$5" + "&" + c6 + "&" + c8;
	}

	public static String buildCommand8(String cmdUser) {
		String c6 = "k6$" + cmdUser;
		return "k0$8" + "&" + c6;
	}
	
	public static String buildCommand9(String cmdUser) {
		String c6 = "k6$" + cmdUser;
		return "k0$9" + "&" + c6;
	}

	public static String buildQueryAccountsCommand(String cmdUser) {
		return buildCommand4(cmdUser);
	}

	public static String buildDeleteAccountCommand(String cmdUser, String account) {
		return buildCommand5(cmdUser, account);
	}
}
