/*
 * Checked exception with no extra data, so callers must declare or catch it.
 */
package com.brinotec.novocam.Data.CustomException;

public class LowPowerException extends Exception{
}
