/*
 * Stand-in for the host application's JDBC connection provider of one report job.
 */
package com.ibm.tivoli.maximo.report.birt.runtime;

import java.sql.Connection;
import java.sql.SQLException;

public class ReportJdbcConnectionProvider {

	private Connection connection;

	public ReportJdbcConnectionProvider(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Closes the connection the host handed in, if there is one.
	 */
	public void freeConnection() throws SQLException {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
