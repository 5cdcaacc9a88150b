/*
 * String keys for a shared-preferences file and its phone and password entries.
 */
package com.privaria.cmdpatient.constant;

public class SharePreConstants {
	
	public static final String SP_NAME="cmdPatientName";
	public static final String PHONE_NUM="phone_num";
	public static final String PASS_WORD="pass_word";
}
