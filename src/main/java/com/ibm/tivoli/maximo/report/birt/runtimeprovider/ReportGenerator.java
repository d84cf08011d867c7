/*
 * Renders one report request in a single format using the shared engine, keeping its running task
 * in runningTasks under the job id meanwhile.
 */
package com.ibm.tivoli.maximo.report.birt.runtimeprovider;

import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionException;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionInputInfo;

import java.util.Hashtable;

import org.eclipse.birt.report.engine.api.ReportEngine;

public interface ReportGenerator {
	public void generateReport(ReportEngine engine, ReportExecutionInputInfo reportInputInfo, Hashtable runningTasks) throws ReportExecutionException;
}
