package com.lordara.moasign.client.sdk.biz;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.lordara.moasign.client.sdk.out.MoaSignHttpClient;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client SDK에서 호스트로 http 연결을 시도하는 클래스.
 */
public class MoaSignConnection {

	/** The Constant RET. */
	public final static String RET = "ret=";
	
	/** The Constant RET_DATA. */
	public final static String RET_DATA = "retdata=";
	
	/** The Constant ACTION. */
	public final static String ACTION = "Action";
	
	/** The Constant SET_RESULT. */
	public final static String SET_RESULT = "setResult";
	
	/** The Constant RETURN_VALUE. */
	public final static String RETURN_VALUE = "returnValue";
	
	/** The http client. */
	public MoaSignHttpClient httpClient = null;
	
	/** The char set. */
	public String charSet = "EUC-KR";
	
	/**
	 * Instantiates a new moa sign connection.
	 */
	public MoaSignConnection() {
		httpClient = new MoaSignHttpClient();
	}

	/**
	 * 실행 메소드.
	 *
	 * @param certFilePath the cert file path
	 * @param postParams the post params
	 * @param handler the handler
	 */
	public void execute(String certFilePath, ArrayList<NameValuePair> postParams, MoaSignResponseHandler handler) {
		
		// An empty session id is passed.
		execute(certFilePath, "", postParams, handler);
	}
	
	
	/**
	 * the postParams passed setting http parameters used httpClient.
	 *
	 * @param policy the policy
	 * @param postParams the post params
	 * @param handler the handler
	 */
	public void execute(MoaSignPolicy policy, ArrayList<NameValuePair> postParams, MoaSignResponseHandler handler) {
		httpClient.execute(policy, postParams, handler);
	}

	/**
	 * Http client로 전달할 파라미터를 설정하고 실행.
	 *
	 * @param certFilePath the cert file path
	 * @param sessID the sess id
	 * @param postParams the post params
	 * @param handler the handler
	 */
	public void execute(String certFilePath, String sessID, ArrayList<NameValuePair> postParams, MoaSignResponseHandler handler) {
		httpClient.execute(certFilePath, sessID, postParams, handler);
	}

	/**
	 * 결과값 전달 메소드.
	 *
	 * @param returnCode the return code
	 * @param returnData the return data
	 * @param policy the policy
	 * @param handler the handler
	 */
	public void sendResult(int returnCode, String returnData, MoaSignPolicy policy, MoaSignResponseHandler handler){

		StringBuffer value = new StringBuffer();

			value.append(RET).append(returnCode).append("&");
			// The body is "ret=<code>&retdata=<encoded data>", for example "ret=0&retdata=abc".
			// Only the data part is URL-encoded, using charSet.
			value.append(RET_DATA).append(MoaSignURLEncoder.encode(returnData, charSet));

		// The policy's request id is echoed back so the result can be matched to its request.
		String reqId = policy.getString("reqID");
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		
		postParams.add(new BasicNameValuePair(ACTION, SET_RESULT));
		postParams.add(new BasicNameValuePair("reqID", reqId));
		// The whole result string travels as the single returnValue parameter alongside
		// Action=setResult.
		postParams.add(new BasicNameValuePair(RETURN_VALUE, value.toString()));

		httpClient.execute(policy, postParams, handler);
		
	}
	
	/**
	 * Char set 설정 메소드.
	 *
	 * @param charSet the new char set
	 */
	public void setCharSet(String charSet){
		// The new charset affects only later sendResult calls; the default is EUC-KR.
		this.charSet = charSet;
	}
}
