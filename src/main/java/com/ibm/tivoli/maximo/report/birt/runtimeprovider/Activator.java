package com.ibm.tivoli.maximo.report.birt.runtimeprovider;

import com.ibm.tivoli.maximo.report.birt.logging.ReportLogger;
import com.ibm.tivoli.maximo.report.birt.logging.ReportLoggerFactory;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionTaskProvider;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportRuntimeTempLocation;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * 
 * Activates this bundle during OSGI startup.
 * @see BundleActivator
 */

public class Activator implements BundleActivator {

    /**
     * Kept so stop() can unregister the generators that start() put on this instance; it stays
     * null until start() reaches the creation step.
     */
    private ReportExecutionTaskImpl task = null;
    
	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
	    String packageName; 
	    ReportLogger reportLogger = null;

	    // The same logger name is used by start, stop and report execution, so one setting
	    // controls all their debug output.
	    reportLogger = ReportLoggerFactory.getLogger("maximo.report.birt.admin.osgibundle");

	    if (reportLogger.isDebugEnabled()) {
			packageName = getClass().getPackage().getName();
			reportLogger.debug("Starting (" + packageName + ") bundle.");
	    }

		/*
		 * Set the System property "user.projectclasspath" to point to the Maximo Scripts Library Location.
		 * 
		 * This is needed to enable BIRT to pickup any JARs etc. that the user might have put in the Maximo
		 * Scripts Library location.  Normally the "user.projectclasspath" is set by the BIRT Report Designer
		 * on the user's machine pointing to the Scripts Library in the user's workspace.
		 * The engine reads it when it is built, so it is set before the task is created.
		 */
	    System.setProperty ("user.projectclasspath", ReportRuntimeTempLocation.getScriptsLibLocation());
	    if (reportLogger.isDebugEnabled()) {
	    	reportLogger.debug("Setting Scripts Library location to " + ReportRuntimeTempLocation.getScriptsLibLocation());
	    }

		// Creating the task also builds the report engine. The provider is given this instance
		// only once every generator is added.
		task = new ReportExecutionTaskImpl();
		
		//
		// Register report generators for supported output formats
		//
		task.registerReportGenerator("html", new HTMLReportGenerator());
	    if (reportLogger.isDebugEnabled()) {
	    	reportLogger.debug("Registered HTML report generator.");
	    }
	    
		// The keys must match the format names that executeReport looks up.
		task.registerReportGenerator("pdf", new PDFReportGenerator());
	    if (reportLogger.isDebugEnabled()) {
	    	reportLogger.debug("Registered PDF report generator.");
	    }
	    
		// This "xls" entry also serves "xlsx" and "xls_spudsoft" requests, which executeReport
		// maps to "xls".
		task.registerReportGenerator("xls", new XLSReportGenerator());
	    if (reportLogger.isDebugEnabled()) {
	    	reportLogger.debug("Registered XLS report generator.");
	    }
		ReportExecutionTaskProvider.setReportExecutionTask(task);
		
    	
	    if (reportLogger.isDebugEnabled()) {
	    	packageName = getClass().getPackage().getName();
	    	reportLogger.debug("Started (" + packageName + ") bundle.");
	    }
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
	    String packageName; 
	    ReportLogger reportLogger = null;

	    reportLogger = ReportLoggerFactory.getLogger("maximo.report.birt.admin.osgibundle");
	    
	    if (reportLogger.isDebugEnabled()) {
		packageName = getClass().getPackage().getName();
		reportLogger.debug("Stopping (" + packageName + ") bundle.");
	    }

	    // The task is null if start() failed before creating it. In that case nothing is
	    // unregistered and the provider is left unchanged.
	    if (this.task != null)
	    {
			// These keys must be the same ones registered in start().
			task.unregisterReportGenerator("html");
			task.unregisterReportGenerator("pdf");
			task.unregisterReportGenerator("xls");
	    	
	    	// Clears the provider so no caller gets this task after the bundle has stopped.
	    	ReportExecutionTaskProvider.setReportExecutionTask(null);
	    }
	    
	    if (reportLogger.isDebugEnabled()) {
	    	reportLogger.debug("Unregistered HTML report generator.");
	    	reportLogger.debug("Unregistered PDF report generator.");
	    }
	    
	    if (reportLogger.isDebugEnabled()) {
	    	packageName = getClass().getPackage().getName();
	    	reportLogger.debug("Stopped (" + packageName + ") bundle.");
	    }
	}
}
