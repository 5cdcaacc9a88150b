/*
 * Shared mutable static state: one follow list and a network-visible flag.
 */
package com.privaria.cmdpatient.config;

import com.privaria.cdm.android.common.entity.FollowList;

public class DataConfig {
	public static FollowList followList = new FollowList();
	public static boolean isNetVisible = false;
}
