/*
 * Runs reports through a single report engine that is built in the constructor, with a log level
 * taken from the engine logger. Callers register one generator per output format. executeReport
 * looks up the generator for the requested format and passes it the engine and the shared task
 * table. While a report runs, its generator keeps the running task in that table under the job id,
 * so cancelReportJob can find it and cancel it from another thread.
 */
package com.ibm.tivoli.maximo.report.birt.runtimeprovider;

import com.ibm.tivoli.maximo.report.birt.logging.ReportLogger;
import com.ibm.tivoli.maximo.report.birt.logging.ReportLoggerFactory;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionException;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionInputInfo;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionTask;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportRuntimeTempLocation;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;

import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.ReportEngine;

public class ReportExecutionTaskImpl implements ReportExecutionTask {

	private ReportEngine engine = null;
	
	/**
	 * Keyed by output format string; registering the same format again replaces the earlier
	 * generator.
	 */
	private HashMap  reportGenerators;
	/**
	 * Maps a Long job id to its running IRunAndRenderTask. A Hashtable synchronizes each call, so
	 * generators adding tasks and cancel calls reading them do not corrupt the table.
	 */
	private Hashtable reportTasks;
	
	public ReportExecutionTaskImpl() {
		this.reportGenerators = new HashMap();
		this.reportTasks = new Hashtable();
		
		EngineConfig config = new EngineConfig();
		ReportLogger  reportEngineLogger = null;  
		
		reportEngineLogger = ReportLoggerFactory.getLogger("maximo.report.birt.engine");
		
		String logsRuntimeLocation = ReportRuntimeTempLocation.getLogsLocation();
		// Engine logging starts switched off and is raised only from this logger's level. The
		// first enabled level in the chain wins, from the most detailed down: with debug off and
		// info on, the level is INFO.
		config.setLogConfig(logsRuntimeLocation, Level.OFF);
				
		if (reportEngineLogger.isDebugEnabled()) {
			config.setLogConfig(logsRuntimeLocation, Level.ALL);
		}
		else if (reportEngineLogger.isInfoEnabled()) {
			config.setLogConfig(logsRuntimeLocation, Level.INFO);
		}
		else if (reportEngineLogger.isWarnEnabled()) {
			config.setLogConfig(logsRuntimeLocation, Level.WARNING);
		}
		else if (reportEngineLogger.isErrorEnabled()) {
			config.setLogConfig(logsRuntimeLocation, Level.SEVERE);
		}
		else if (reportEngineLogger.isFatalEnabled()) {
			config.setLogConfig(logsRuntimeLocation, Level.SEVERE);
		}
		
		// Built last, once the log settings are chosen; every report run through this instance
		// shares this engine.
		this.engine = new ReportEngine(config);
	}
		
	public void registerReportGenerator(String outputFormat,	ReportGenerator reportGenerator) {
		this.reportGenerators.put(outputFormat, reportGenerator);
	}
	
	public void unregisterReportGenerator(String outputFormat) {
		this.reportGenerators.remove(outputFormat);
	}
	
	public ReportGenerator getReportGenerator(String outputFormat) {
		return (ReportGenerator)this.reportGenerators.get(outputFormat);
	}
	
	public void executeReport(ReportExecutionInputInfo reportInputInfo) throws ReportExecutionException {
		
		ReportLogger  reportLogger = null;  
		
		reportLogger = ReportLoggerFactory.getLogger("maximo.report.birt.admin.osgibundle");

		String reportFileName = reportInputInfo.getReportFileName();
		String reportOutputFormat = reportInputInfo.getOutputFormat();
		
		if (reportLogger.isDebugEnabled()) {
			reportLogger.debug("About to execute report: " + reportFileName);
			reportLogger.debug("Requested output format: " + reportOutputFormat);
		}

		// need to support xls[x]
		String registeredFormat = reportOutputFormat;
		// xls, xlsx and xls_spudsoft all resolve to the generator stored under xls. For example,
		// xlsx looks up xls, while the requested format string stays unchanged in reportInputInfo.
		if (reportOutputFormat.equals("xls") || reportOutputFormat.equals("xlsx") || reportOutputFormat.equals("xls_spudsoft")){
			registeredFormat = "xls";	
		}
		
		ReportGenerator reportGenerator = getReportGenerator(registeredFormat);
		
		// An unregistered format such as csv, or a call made after stop has removed the
		// generators, ends in the RuntimeException below rather than a ReportExecutionException.
		if (reportGenerator != null) {
			reportGenerator.generateReport(engine, reportInputInfo, reportTasks);
		}
		else {
			throw new RuntimeException("Unsupportted report output format requested: " + reportOutputFormat);
		}
	}

	public void cancelReportJob(long reportJobId) throws ReportExecutionException {
		
		ReportLogger  reportLogger = ReportLoggerFactory.getLogger("maximo.report.birt.admin.osgibundle");

		// The key must equal the Long that the generator stored. A job that has not started or has
		// already finished finds nothing, and the call does nothing.
		IRunAndRenderTask task = (IRunAndRenderTask)reportTasks.get(new Long(reportJobId));
		
		if (task != null) {
			reportLogger.debug("Cancelling Report: " + reportJobId);
			task.cancel();
		}		
	}

	public void removeReportJob(long reportJobId) throws ReportExecutionException {
		
		// Only drops the table entry and does not cancel the task; removing an id that is absent
		// has no effect.
		reportTasks.remove(new Long(reportJobId));
	}
}
