/*
 * Sends requests to the server through MoaSignConnection. One request is a status notice whose
 * reply is ignored; the other requests a policy and parses the reply into the MoaSignPolicy passed
 * in. loadPolicy collects certificate IDs from the '.der' file names in the CaCertStorePath folder
 * and sends them with reqID and PolicyName. Its response handler writes funcName, the param
 * entries and the decoded PolicyList entries into the same policy object and then calls the
 * listener. Results reach the caller only through the IMoaSignLoadPolicy callbacks.
 */
package com.lordara.moasign.client.sdk.biz;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.IMoaSignLoadPolicy;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 인증서 정책 로드와 모아사인 클라이언트에서 오류발생과 같은 특정 상황에서 서버에 요청을 보낼 때
 * 사용한다.
 * 
 * 
 */
public class MoaSignPolicyLoader {
	/**
	 * Separators used both to build nothing here and to split the server response and the decoded
	 * PolicyList into key=value entries.
	 */
	public static final String DELEM = "&";
	public static final String EQUAL = "=";

	public static final String ACTION = "Action";
	public static final String ACTION_SET_STATUS = "setStatus";
	public static final String ACTION_GET_FUNCTION = "getFunc";
	
	public static final String POLICY_NAME = "policyName";
	public static final String CA_CERT_IDS = "CACertIDs";
	
    /**
     * Values stored under the policy key Mode. This loader itself writes only MODE_VERSION and
     * MODE_SIGNATURE.
     */
    public static final String MODE_LOGIN = "0";
    public static final String MODE_ISSUE = "1";
    public static final String MODE_SIGNATURE = "12";
    public static final String MODE_VERSION = "-1";

	public MoaSignConnection connection = null;
	
	/**
	 * Charset used to URL-decode the policy response. It is separate from MoaSignMsgGenerator's
	 * charSet.
	 */
	public String charSet = "EUC-KR";

	public MoaSignPolicyLoader() {
		connection = new MoaSignConnection();
	}	
	/**
	 * 클라이언트 실행 시 서버에 알림을 보낸다.
	 * 
	 * @param policy
	 */
	public void appStartNoti(MoaSignPolicy policy) {
		IniSafeLog.trace("App 실행 알림");
		
		String reqID = policy.getString("reqID");
		
		ArrayList nvpairs = new ArrayList();
		
		nvpairs.add(new BasicNameValuePair(ACTION, ACTION_SET_STATUS));
		nvpairs.add(new BasicNameValuePair("reqID", reqID));

		// Both callbacks are empty, so the server's reply and any connection error are ignored.
		connection.execute(policy, nvpairs, new MoaSignResponseHandler() {
			@Override
			public void handleResponse(String response) {
			}

			@Override
			public void handleError(String errorMsg) {
			}
		});
	}
	
	/**
	 * 서버에서 인증서 정책을 로드한다.
	 * 
	 * 
	 * @param policy
	 * @param listener
	 */
	public void loadPolicy(final MoaSignPolicy policy, final IMoaSignLoadPolicy listener) {
		IniSafeLog.debug("loadPolicy");
		String caIDs = null;
		
		final String caCertStorePath=policy.getString("CaCertStorePath");
		
		final ArrayList nvpairs = new ArrayList();
		
		String reqID = policy.getString("reqID");
		String policyName = policy.getString("policyName");
		
		StringBuffer buf = new StringBuffer();
		
		File certDir = new File(caCertStorePath);
		// If the folder does not exist, nothing is collected and CACertIDs is sent as an empty
		// string.
		if (certDir.exists()) {
			File[] files = certDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.exists()){
					String fName = f.getName();
					
					// The ID ends at the first dot, and each ID is followed by '|'. For example,
					// "abc.der" adds "abc|" and "abc.x.der" adds "abc|". A name with ".der"
					// anywhere in it, such as "a.der.bak", also matches, because lastIndexOf finds
					// it at any position.
					int derIndex = fName.lastIndexOf(".der");
					
					if (derIndex != -1){
						int findIdx = fName.indexOf(".");
						
						if (findIdx != -1){
							String ref = fName.substring(0,findIdx);
							buf.append(ref);
						}
						else {
							continue;
						}
						
						buf.append("|");
					}
				}
			}
		}
		
		caIDs = buf.toString();
		
		nvpairs.add(new BasicNameValuePair(ACTION, ACTION_GET_FUNCTION));
		nvpairs.add(new BasicNameValuePair("reqID", reqID));
		// The request parameter is named PolicyName, while its value is read from the policy key
		// policyName.
		nvpairs.add(new BasicNameValuePair("PolicyName", policyName));
		nvpairs.add(new BasicNameValuePair(CA_CERT_IDS, caIDs));
		
		IniSafeLog.debug("ACTION : "+ACTION_GET_FUNCTION);
        IniSafeLog.debug("REQID : "+reqID);
        IniSafeLog.debug("PolicyName : "+policyName);
        IniSafeLog.debug("CaIDs : "+caIDs);
        IniSafeLog.debug("ServerURL : "+policy.getString("url"));

        String sessionID = policy.getString("SESSION");
        IniSafeLog.debug("SESSION Prev : "+(sessionID != null ? "(set)" : "null"));
        // Line feeds are stripped from SESSION and the cleaned value is written back into the
        // policy before the request is sent.
        if(sessionID != null) {
        	String replaced = sessionID.replaceAll("\\n", "");
        	policy.setString("SESSION", replaced);

        }
        IniSafeLog.debug("SESSION Next : "+(policy.getString("SESSION") != null ? "(set)" : "null"));
		connection.execute(policy, nvpairs, new MoaSignResponseHandler() {
			@Override
			public void handleResponse(String response) {
				IniSafeLog.debug("response: "+response);

				try {
					/*** 응답 값 파싱 to 로컬 객체로. ***/

					String[] result = response.split(DELEM);
					int size = result.length;
					
					String policyString = "";

					for (int i = 0; i < size; i++) {
						if(result[i].startsWith("funcName")){
							// The whole entry is stored, including its "funcName=" prefix, and the
							// getVersion check below runs against that full string.
							policy.setString("funcName", result[i]);
						}			
						else if(result[i].startsWith("PolicyList"))
							policyString = result[i]; 
						else if(result[i].startsWith("param")){
							// A paramcount entry is stored as is. Other param entries drop the
							// first character of the value before decoding; for example,
							// "param1=_a%20b" stores "a b". An entry without '=' throws here and
							// ends up as BIZ_2008.
							String [] nameValue = result[i].split("=");
							if (nameValue[0].equalsIgnoreCase("paramcount")) {
								policy.setString(nameValue[0], nameValue[1]);
							}
							else {
								String valueTmp = MoaSignURLDecoder.decode(nameValue[1].substring(1), charSet);
								IniSafeLog.debug("@@ "+nameValue[0]+": "+valueTmp);
								
								policy.setString(nameValue[0], valueTmp);
							}
						}
					}
					
					String funcName = policy.getString("funcName", "");	
					IniSafeLog.debug("funcName : "+funcName);
					
					// A getVersion reply sets the Mode to MODE_VERSION and returns without parsing
					// PolicyList.
					if (funcName.matches(".*getVersion.*")){
						policy.setString("Mode", MODE_VERSION);
						listener.policyDidFinishLoading(policy);
						return;
					}
					
					IniSafeLog.debug("policyString: "+policyString);					
					// If no PolicyList entry arrived, policyString is empty, "".split("=") has one
					// element, and index 1 throws, which is reported as BIZ_2008. The list is
					// decoded once as a whole and then again per value.
					String temp = policyString.split(EQUAL)[1];

					temp = MoaSignURLDecoder.decode(temp, charSet);

					String[] pValues = temp.split(DELEM);
					size = pValues.length;

					for (int i = 0; i < size; i++) {
						String key = "", value = "";
						// An entry without '=' is stored under its whole text as the key, with an
						// empty value.
						int deli = pValues[i].indexOf(EQUAL);
						if (deli != -1) {
							key = pValues[i].substring(0, deli);
							value = MoaSignURLDecoder.decode(pValues[i].substring(deli + 1),charSet);
						} else
							key = pValues[i];
						// 서버로 부터 받은 CertUILanguage정책값은 사용하지 않음.
						if ("CertUILanguage".equalsIgnoreCase(key)) {
							IniSafeLog.debug("@@ 정책에서 받은 CertUILanguage값은 사용하지 않음");
						}
						else {
							IniSafeLog.debug(key + ": " + value);
							policy.setString(key, value);
						}
					}
					String mode = policy.getString("Mode");
					// A login mode whose policy has a non-empty SignatureMode is switched to
					// MODE_SIGNATURE.
					if(MODE_LOGIN.equals(mode)){
						String signMode = policy.getString("SignatureMode");
						if(signMode != null && !"".equals(signMode))
							policy.setString("Mode", MODE_SIGNATURE);
					}
					
					IniSafeLog.debug(policy.toString());
					
					listener.policyDidFinishLoading(policy);
				} catch (Exception e) {
					IniSafeLog.error(e.toString(), e.getMessage());
					// This catch also covers exceptions thrown by listener.policyDidFinishLoading,
					// so a listener failure is reported to policyLoadingError as BIZ_2008.
					listener.policyLoadingError(new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2008, MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2008)));
				}
			}

			@Override
			public void handleError(String errorMsg) {
			    IniSafeLog.debug("모아사인 커넥션 실패 : 아래 로그 참고");
				IniSafeLog.error(errorMsg);
				// Connection failures are wrapped as BIZ_2024, with the error text as the cause's
				// message.
				listener.policyLoadingError(new MoaSignClientSdkException(new Exception(errorMsg), MoaSignClientSdkException.BIZ_2024, MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2024)));
			}
		});
	}
	
	public void setCharSet(String charSet){
		this.charSet = charSet;
	}
}
