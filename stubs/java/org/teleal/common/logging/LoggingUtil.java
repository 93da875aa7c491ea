/*
 * Stand-in for Cling 1.x's (teleal common) LoggingUtil: java.util.logging root handler setup.
 */
package org.teleal.common.logging;

import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class LoggingUtil {

	/**
	 * Removes every handler of the root logger and installs the given ones.
	 */
	public static void resetRootHandler(Handler... handlers) {
		Logger root = LogManager.getLogManager().getLogger("");
		for (Handler handler : root.getHandlers()) {
			root.removeHandler(handler);
		}
		for (Handler handler : handlers) {
			root.addHandler(handler);
		}
	}
}
