/*
 * Stand-in for the host application's holder of the one report execution task.
 */
package com.ibm.tivoli.maximo.report.birt.runtime;

public class ReportExecutionTaskProvider {

	private static volatile ReportExecutionTask reportExecutionTask;

	public static void setReportExecutionTask(ReportExecutionTask task) {
		reportExecutionTask = task;
	}

	public static ReportExecutionTask getReportExecutionTask() {
		return reportExecutionTask;
	}
}
