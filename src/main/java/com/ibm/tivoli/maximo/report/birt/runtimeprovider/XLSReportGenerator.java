package com.ibm.tivoli.maximo.report.birt.runtimeprovider;

import com.ibm.icu.util.ULocale;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionException;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionInputInfo;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionParameterData;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.birt.report.engine.api.EXCELRenderOption;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.ReportEngine;

/**
 * Runs a report design and renders it through the Excel renderer in a single run-and-render task.
 */
public class XLSReportGenerator implements ReportGenerator {

	public XLSReportGenerator() {
	}

	/**
	 * tasks is shared by all jobs and keyed by report job id. This job's entry exists only while
	 * this call runs.
	 */
	public void generateReport(ReportEngine engine,
		ReportExecutionInputInfo reportInputInfo, Hashtable tasks)
		throws ReportExecutionException {
		
		String reportFileName = reportInputInfo.getReportFileName();
 
		String reportOutputFolderName = reportInputInfo.getOutputFolderName();
		String reportOutputFileName   = reportInputInfo.getOutputFileName();

		// For example, folder "/tmp/out" and file "r.xls" give "/tmp/out/r.xls" on Unix.
		String outputFileName = reportOutputFolderName + File.separator + reportOutputFileName;
		
		IRunAndRenderTask xlsRenderTask = null;

		try {
			// open report design
			IReportRunnable design = engine.openReportDesign(reportFileName);	
			
			// If the design fails to open, xlsRenderTask stays null and the finally block skips
			// close().
			xlsRenderTask = engine.createRunAndRenderTask(design);

			// Register the ROTD's task so it can be cancelled later
			tasks.put(new Long(reportInputInfo.getReportJobId()), xlsRenderTask);
			
			// set output locale
			xlsRenderTask.setLocale(new ULocale(reportInputInfo.getLocaleString()));
			
			// Unlike the HTML and PDF generators, no render context is added here.
			HashMap xlsRenderContextMap = new HashMap( );
			
			// Stash the Report Context in the App Context so that the user's scripts can be passed additional information such as the logged in user.
			xlsRenderContextMap.put("MXREPORTCONTEXT", reportInputInfo.getMxReportContext());
			
			// Set the Report Context as the App Context for the Runtime Task so that the report context is available in
			// all the technology specific context (e.g. RunTime Context, HTML Context etc).  Thus, the user's scripts will know 
			// the logged in user information.
			xlsRenderTask.setAppContext(xlsRenderContextMap);

			
			EXCELRenderOption excelRenderOptions = new EXCELRenderOption();
			
			excelRenderOptions.setOutputFileName(outputFileName);
			// The requested format ("xls", "xlsx" or "xls_spudsoft") is passed on unchanged, not
			// the "xls" key used to pick this generator.
			excelRenderOptions.setOutputFormat(reportInputInfo.getOutputFormat());
			
			xlsRenderTask.setRenderOption(excelRenderOptions);
	
			ReportExecutionParameterData parameterData = reportInputInfo.getReportExecutionParameterData();
			
			for (Iterator paramIterator = parameterData.getParameters(); paramIterator.hasNext();) {
				String paramName = (String)paramIterator.next();
				Object paramValue = parameterData.getParameter(paramName);
				xlsRenderTask.setParameterValue(paramName, paramValue);
			}
			 
			xlsRenderTask.run();
		   
		} catch (Throwable t) {
			// Any Throwable, including Errors, is wrapped so callers see a single exception type.
			throw new ReportExecutionException(t.getMessage(), t);
		}
		finally {
			//
			// Unregister the ROTD's task to remove references to the runtime task
			//
			tasks.remove(new Long(reportInputInfo.getReportJobId()));

			if (xlsRenderTask != null) {
				xlsRenderTask.close();
			}

			// Freed whether the run ends normally, fails or is cancelled.
			reportInputInfo.getJdbcConnectionProvider().freeConnection();
		}
	}
}
