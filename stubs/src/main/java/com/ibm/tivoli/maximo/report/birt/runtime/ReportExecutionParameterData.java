/*
 * Stand-in for the host application's report parameter values, by parameter name.
 */
package com.ibm.tivoli.maximo.report.birt.runtime;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportExecutionParameterData {

	private Map parameters = new LinkedHashMap();

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public Iterator getParameters() {
		return parameters.keySet().iterator();
	}

	public Object getParameter(String name) {
		return parameters.get(name);
	}
}
