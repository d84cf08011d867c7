/*
 * Stand-in for the host application's report logger. It hands on to the java.util.logging
 * logger of the same name, so logging.properties sets each logger's level.
 */
package com.ibm.tivoli.maximo.report.birt.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportLogger {

	private Logger logger;

	ReportLogger(Logger logger) {
		this.logger = logger;
	}

	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public boolean isInfoEnabled() {
		return logger.isLoggable(Level.INFO);
	}

	public boolean isWarnEnabled() {
		return logger.isLoggable(Level.WARNING);
	}

	public boolean isErrorEnabled() {
		return logger.isLoggable(Level.SEVERE);
	}

	public boolean isFatalEnabled() {
		return logger.isLoggable(Level.SEVERE);
	}

	public void debug(String message) {
		logger.fine(message);
	}
}
