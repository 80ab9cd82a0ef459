package com.lordara.moasign.client.sdk.facade;

import android.content.Context;

import com.lordara.moasign.client.sdk.biz.MoaSignURLEncoder;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.xsafe.cert.CertInfo;
import com.lordara.xsafe.cert.INIXSAFEException;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <b>MoaSign 서버와 전자서명모듈간 인증연동 서비스 클래스</b>
 * 
 *
 */
public class CertSync extends MoaSignCommon {
	
	/**
	 * These strings are sent as request field names and values, so changing any spelling changes
	 * what goes on the wire.
	 */
	public static final String IMPORT_CERTIFICATE = "IMPORT";
	public static final String PROTOCOL_VERSION_11 = "1.1";
	public static final String PROTOCOL_VERSION_12 = "1.2";
	public static final String SVER = "SVer";
	public static final String ACTION = "Action";
	public static final String REQ_AUTH_CODE = "REQ_AUTHCODE";
	public static final String SIZE = "Size";
	public static final String AUTH_CODE = "AuthNum";
	public static final String ACTION_GET_STATUS = "GET_STATUS";
	public static final String ACTION_SET_STATUS = "SET_STATUS";
	public static final String STATUS = "Status";
	public static final String EXPORT_CERTIFICATE = "EXPORT";
	public static final String ENC_CERT = "EncCert";

	public CertSync(Context context, MoaSignPolicy moaSignPolicy) {
		super(context, moaSignPolicy);
	}

	/**
	 * <b>MoaSign 서버와 전자서명모듈간 인증연동 서비스 클래스</b>생성자
	 * @param context
	 * @param policy
	 */
	public CertSync(Context context,HashMap<String, String> policy){
		super(context,policy); 
	}
	
	/**
	 * Sends params through mMoaSignConnection and unwraps the server reply before the caller's
	 * handler sees it. Connection errors pass through unchanged. Only a reply whose first
	 * '$'-separated segment is "OK" counts as success.
	 */
	public final void sendRequest(String roamingUrl, String sessionId,
			ArrayList<NameValuePair> params,
			final MoaSignResponseHandler handler) {
		mMoaSignConnection.execute(roamingUrl, sessionId, params,
				new MoaSignResponseHandler() {
					@Override
					public void handleError(String errCode) {
						handler.handleError(errCode);
					}

					@Override
					public void handleResponse(String data) {
						IniSafeLog.debug("response: " + data);
						// A null, empty or whitespace-only body is reported as an error, so the
						// caller never gets a success for an empty body.
						if (data == null || data.trim().equals("")) {
							handler.handleError("response is null");
						} else {
							// 응답 형식: "OK$<데이터>" 또는 오류 메시지
							String[] resultArr = data.trim().split("\\$");
							// Example: "  OK$abc " is trimmed and split into ["OK", "abc"], and
							// handleResponse receives "abc". Text after a second '$' is not
							// forwarded, and "OK" or "OK$" alone gives "".
							if (resultArr[0].equals("OK")) {
								handler.handleResponse(resultArr.length > 1 ? resultArr[1] : "");
							} else {
								// The error path passes the original untrimmed body, not the split
								// parts.
								handler.handleError(data);
							}
						}

					}
				});
	}

	/**
	 * certInfo 정보를 password 를 이용해 EncCert 포맷으로 반환합니다. 
	 * @param certInfo
	 * @param password
	 * @return EncCert 포맷 인증서 정보
	 * @throws MoaSignClientSdkException
	 */
	public String generatePkcs12Data(CertInfo certInfo, char[] password) 
	throws MoaSignClientSdkException{
		String encodedEncCert = null;
		// Every failure from the export, whatever its type, surfaces as code 2014, and the
		// original exception is kept as the cause.
		try {
			encodedEncCert = certificateManager.exportCertificate_v12(certInfo.index, password);
		} catch (Exception e) {
			int errorCode = MoaSignClientSdkException.BIZ_2014;
			String errorMessage = MoaSignClientSdkException.errorMsgMap.get(errorCode);
			throw new MoaSignClientSdkException(e, errorCode, errorMessage);
		}
		return encodedEncCert;
	}

	/**
	 * certInfo 정보를 password 를 이용해 EncCert 포맷으로 반환합니다.
	 * @param certInfo
	 * @param password
	 * @return EncCert 포맷 인증서 정보
	 * @throws MoaSignClientSdkException
	 * @deprecated Use generatePkcs12Data(CertInfo certInfo, char[] password) instead
	 */
	@Deprecated
	public String generatePkcs12Data(CertInfo certInfo, String password) throws MoaSignClientSdkException {
		// The password must not be null, because toCharArray is called before anything else.
		return generatePkcs12Data(certInfo, password.toCharArray());
	}

	/**
	 * certInfo 정보를 password 를 이용해 EncCert 포맷으로 반환합니다. 
	 * @param certInfo
	 * @param password
	 * @param privateKeyAbsString
	 * @return EncCert 포맷 인증서 정보
	 * @throws MoaSignClientSdkException
	 */
	public String generatePkcs12Data(CertInfo certInfo, char[] password,boolean privateKeyAbsString) 
	throws MoaSignClientSdkException{
		String encodedEncCert = null;
		// Uses the same 2014 mapping as the two-argument overload. privateKeyAbsString is only
		// handed through to the manager.
		try {
			encodedEncCert = certificateManager.exportCertificate_v12(certInfo.index, password,privateKeyAbsString);
		} catch (Exception e) {
			int errorCode = MoaSignClientSdkException.BIZ_2014;
			String errorMessage = MoaSignClientSdkException.errorMsgMap.get(errorCode);
			throw new MoaSignClientSdkException(e, errorCode, errorMessage);
		}
		return encodedEncCert;
	}

	/**
	 * Moasign 1.1 API 입니다.<br>
	 * Moasign서버에서 발급한 Action이 REQ_AUTHCODE이며 SVer이 1.1인 인증번호를 받아옵니다.
	 * @param handler
	 */
	public void getAuthCode_v11(final MoaSignResponseHandler handler){
		String roamingUrl = mMoaSignPolicy.getString("RoamingURL");
		String sessionId = mMoaSignPolicy.getString("sessionId");
		String authenticationNumber = mMoaSignPolicy.getString("AuthenticationNumber");

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(SVER, PROTOCOL_VERSION_11));
		params.add(new BasicNameValuePair(ACTION, REQ_AUTH_CODE));
		// The AuthenticationNumber policy value is sent in the Size field, not in AuthNum.
		params.add(new BasicNameValuePair(SIZE, authenticationNumber));
		sendRequest(roamingUrl, sessionId, params, handler);
	}
	
	/**
	 * Moasign 1.2 API 입니다.<br>
	 * Moasign서버에서 발급한 Action이 EXPORT, SVer이 1.2인 Moasign서버에서 인증번호를 받아옵니다.<br>
	 * @param encCert certInfo로부터 generatePkcs12Data를 이용해 생성한 값을 넣습니다.
	 * @param handler
	 */
	public void getAuthCode_v12(String encCert, final MoaSignResponseHandler handler){
		String roamingUrl = mMoaSignPolicy.getString("RoamingURL");
		String sessionId = mMoaSignPolicy.getString("sessionId");
		String authenticationNumber = mMoaSignPolicy.getString("AuthenticationNumber");

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(SVER, PROTOCOL_VERSION_12));
		params.add(new BasicNameValuePair(ACTION, EXPORT_CERTIFICATE));
		params.add(new BasicNameValuePair(SIZE, authenticationNumber));
		// encCert is sent as given, and this method adds no encoding of its own.
		params.add(new BasicNameValuePair(ENC_CERT, encCert));

		sendRequest(roamingUrl, sessionId, params, handler);
	}
	
	/**
	 * MoaSign서버에서 인증서를 반환 받습니다.<br>
	 * Action이 IMPORT, SVer이 1.1인 요청에 인증번호를 입력해 인증서를 반환 받습니다.<br>
	 * @param authCode
	 * @param handler
	 */
	public void getCertificateFromServer(String authCode, final MoaSignResponseHandler handler){
		String roamingUrl = mMoaSignPolicy.getString("RoamingURL");
		String sessionId = mMoaSignPolicy.getString("sessionId");

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(SVER, PROTOCOL_VERSION_11));
		params.add(new BasicNameValuePair(ACTION, IMPORT_CERTIFICATE));
		// The code goes out under the field name AuthNum.
		params.add(new BasicNameValuePair(AUTH_CODE, authCode)); 

		sendRequest(roamingUrl, sessionId, params, handler);
	}

	/**
	 * MoaSign서버에서 인증서 상태 확인을 합니다.<br>
	 * Action이 GET_STATUS, SVer이 1.2인 요청으로 Moasign서버에 인증서 상태를 질의합니다.<br>
	 * @param authCode
	 * @param handler
	 */
	public void getStatus(String authCode,final MoaSignResponseHandler handler){
		String roamingUrl = mMoaSignPolicy.getString("RoamingURL");
		String sessionId = mMoaSignPolicy.getString("sessionId");
		

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// This is the same field set as getCertificateFromServer except for the version and
		// action.
		params.add(new BasicNameValuePair(SVER, PROTOCOL_VERSION_12));
		params.add(new BasicNameValuePair(ACTION, ACTION_GET_STATUS));		
		params.add(new BasicNameValuePair(AUTH_CODE, authCode)); 
		
		sendRequest(roamingUrl, sessionId, params, handler);
	}

	/**
	 * Action이 IMPORT, SVer이 1.2이며 sEncCert값을 포함하는 String(message)를 서버로 부터 반환 받습니다.<br>
	 * 반환 받은 message는 saveEncCertData를 이용해<br> 
	 * 전자서명 모듈에 인증서를 저장합니다.<br>
	 * @param authCode
	 * @param handler
	 */
	public void importCertificate(String authCode, final MoaSignResponseHandler handler){		
		String roamingUrl = mMoaSignPolicy.getString("RoamingURL");
		String sessionId = mMoaSignPolicy.getString("sessionId");

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(SVER, PROTOCOL_VERSION_12));
		params.add(new BasicNameValuePair(ACTION, IMPORT_CERTIFICATE));
		params.add(new BasicNameValuePair(AUTH_CODE, authCode)); 
		sendRequest(roamingUrl, sessionId, params, handler);
	}
	/**
	 * Moasign서버에서 불러온 인증서를 지정된 password를 사용해 저장합니다.<br>
	 * 
	 * @param authCode Moasign서버에서 발급한 인증번호
	 * @param password 전자서명모듈에 저장하기 위해 사용자가 지정한 password
	 * @param handler
	 */
	public void importAndSaveCertificate(String authCode, final String password, final MoaSignResponseHandler handler){	
		String roamingUrl = mMoaSignPolicy.getString("RoamingURL");
		String sessionId = mMoaSignPolicy.getString("sessionId");

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(SVER, PROTOCOL_VERSION_12));
		params.add(new BasicNameValuePair(ACTION, IMPORT_CERTIFICATE));
		params.add(new BasicNameValuePair(AUTH_CODE, authCode)); 
		// The wrapper turns the reply into a stored certificate. The caller sees "OK" when
		// saveEncCertData returns true, "ERROR" when it returns false, and the mapped error
		// message when it throws.
		sendRequest(roamingUrl, sessionId, params, new MoaSignResponseHandler() {
			
			@Override
			public void handleResponse(String headerValue) {
				try {
					// headerValue is already the part after "OK$", because sendRequest removed the
					// prefix.
					if(saveEncCertData(headerValue,password.toCharArray())) {
						handler.handleResponse("OK");
					} else {
						handler.handleError("ERROR");
					}
				} catch (MoaSignClientSdkException e) {
					handler.handleError(e.getErrorMessage());
				}
			}
			
			@Override
			public void handleError(String errCode) {
				handler.handleError(errCode);
			}
		});
	}
	/**
	 * 인증서의 상태를 지정합니다.<br>
	 * @param authCode
	 * @param status 인증서 상태값
	 * @param handler
	 */
	public void setStatus(String authCode, String status,final MoaSignResponseHandler handler){
		String roamingUrl = mMoaSignPolicy.getString("RoamingURL");
		String sessionId = mMoaSignPolicy.getString("sessionId");
		// Unlike the other requests, SET_STATUS takes its SVer from the ExportProtocolVersion
		// policy entry instead of a fixed constant.
		String protocolVersion = mMoaSignPolicy.getString("ExportProtocolVersion");

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(SVER, protocolVersion));
		params.add(new BasicNameValuePair(ACTION, ACTION_SET_STATUS));
		params.add(new BasicNameValuePair(AUTH_CODE, authCode)); 
		params.add(new BasicNameValuePair(STATUS, status)); 

		sendRequest(roamingUrl, sessionId, params, handler);
	}

	/**
	 * ReturnValue생성함수
	 * @return
	 */
	public String makeCertSyncReturnValue() {
		// Each entry becomes "&key=value", with only the value URL-encoded in mCharSet. The result
		// starts with '&', is empty when there are no entries, and follows the key set's iteration
		// order.
		StringBuffer sb = new StringBuffer();
		for (String k : userDefinedReturnValues.keySet()) {
			sb.append("&"+k+"="+MoaSignURLEncoder.encode(userDefinedReturnValues.get(k),mCharSet));
		}
		return sb.toString();
	}

	/**
	 * String으로 변환한 데이터를 xsafe정보를 사용해 저장합니다.
	 * @param data
	 * @param password
	 * @return
	 * @deprecated Use saveCertificate(String data, char[] password) instead
	 */
	@Deprecated
	public boolean saveCertificate(String data, String password) {
		return saveCertificate(data, password.toCharArray());
	}

	/**
	 * String으로 변환한 데이터를 xsafe정보를 사용해 저장합니다.
	 * @param data
	 * @param password
	 * @return
	 */
	public boolean saveCertificate(String data, char[] password) {
		return certificateManager.importCertificate(password, data);
	}
	
	/**
	 * Moasign 1.1 API 입니다.<br>
	 * sEncCert값을 포함하지 않는 String(message)를 서버로 부터 반환 받습니다.<br>
	 * @param sessionId
	 * @param handler
	 */
	public void saveCertificate(String sessionId,final MoaSignResponseHandler handler){		
		String roamingUrl = mMoaSignPolicy.getString("RoamingURL");

		//Make post field 
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only SVer and Action are sent here, with no AuthNum field.
		params.add(new BasicNameValuePair(SVER, PROTOCOL_VERSION_11));
		params.add(new BasicNameValuePair(ACTION, IMPORT_CERTIFICATE));
		
		sendRequest(roamingUrl, sessionId, params, handler);
	}

	/**
	 * String으로 변환한 데이터를 xsafe정보를 사용해 저장합니다.
	 * @param data
	 * @param password
	 * @return
	 * @throws MoaSignClientSdkException 
	 * @deprecated Use saveCertificateEx(String data, char[] password) instead
	 */
	@Deprecated
	public boolean saveCertificateEx(String data, String password) throws MoaSignClientSdkException {
		return saveCertificateEx(data, password.toCharArray());
	}

	/**
	 * String으로 변환한 데이터를 최신 암호 모듈의 xsafe정보를 사용해 저장합니다.<br>
	 * @param data
	 * @param password
	 * @return
	 * @throws MoaSignClientSdkException
	 */
	public boolean saveCertificateEx(String data, char[] password) throws MoaSignClientSdkException {
		try {
			// Xsafe errors are translated through toClientSdkException, so callers see 12xx codes.
			return certificateManager.importCertificateEX(password, data);
		} catch (INIXSAFEException e) {
			throw toClientSdkException(e);
		}
	}

	/**
	 * String으로 변환한 데이터를 이용해 인증서를 저장하고 저장된 경로를 반환합니다.
	 * @param data
	 * @param password
	 * @return
	 * @deprecated Use saveCertificateToReturnPath(String data, char[] password)
	 */
	@Deprecated
	public String[] saveCertificateToReturnPath(String data, String password) throws MoaSignClientSdkException {
		return saveCertificateToReturnPath(data, password.toCharArray()); 
	}

	/**
	 * String으로 변환한 데이터를 이용해 인증서를 저장하고 저장된 경로를 반환합니다.
	 * @param data
	 * @param password
	 * @return
	 * @throws MoaSignClientSdkException
	 */
	public String[] saveCertificateToReturnPath(String data, char[] password) throws MoaSignClientSdkException {
		try {
			return certificateManager.importCertificateReturnPath(password, data);
		} catch (INIXSAFEException e) {
			// All xsafe errors collapse to code 2013 here instead of going through
			// toClientSdkException. The xsafe code survives only in the cause.
			int errorCode = MoaSignClientSdkException.BIZ_2013;
			String errorMessage = MoaSignClientSdkException.errorMsgMap.get(errorCode);
			throw new MoaSignClientSdkException(e, errorCode, errorMessage);
		}
	}

	/**
	 * (Base64)EncCert값을 포함하는 String(data)을 이용해 기기에 인증서를 저장합니다.
	 * @param encCertData
	 * @param password
	 * @return
	 * @deprecated Use saveEncCertData(String encCertData, char[] password) instead
	 */
	@Deprecated
	public boolean saveEncCertData(String encCertData, String password) throws MoaSignClientSdkException {
		return saveEncCertData(encCertData, password.toCharArray());
	}

	/**
	 * (Base64)EncCert값을 포함하는 String(data)을 이용해 기기에 인증서를 저장합니다.
	 * @param encCertData
	 * @param password
	 * @return
	 * @throws MoaSignClientSdkException
	 */
	public boolean saveEncCertData(String encCertData, char[] password) throws MoaSignClientSdkException {
		try {
			return certificateManager.importCertificate_v12(encCertData, password);
		} catch (INIXSAFEException e) {
			throw toClientSdkException(e);
		}
	}

	// xsafe 오류 코드를 client sdk 오류 코드로 변환
	public final MoaSignClientSdkException toClientSdkException(INIXSAFEException e) {
		String code = e.getErrorCode();
		int errorCode = 0;
		// The mapping is 1001-1004 to 1200-1203, 2001-2004 to 1204-1207, 4000-4004 to 1208-1212,
		// and anything else to 1213. Example: "2003" maps to 1206. Codes are compared as exact
		// strings.
		if(code.equals("1001")) errorCode = MoaSignClientSdkException.FCD_1200;
		else if(code.equals("1002")) errorCode = MoaSignClientSdkException.FCD_1201;
		else if(code.equals("1003")) errorCode = MoaSignClientSdkException.FCD_1202;
		else if(code.equals("1004")) errorCode = MoaSignClientSdkException.FCD_1203;
		else if(code.equals("2001")) errorCode = MoaSignClientSdkException.FCD_1204;
		else if(code.equals("2002")) errorCode = MoaSignClientSdkException.FCD_1205;
		else if(code.equals("2003")) errorCode = MoaSignClientSdkException.FCD_1206;
		else if(code.equals("2004")) errorCode = MoaSignClientSdkException.FCD_1207;
		else if(code.equals("4000")) errorCode = MoaSignClientSdkException.FCD_1208;
		else if(code.equals("4001")) errorCode = MoaSignClientSdkException.FCD_1209;
		else if(code.equals("4002")) errorCode = MoaSignClientSdkException.FCD_1210;
		else if(code.equals("4003")) errorCode = MoaSignClientSdkException.FCD_1211;
		else if(code.equals("4004")) errorCode = MoaSignClientSdkException.FCD_1212;
		else errorCode = MoaSignClientSdkException.FCD_1213;

		// The message is looked up in errorMsgMap by the mapped code, and the xsafe exception
		// stays attached as the cause.
		String errorMessage = MoaSignClientSdkException.errorMsgMap.get(errorCode);
		return new MoaSignClientSdkException(e, errorCode, errorMessage);
	}
	
	/**
	 * (Base64)EncCert값을 포함하는 String(data)을 이용해 encfree 옵션과 함께 기기에 인증서를 저장합니다.
	 * @param encCertData
	 * @param password
	 * @param encfree
	 * @return
	 * @throws MoaSignClientSdkException
	 */
	public boolean saveEncCertData(String encCertData, char[] password, boolean encfree) throws MoaSignClientSdkException {
		try {
			// encfree is only handed through to the manager. Error mapping is the same as in the
			// two-argument overload.
			return certificateManager.importCertificate_v12(encCertData, password,encfree);
		} catch (INIXSAFEException e) {
			throw toClientSdkException(e);
		}
	}
	
	/**
	 * certInfo 정보를 password 를 이용해 EncCert 포맷으로 반환합니다.
	 * @param certInfo
	 * @param password
	 * @param encKeyFree
	 * @return
	 * @throws MoaSignClientSdkException
	 * @deprecated Use generatePkcs12Data(CertInfo certInfo, char[] password,boolean encKeyFree) instead
	 */
	@Deprecated
	public String generatePkcs12Data(CertInfo certInfo, String password,boolean encKeyFree) 
			throws MoaSignClientSdkException {
		return generatePkcs12Data(certInfo, password.toCharArray(),encKeyFree);
	}
	
	/**
	 * (Base64)EncCert값을 포함하는 String(data)을 이용해 encKeyFree 옵션과 함께 기기에 인증서를 저장합니다.
	 * @param encCertData
	 * @param password
	 * @param encKeyFree
	 * @return
	 * @throws MoaSignClientSdkException
	 * @deprecated Use saveEncCertData(String encCertData, char[] password,boolean encKeyFree) instead
	 */
	@Deprecated
	public boolean saveEncCertData(String encCertData, String password, boolean encKeyFree) throws MoaSignClientSdkException {
		return saveEncCertData(encCertData, password.toCharArray(),encKeyFree);
	}
}
