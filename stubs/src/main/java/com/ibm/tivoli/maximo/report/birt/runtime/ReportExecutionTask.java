/*
 * Stand-in for the host application's report execution task: what the host calls on the task
 * that a runtime provider publishes.
 */
package com.ibm.tivoli.maximo.report.birt.runtime;

public interface ReportExecutionTask {

	public void executeReport(ReportExecutionInputInfo reportInputInfo) throws ReportExecutionException;

	public void cancelReportJob(long reportJobId) throws ReportExecutionException;

	public void removeReportJob(long reportJobId) throws ReportExecutionException;
}
