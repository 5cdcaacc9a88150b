package com.privaria.cdm.android.common.entity;

/**
 * 关注列表
 */
public class FollowList {
}
