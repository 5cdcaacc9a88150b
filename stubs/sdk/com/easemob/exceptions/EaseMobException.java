// Stands in for the Easemob chat SDK's EaseMobException (the SDK is not served).
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}
