/*
 * Stand-in for the host application's report runtime folders: each lies under the base folder
 * that the system property "report.runtime.temp" sets (the temp folder by default) and is made
 * when asked for.
 */
package com.ibm.tivoli.maximo.report.birt.runtime;

import java.io.File;

public class ReportRuntimeTempLocation {

	public static String getLogsLocation() {
		return getLocation("logs");
	}

	public static String getScriptsLibLocation() {
		return getLocation("scriptlibrary");
	}

	private static String getLocation(String name) {
		File folder = new File(System.getProperty("report.runtime.temp", System.getProperty("java.io.tmpdir")), name);
		folder.mkdirs();
		return folder.getAbsolutePath();
	}
}
