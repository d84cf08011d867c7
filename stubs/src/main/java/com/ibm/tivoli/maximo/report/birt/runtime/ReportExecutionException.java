/*
 * Stand-in for the host application's report execution exception.
 */
package com.ibm.tivoli.maximo.report.birt.runtime;

public class ReportExecutionException extends Exception {

	public ReportExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
