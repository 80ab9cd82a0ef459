/*
 * Encodes name/value pairs as an EUC-KR url-encoded form and posts it with HttpURLConnection on a
 * newly started thread. execute therefore returns at once, and the handler is called from that
 * background thread, not the caller's. The policy overload reads the url and SESSION entries and
 * passes them to the string form.
 */
package com.lordara.moasign.client.sdk.out;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Posts form fields (EUC-KR) to a MoaSign server on a background thread; the answer's body goes to
 * the handler, a failure to its handleError.
 */
public class MoaSignHttpClient {
	public static final String CHARSET = "EUC-KR";

	/** Posts to the policy's url, with its SESSION as the cookie. */
	public void execute(MoaSignPolicy policy, ArrayList<NameValuePair> postParams, MoaSignResponseHandler handler) {
		execute(policy.getString("url"), policy.getString("SESSION"), postParams, handler);
	}

	public void execute(final String url, final String sessId, final ArrayList<NameValuePair> postParams, final MoaSignResponseHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder form = new StringBuilder();
					// Pairs are joined with '&' and a null value is sent as empty; for example
					// (a,"x y") and (b,null) encode as a=x+y&b=.
					for (NameValuePair p : postParams)
						form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getName(), CHARSET)).append('=')
								.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), CHARSET));
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
					// An empty or null session sends no Cookie header. Line breaks are removed so
					// the value stays a single header line.
					if (sessId != null && sessId.length() > 0)
						con.setRequestProperty("Cookie", sessId.replace("\n", ""));
					OutputStream out = con.getOutputStream();
					out.write(form.toString().getBytes(CHARSET));
					out.close();
					// getResponseCode completes the exchange. A status of 400 or more goes to
					// handleError without reading the body.
					int status = con.getResponseCode();
					if (status >= 400)
						handler.handleError("HTTP " + status);
					else
						handler.handleResponse(new String(con.getInputStream().readAllBytes(), CHARSET));
				} catch (Exception e) {
					// Every exception, from encoding to connection and reading, is logged and then
					// handed to handleError as its toString text.
					IniSafeLog.error(e.toString(), e);
					handler.handleError(e.toString());
				}
			}
		}).start();
	}
}
