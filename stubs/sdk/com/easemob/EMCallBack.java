// Stands in for the Easemob chat SDK's EMCallBack (the SDK is not served): result of login and logout.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
