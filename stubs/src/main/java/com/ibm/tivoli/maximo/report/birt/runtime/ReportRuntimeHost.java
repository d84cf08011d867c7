/*
 * Stand-in for the host application: it starts an OSGi framework, installs and starts the runtime
 * provider bundle, runs one report job through the task that the bundle publishes, then stops
 * the framework.
 *
 * Arguments: design file, output format, output folder, output file name, locale, then
 * name=value parameters. System properties: "report.bundle" (the bundle jar),
 * "report.cancel.delay" (milliseconds after which the running job is cancelled).
 */
package com.ibm.tivoli.maximo.report.birt.runtime;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class ReportRuntimeHost {

	public static void main(String[] args) throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		// The bundle imports only org.osgi.framework: the host's API, the engine and ICU come
		// from the class loader that loaded the framework.
		config.put(Constants.FRAMEWORK_BOOTDELEGATION, "com.ibm.tivoli.maximo.report.birt.runtime,"
				+ "com.ibm.tivoli.maximo.report.birt.logging,org.eclipse.birt.*,com.ibm.icu.*");
		config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK);
		config.put(Constants.FRAMEWORK_STORAGE, new File(new File(ReportRuntimeTempLocation.getLogsLocation()).getParentFile(), "osgi").getPath());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		int status = 0;
		try {
			String bundle = System.getProperty("report.bundle", "target/runtimeprovider.jar");
			framework.getBundleContext().installBundle(new File(bundle).toURI().toString()).start();
			runReport(ReportExecutionTaskProvider.getReportExecutionTask(), args);
		} catch (Exception e) {
			System.err.println("Report failed: " + e.getMessage());
			status = 1;
		} finally {
			framework.stop();
			framework.waitForStop(0);
		}
		if (status != 0) {
			System.exit(status);
		}
	}

	private static void runReport(final ReportExecutionTask task, String[] args) throws Exception {
		final long jobId = System.currentTimeMillis();
		ReportExecutionInputInfo inputInfo = new ReportExecutionInputInfo();
		inputInfo.setReportJobId(jobId);
		inputInfo.setReportFileName(new File(args[0]).getAbsolutePath());
		inputInfo.setOutputFormat(args[1]);
		inputInfo.setOutputFolderName(new File(args[2]).getAbsolutePath());
		inputInfo.setOutputFileName(args[3]);
		inputInfo.setLocaleString(args[4]);
		for (int i = 5; i < args.length; i++) {
			int split = args[i].indexOf('=');
			inputInfo.getReportExecutionParameterData().setParameter(args[i].substring(0, split), args[i].substring(split + 1));
		}
		Map reportContext = new HashMap();
		reportContext.put("USERNAME", System.getProperty("user.name"));
		inputInfo.setMxReportContext(reportContext);
		inputInfo.setJdbcConnectionProvider(new ReportJdbcConnectionProvider(null));

		final Long cancelDelay = Long.getLong("report.cancel.delay");
		if (cancelDelay != null) {
			new Thread() {
				public void run() {
					try {
						Thread.sleep(cancelDelay.longValue());
						System.out.println("Cancelling job " + jobId);
						task.cancelReportJob(jobId);
					} catch (Exception e) {
						System.err.println("Cancel failed: " + e.getMessage());
					}
				}
			}.start();
		}
		task.executeReport(inputInfo);
		task.removeReportJob(jobId);
		System.out.println("Job " + jobId + " ended: " + new File(args[2], args[3]).getAbsolutePath());
	}
}
