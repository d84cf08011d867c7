/*
 * Stand-in for the host application's report logger factory.
 */
package com.ibm.tivoli.maximo.report.birt.logging;

import java.util.logging.Logger;

public class ReportLoggerFactory {

	public static ReportLogger getLogger(String name) {
		return new ReportLogger(Logger.getLogger(name));
	}
}
