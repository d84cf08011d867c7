/*
 * Stand-in for the host application's input of one report job, set by the host.
 */
package com.ibm.tivoli.maximo.report.birt.runtime;

import java.util.Map;

public class ReportExecutionInputInfo {

	private long reportJobId;
	private String reportFileName;
	private String outputFormat;
	private String outputFolderName;
	private String outputFileName;
	private String localeString;
	/** What the host tells report scripts, such as the user who runs the report. */
	private Map mxReportContext;
	private ReportExecutionParameterData reportExecutionParameterData = new ReportExecutionParameterData();
	private ReportJdbcConnectionProvider jdbcConnectionProvider;

	public long getReportJobId() {
		return reportJobId;
	}

	public void setReportJobId(long reportJobId) {
		this.reportJobId = reportJobId;
	}

	public String getReportFileName() {
		return reportFileName;
	}

	public void setReportFileName(String reportFileName) {
		this.reportFileName = reportFileName;
	}

	public String getOutputFormat() {
		return outputFormat;
	}

	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

	public String getOutputFolderName() {
		return outputFolderName;
	}

	public void setOutputFolderName(String outputFolderName) {
		this.outputFolderName = outputFolderName;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}

	public String getLocaleString() {
		return localeString;
	}

	public void setLocaleString(String localeString) {
		this.localeString = localeString;
	}

	public Map getMxReportContext() {
		return mxReportContext;
	}

	public void setMxReportContext(Map mxReportContext) {
		this.mxReportContext = mxReportContext;
	}

	public ReportExecutionParameterData getReportExecutionParameterData() {
		return reportExecutionParameterData;
	}

	public ReportJdbcConnectionProvider getJdbcConnectionProvider() {
		return jdbcConnectionProvider;
	}

	public void setJdbcConnectionProvider(ReportJdbcConnectionProvider jdbcConnectionProvider) {
		this.jdbcConnectionProvider = jdbcConnectionProvider;
	}
}
