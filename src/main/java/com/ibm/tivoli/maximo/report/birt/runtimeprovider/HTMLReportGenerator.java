package com.ibm.tivoli.maximo.report.birt.runtimeprovider;

import com.ibm.icu.util.ULocale;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionException;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionInputInfo;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionParameterData;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.birt.report.engine.api.HTMLRenderContext;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.ReportEngine;

/**
 * Runs a report design and renders it as HTML in a single run-and-render task. Images are written
 * to an "image" folder next to the output file.
 */
public class HTMLReportGenerator implements ReportGenerator {

	public HTMLReportGenerator() {
	}

	/**
	 * tasks is shared by all jobs and keyed by report job id. This job's entry exists only while
	 * this call runs, so cancelReportJob can reach the running task.
	 */
	public void generateReport(ReportEngine engine,
			ReportExecutionInputInfo reportInputInfo, Hashtable tasks)
			throws ReportExecutionException {

		String reportFileName = reportInputInfo.getReportFileName();
 
		String reportOutputFolderName = reportInputInfo.getOutputFolderName();
		String reportOutputFileName   = reportInputInfo.getOutputFileName();

		// For example, folder "/tmp/out" and file "r.html" give "/tmp/out/r.html" on Unix.
		String outputFileName = reportOutputFolderName + File.separator + reportOutputFileName;

		// For example, "/tmp/out/image". It is shared by every report written to the same folder.
		String imageDir = reportOutputFolderName + File.separator + "image";

		File  fImage = new File(imageDir);
		
		// Also creates any missing parent folders. The return value is not checked, so a folder
		// that already exists is accepted.
		fImage.mkdirs();
		
		IRunAndRenderTask htmlRenderTask = null;
		
		try {
			// open report design
			IReportRunnable design = engine.openReportDesign(reportFileName);	
			
			// If the design fails to open, htmlRenderTask stays null and the finally block skips
			// close().
			htmlRenderTask = engine.createRunAndRenderTask(design);
			
			// Register the ROTD's task so it can be cancelled later
			tasks.put(new Long(reportInputInfo.getReportJobId()), htmlRenderTask);
			
			// set output locale
			htmlRenderTask.setLocale(new ULocale(reportInputInfo.getLocaleString()));
			
			HTMLRenderContext renderContext = new HTMLRenderContext( );

			renderContext.setImageDirectory( imageDir );
			
			HashMap htmlRenderContextMap = new HashMap( );
			htmlRenderContextMap.put( "HTML_RENDER_CONTEXT", renderContext );
			
			// Stash the Report Context in the App Context so that the user's scripts can be passed additional information such as the logged in user.
			htmlRenderContextMap.put("MXREPORTCONTEXT", reportInputInfo.getMxReportContext());
			
			// Set the Report Context as the App Context for the Runtime Task so that the report context is available in
			// all the technology specific context (e.g. RunTime Context, HTML Context etc).  Thus, the user's scripts will know 
			// the logged in user information.
			htmlRenderTask.setAppContext(htmlRenderContextMap);
				
			HTMLRenderOption options = new HTMLRenderOption();
			options.setOutputFileName(outputFileName);
			options.setOutputFormat("html");
			
			htmlRenderTask.setRenderOption(options);
			
			ReportExecutionParameterData parameterData = reportInputInfo.getReportExecutionParameterData();
			
			// Each parameter is passed through unchanged. Parameter names must be Strings or the
			// cast throws.
			for (Iterator paramIterator = parameterData.getParameters(); paramIterator.hasNext();) {
				String paramName = (String)paramIterator.next();
				Object paramValue = parameterData.getParameter(paramName);
				htmlRenderTask.setParameterValue(paramName, paramValue);
			}
			
			htmlRenderTask.run();
		   
		} catch (Throwable t) {
			// Any Throwable, including Errors, is wrapped so callers see a single exception type.
			throw new ReportExecutionException(t.getMessage(), t);
		}
		finally {
			//
			// Unregister the ROTD's task to remove references to the runtime task
			//
			tasks.remove(new Long(reportInputInfo.getReportJobId()));
			
			if (htmlRenderTask != null) {
				htmlRenderTask.close();
			}

			// Freed whether the run ends normally, fails or is cancelled.
			reportInputInfo.getJdbcConnectionProvider().freeConnection();
		}
	}
}
