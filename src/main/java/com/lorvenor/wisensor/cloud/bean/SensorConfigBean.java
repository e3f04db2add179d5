/*
 * Has no fields or methods; SensorBean holds a reference of this type.
 */
package com.lorvenor.wisensor.cloud.bean;

public class SensorConfigBean
{
}
