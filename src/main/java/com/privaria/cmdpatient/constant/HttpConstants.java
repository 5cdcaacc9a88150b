/*
 * Status codes and REST endpoint URLs, each built by appending a path to a base URL taken from the
 * cdm.server.url system property.
 */
package com.privaria.cmdpatient.constant;

public class HttpConstants {
	public static final int REQUEST_SUCCESS = 200;
	public static final int ERROR_NAME_OR_PSW = 400;
	/**
	 * Read once at class load, with a default used when the property is absent; every URL below
	 * inherits it.
	 */
	public static final String PARENT_URL = System.getProperty("cdm.server.url", "http://192.168.1.201/rest");  
	public static final String LOGIN_URL = PARENT_URL + "/patient/session";
	public static final String REGISTER_URL=PARENT_URL+"/patient/register/phonecell";
	public static final String REGISTER_PIN_URL=PARENT_URL+"/patient/pin";
	public static final String FEEDBACK_URL=PARENT_URL+"/feedback";	
}
