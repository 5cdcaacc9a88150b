// Stands in for the Easemob chat SDK's EMGroupManager (the SDK is not served). The stand-in holds
// no groups, so there is nothing to load.
package com.easemob.chat;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}
}
