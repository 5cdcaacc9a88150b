/*
 * Static session state; isLogin is true only while USER holds a non-null value.
 */
package com.privaria.cmdpatient.config;

import com.privaria.cmdpatient.model.User;

public class UserConfig {
	public static User USER = null;
	public static String ROLE = "public";
	public static String SESSION_ID = "";
	public static String USER_ID="";
	public static boolean isLogin() {
		return USER != null;
	}
}
