package com.privaria.cmdpatient.model;

/**
 * 当前登录的用户
 */
public class User extends BaseModel {
}
