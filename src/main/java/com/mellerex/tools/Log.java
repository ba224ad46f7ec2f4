package com.mellerex.tools;

import java.util.logging.Level;

/**
 * Logs through java.util.logging under a class name.
 */
public class Log {
	private final java.util.logging.Logger logger;

	Log(Class<?> c) {
		logger = java.util.logging.Logger.getLogger(c.getName());
	}

	/** Logs the parts joined without separator at INFO. */
	public void info(Object... parts) {
		if (!logger.isLoggable(Level.INFO))
			return;
		StringBuilder sb = new StringBuilder();
		for (Object o : parts)
			sb.append(String.valueOf(o));
		logger.logp(Level.INFO, logger.getName(), null, sb.toString());
	}
}
