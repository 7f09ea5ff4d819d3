// Stand-in for JEUS's JeusLogger (JEUS is not available here): a java.util.logging.Logger that logs messages by id.
package jeus.util.logging;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import jeus.util.logging.message.ErrorMsgManager;

public class JeusLogger extends Logger {
	private JeusLogger(String name) {
		super(name, null);
	}

	public static synchronized Logger getLogger(String name) {
		Logger logger = LogManager.getLogManager().getLogger(name);
		if (logger == null) {
			logger = new JeusLogger(name);
			LogManager.getLogManager().addLogger(logger);
		}
		return logger;
	}

	public void log(Level level, int id, Throwable thrown) {
		LogRecord record = new LogRecord(level, ErrorMsgManager.getMessage(id));
		record.setThrown(thrown);
		log(record);
	}

	// {0}, {1}... are replaced as plain text: MessageFormat would reject the braces of some messages
	public void log(Level level, int id, Object... params) {
		String message = ErrorMsgManager.getMessage(id);
		for (int i = 0; i < params.length; i++) {
			message = message.replace("{" + i + "}", String.valueOf(params[i]));
		}
		log(new LogRecord(level, message));
	}
}
