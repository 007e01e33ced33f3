/*
 * Callbacks keyed by integer id for permission result, attach and detach.
 */
package com.quadeto.hidextlib;

public interface DeviceListener {
	void OnPermission(Integer id, Boolean hasPerm);
	void OnAttached(Integer id);
	void OnDetached(Integer id);
}
