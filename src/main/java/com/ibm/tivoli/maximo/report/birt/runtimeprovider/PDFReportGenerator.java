package com.ibm.tivoli.maximo.report.birt.runtimeprovider;

import com.ibm.icu.util.ULocale;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionException;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionInputInfo;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionParameterData;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.PDFRenderContext;
import org.eclipse.birt.report.engine.api.RenderOptionBase;
import org.eclipse.birt.report.engine.api.ReportEngine;

/**
 * Runs a report design and renders it as PDF in a single run-and-render task, writing one output
 * file.
 */
public class PDFReportGenerator implements ReportGenerator {

	public PDFReportGenerator() {
	}

	/**
	 * tasks is shared by all jobs and keyed by report job id. This job's entry exists only while
	 * this call runs, so cancelReportJob can reach it.
	 */
	public void generateReport(ReportEngine engine,
			ReportExecutionInputInfo reportInputInfo, Hashtable tasks)
			throws ReportExecutionException {

		String reportFileName = reportInputInfo.getReportFileName();
 
		String reportOutputFolderName = reportInputInfo.getOutputFolderName();
		String reportOutputFileName   = reportInputInfo.getOutputFileName();

		// For example, folder "/tmp/out" and file "r.pdf" give "/tmp/out/r.pdf" on Unix.
		String outputFileName = reportOutputFolderName + File.separator + reportOutputFileName;
		
		IRunAndRenderTask pdfRenderTask = null;

		try {
			// open report design
			IReportRunnable design = engine.openReportDesign(reportFileName);
			
			// If the design fails to open, pdfRenderTask stays null and the finally block skips
			// close().
			pdfRenderTask = engine.createRunAndRenderTask(design);

			// Register the ROTD's task so it can be cancelled later
			tasks.put(new Long(reportInputInfo.getReportJobId()), pdfRenderTask);
			
			// set output locale
			pdfRenderTask.setLocale(new ULocale(reportInputInfo.getLocaleString()));
			
			// Added to the app context with its default settings.
			PDFRenderContext pdfRenderContext = new PDFRenderContext();  
			
			HashMap pdfRenderContextMap = new HashMap( );
			pdfRenderContextMap.put( "PDF_RENDER_CONTEXT", pdfRenderContext);
			
			// Stash the Report Context in the App Context so that the user's scripts can be passed additional information such as the logged in user.
			pdfRenderContextMap.put("MXREPORTCONTEXT", reportInputInfo.getMxReportContext());
			
			// Set the Report Context as the App Context for the Runtime Task so that the report context is available in
			// all the technology specific context (e.g. RunTime Context, HTML Context etc).  Thus, the user's scripts will know 
			// the logged in user information.
			pdfRenderTask.setAppContext(pdfRenderContextMap);


			// A generic render option. The "pdf" format string selects the renderer.
			RenderOptionBase pdfRenderOptions = new RenderOptionBase();
			pdfRenderOptions.setOutputFileName(outputFileName);
			pdfRenderOptions.setOutputFormat("pdf");
			
			pdfRenderTask.setRenderOption(pdfRenderOptions);

			ReportExecutionParameterData parameterData = reportInputInfo.getReportExecutionParameterData();
			
			for (Iterator paramIterator = parameterData.getParameters(); paramIterator.hasNext();) {
				String paramName = (String)paramIterator.next();
				Object paramValue = parameterData.getParameter(paramName);
				pdfRenderTask.setParameterValue(paramName, paramValue);
			}
			
			pdfRenderTask.run();

		} catch (Throwable t) {
			// Any Throwable, including Errors, is wrapped so callers see a single exception type.
			throw new ReportExecutionException(t.getMessage(), t);
		}
		finally {
			//
			// Unregister the ROTD's task to remove references to the runtime task
			//
			tasks.remove(new Long(reportInputInfo.getReportJobId()));
			
			if (pdfRenderTask != null) {
				pdfRenderTask.close();
			}

			// Freed whether the run ends normally, fails or is cancelled.
			reportInputInfo.getJdbcConnectionProvider().freeConnection();
		}
	}
}
