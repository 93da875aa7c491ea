/*
 * Stand-in for Cling 1.x's CancelReason; the constants mirror jUPnP's CancelReason by name.
 */
package org.teleal.cling.model.gena;

public enum CancelReason {
	RENEWAL_FAILED, DEVICE_WAS_REMOVED, UNSUBSCRIBE_FAILED, EXPIRED
}
