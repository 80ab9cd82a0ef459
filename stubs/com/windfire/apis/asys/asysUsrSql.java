/*
 * Stand-in for the database middleware client's SQL call: runs the given query on the connection,
 * fetching at most aRows rows (0: all).
 */
package com.windfire.apis.asys;

import com.windfire.apis.asysConnectData;
import com.windfire.apis.data.asysDataResult;

import java.sql.SQLException;
import java.sql.Statement;

public class asysUsrSql {
	private final asysConnectData conn;
	private asysDataResult result;
	private String lastError;

	public asysUsrSql(asysConnectData aConn) {
		conn = aConn;
	}

	/**
	 * @return 0, or -1 with the cause in getLastError()
	 */
	public int open(String aSqlName, String aSql, int aRows) {
		try {
			Statement statement = conn.connection.createStatement();
			statement.setMaxRows(aRows);
			result = new asysDataResult(statement.executeQuery(aSql));
			return 0;
		} catch (SQLException e) {
			lastError = aSqlName + ": " + e.getMessage();
			return -1;
		}
	}

	public String getLastError() {
		return lastError;
	}

	public asysDataResult getResult() {
		return result;
	}
}
