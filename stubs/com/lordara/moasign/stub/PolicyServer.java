package com.lordara.moasign.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the certificate SDK's policy server (cannot be had): a JDK HttpServer on 127.0.0.1 at
 * the port the caller sets (0: any free one), answering the SDK's form POSTs (EUC-KR) by Action.
 * setStatus (the app has started) records the reqID in started. getFunc answers the policy named
 * PolicyName from policies, with a fresh Nonce kept for the reqID; an unknown name gets no PolicyList.
 * setResult takes returnValue "ret=N&retdata=...": for a login (ret=1) it verifies the signature sg
 * over the reqID's Nonce with the certificate cert and records the certificate's subject in results,
 * else it records "ret=N". A refused request gets HTTP 403.
 */
public class PolicyServer {
	public static final String CHARSET = "EUC-KR";
	/** Policies by name: entries param1.. go out as paramN, the others in the PolicyList. */
	public final Map<String, Map<String, String>> policies = new ConcurrentHashMap<>();
	public final Set<String> started = ConcurrentHashMap.newKeySet();
	public final Map<String, String> results = new ConcurrentHashMap<>();
	final Map<String, byte[]> nonces = new ConcurrentHashMap<>();
	final SecureRandom random = new SecureRandom();
	final HttpServer server;

	public interface Handler {
		/** The answer to a request's form fields; null refuses it. */
		String answer(Map<String, String> form) throws Exception;
	}

	public PolicyServer(int port) throws IOException {
		server = serve(port, form -> {
			String reqID = form.get("reqID");
			switch (String.valueOf(form.get("Action"))) {
			case "setStatus":
				started.add(reqID);
				return "OK";
			case "getFunc":
				return policy(reqID, form.get("PolicyName"));
			case "setResult":
				return result(reqID, parse(form.get("returnValue")));
			default:
				return null;
			}
		});
	}

	String policy(String reqID, String name) throws Exception {
		Map<String, String> policy = policies.get(name);
		if (policy == null)
			return "funcName=" + name;
		byte[] nonce = new byte[32];
		random.nextBytes(nonce);
		nonces.put(reqID, nonce);
		StringBuilder list = new StringBuilder("Nonce=" + enc(Base64.getEncoder().encodeToString(nonce)));
		StringBuilder params = new StringBuilder();
		int count = 0;
		for (Map.Entry<String, String> e : policy.entrySet()) {
			if (e.getKey().startsWith("param")) {
				// the SDK drops the value's first character, a type mark
				params.append('&').append(e.getKey()).append("=S").append(enc(e.getValue()));
				count++;
			} else
				list.append('&').append(e.getKey()).append('=').append(enc(e.getValue()));
		}
		return "funcName=" + name + "&PolicyList=" + enc(list.toString()) + "&paramcount=" + count + params;
	}

	String result(String reqID, Map<String, String> returnValue) throws Exception {
		if (!"1".equals(returnValue.get("ret"))) {
			results.put(reqID, "ret=" + returnValue.get("ret"));
			return "OK";
		}
		Map<String, String> login = parse(returnValue.get("retdata"));
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(login.get("cert").getBytes(CHARSET)));
		Signature signature = Signature.getInstance(cert.getSigAlgName());
		signature.initVerify(cert.getPublicKey());
		signature.update(nonces.get(reqID));
		if (!signature.verify(Base64.getMimeDecoder().decode(login.get("sg"))))
			return null;
		results.put(reqID, cert.getSubjectX500Principal().getName());
		return "OK";
	}

	static String enc(String value) throws IOException {
		return URLEncoder.encode(value, CHARSET);
	}

	/** The decoded values of "k=v&k=v". */
	public static Map<String, String> parse(String pairs) throws IOException {
		Map<String, String> values = new HashMap<>();
		for (String pair : pairs.split("&"))
			if (pair.indexOf('=') > 0)
				values.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), CHARSET));
		return values;
	}

	/** A server on 127.0.0.1 at port that answers each form POST through handler. */
	public static HttpServer serve(int port, Handler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String answer;
			try {
				answer = handler.answer(parse(new String(exchange.getRequestBody().readAllBytes(), CHARSET)));
			} catch (Exception e) {
				answer = null;
			}
			byte[] body = (answer == null ? "refused" : answer).getBytes(CHARSET);
			exchange.sendResponseHeaders(answer == null ? 403 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/** The port it listens at. */
	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
