/*
 * Empty supertype that HttpUtils.requestByPost accepts as its request body.
 */
package com.privaria.cmdpatient.model;

public class BaseModel {
}
