/*
 * Copies into MESSAGES, in order, the text of every record the plug-in's logger publishes, and
 * keeps the latest record's throwable in thrown.
 */
package com.renmeno.vcloud.jeus.provider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import jeus.util.logging.JeusLogger;

// the messages that the plug-in's logger writes
final class Logged {
	static final List<String> MESSAGES = new CopyOnWriteArrayList<>();
	static volatile Throwable thrown;
	/**
	 * Kept in a static field because LogManager holds loggers only weakly, and a collected logger
	 * would lose the handler.
	 */
	private static final Logger LOGGER = JeusLogger.getLogger("jeus.cloud.vcloud");
	static {
		LOGGER.addHandler(new Handler() {
			public void publish(LogRecord record) {
				MESSAGES.add(record.getMessage());
				thrown = record.getThrown();
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}
}
