/*
 * Stand-in for the database middleware client's result: the rows of a JDBC result set, each column
 * as a string, columns counted from 0.
 */
package com.windfire.apis.data;

import java.sql.ResultSet;
import java.sql.SQLException;

public class asysDataResult {
	private final ResultSet rows;

	public asysDataResult(ResultSet aRows) {
		rows = aRows;
	}

	public boolean nextRow() throws SQLException {
		return rows.next();
	}

	public int getColCount() throws SQLException {
		return rows.getMetaData().getColumnCount();
	}

	public String getColValue(int aCol) throws SQLException {
		return rows.getString(aCol + 1);
	}

	public void close() {
		try {
			rows.getStatement().close();
		} catch (SQLException ignored) {
		}
	}
}
