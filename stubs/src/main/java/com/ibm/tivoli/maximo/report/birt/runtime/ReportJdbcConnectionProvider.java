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
	 * Closes the connection the host handed in, if there is one. Generators call this in a
	 * finally block, so a failure to close is unchecked.
	 */
	public void freeConnection() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
			connection = null;
		}
	}
}
