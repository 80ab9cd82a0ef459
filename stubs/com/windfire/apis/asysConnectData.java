/*
 * Stand-in for the database middleware client's connection (the middleware server cannot be had):
 * it opens a JDBC connection to the H2 database server at aServerIp:aServerPort, whose in-memory
 * database aDbName then runs the SQL that asysUsrSql is given.
 */
package com.windfire.apis;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class asysConnectData {
	public final Connection connection;

	public asysConnectData(String aServerIp, int aServerPort, String aId, String aPw, String aDbName) throws SQLException {
		Properties info = new Properties();
		info.setProperty("user", aId);
		info.setProperty("password", aPw);
		connection = new org.h2.Driver().connect("jdbc:h2:tcp://" + aServerIp + ":" + aServerPort + "/mem:" + aDbName, info);
	}

	public void close() {
		try {
			connection.close();
		} catch (SQLException ignored) {
		}
	}
}
