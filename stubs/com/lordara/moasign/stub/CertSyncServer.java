package com.lordara.moasign.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the certificate-sync server (cannot be had): a JDK HttpServer on 127.0.0.1 at the port
 * the caller sets (0: any free one), answering the SDK's form POSTs (EUC-KR) by Action with
 * "OK$data", or "FAIL$reason". EXPORT keeps EncCert under a new code of Size digits and answers the
 * code; IMPORT by AuthNum answers the EncCert kept under that code; GET_STATUS answers its status
 * ("EXPORTED", "IMPORTED" once imported, or what SET_STATUS set).
 */
public class CertSyncServer {
	/** By code: the EncCert and its status. */
	final Map<String, String[]> exports = new ConcurrentHashMap<>();
	final SecureRandom random = new SecureRandom();
	final HttpServer server;

	public CertSyncServer(int port) throws IOException {
		server = PolicyServer.serve(port, form -> {
			String[] export = exports.get(String.valueOf(form.get("AuthNum")));
			String action = String.valueOf(form.get("Action"));
			if (action.equals("EXPORT"))
				return "OK$" + keep(form.get("EncCert"), Integer.parseInt(form.get("Size")));
			if (export == null)
				return "FAIL$no certificate under this code";
			if (action.equals("IMPORT"))
				export[1] = "IMPORTED";
			else if (action.equals("SET_STATUS"))
				export[1] = form.get("Status");
			else if (!action.equals("GET_STATUS"))
				return "FAIL$unknown action";
			return "OK$" + (action.equals("IMPORT") ? export[0] : export[1]);
		});
	}

	String keep(String encCert, int size) {
		String code;
		do {
			StringBuilder digits = new StringBuilder();
			for (int i = 0; i < size; i++)
				digits.append(random.nextInt(10));
			code = digits.toString();
		} while (exports.putIfAbsent(code, new String[] {encCert, "EXPORTED"}) != null);
		return code;
	}

	/** The port it listens at. */
	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
