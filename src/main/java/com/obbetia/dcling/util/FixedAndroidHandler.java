/*
 * Bridges java.util.logging to Android's log. publish skips records the handler's level or filter
 * rejects, fills the message parameters, appends the stack trace of any thrown exception, and
 * prints the result at a priority mapped from the level, under a tag made from the logger name.
 */
package com.obbetia.dcling.util;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * A java.util.logging handler that writes every record to Android's log, under a tag made from
 * the logger name (its last part, at most 23 characters, which every Android version accepts).
 */
public class FixedAndroidHandler extends Handler {

	private static final int MAX_TAG_LENGTH = 23;

	private static final Formatter FORMATTER = new SimpleFormatter();

	@Override
	public void publish(LogRecord record) {
		if (!isLoggable(record)) {
			return;
		}
		String message = FORMATTER.formatMessage(record);
		if (record.getThrown() != null) {
			message = message + "\n" + android.util.Log.getStackTraceString(record.getThrown());
		}
		android.util.Log.println(getPriority(record.getLevel()), getTag(record.getLoggerName()), message);
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}

	static int getPriority(Level level) {
		int value = level.intValue();
		// Thresholds go by intValue: SEVERE maps to ERROR, WARNING to WARN, INFO to INFO, CONFIG
		// and FINE to DEBUG, and anything lower to VERBOSE.
		if (value >= Level.SEVERE.intValue()) {
			return android.util.Log.ERROR;
		} else if (value >= Level.WARNING.intValue()) {
			return android.util.Log.WARN;
		} else if (value >= Level.INFO.intValue()) {
			return android.util.Log.INFO;
		} else if (value >= Level.FINE.intValue()) {
			return android.util.Log.DEBUG;
		}
		return android.util.Log.VERBOSE;
	}

	static String getTag(String loggerName) {
		if (loggerName == null || loggerName.length() == 0) {
			return "global";
		}
		String tag = loggerName.substring(loggerName.lastIndexOf('.') + 1);
		// A name ending in a dot leaves nothing after it, so the whole name is used instead; a
		// longer tag keeps its last 23 characters, so a 30-character one loses its first 7.
		if (tag.length() == 0) {
			tag = loggerName;
		}
		if (tag.length() > MAX_TAG_LENGTH) {
			tag = tag.substring(tag.length() - MAX_TAG_LENGTH);
		}
		return tag;
	}
}
