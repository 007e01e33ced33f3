/*
 * Three device presence states: arrived, removed, or none.
 */
package com.quadeto.hidextlib;

public enum DEVICE_STATE
{
	ARRIVAL,
	REMOVAL,
	NO_STATE
}
