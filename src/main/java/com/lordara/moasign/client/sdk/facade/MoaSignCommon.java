package com.lordara.moasign.client.sdk.facade;

import android.content.Context;

import com.lordara.core.exception.IniSafeException;
import com.lordara.core.exception.IniSafeRunTimeException;
import com.lordara.core.util.Base64Util;
import com.lordara.moasign.client.sdk.biz.BrowserChecker;
import com.lordara.moasign.client.sdk.biz.CryptoUtil;
import com.lordara.moasign.client.sdk.biz.DevInfoManager;
import com.lordara.moasign.client.sdk.biz.MoaSignCertificate;
import com.lordara.moasign.client.sdk.biz.MoaSignConnection;
import com.lordara.moasign.client.sdk.biz.MoaSignMsgGenerator;
import com.lordara.moasign.client.sdk.biz.MoaSignURLEncoder;
import com.lordara.moasign.client.sdk.data.MoaSignFilterInfo;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.xsafe.cert.CertInfo;
import com.lordara.xsafe.cert.CertificateManager;
import com.lordara.xsafe.cert.INIXSAFEException;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * MoaSign Client SDK 의 공통 업무 로직을 제공하는 Facade.
 * 
 * 내부 작업을 수행하면서 발생할 수 있는 Exception 은 MoaSignClientSdkException 으로 감싸서
 * 사용자에게 전달한다.
 */
public class MoaSignCommon {
	/**********************************************
	 * 
	 * Instance Variables (field)
	 * 
	 **********************************************/
	
	static {
		// IniSafe 의 Exception 들에 제품 정보를 설정
		IniSafeException.initProductName("MoaSign S Client SDK");
		IniSafeException.initProductShortName("");
		IniSafeException.initProductVersion("1.1.10");
		
		IniSafeRunTimeException.initProductName("MoaSign S Client SDK");
		IniSafeRunTimeException.initProductShortName("");
		IniSafeRunTimeException.initProductVersion("1.1.10");		
	}
	
	/**
	 * Result codes passed to MoaSignConnection.sendResult. Custom codes can also be sent through
	 * sendCustomResult.
	 */
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_ERROR=2;	
	public static final int STATUS_CANCEL = 3;
	
	// 사용자가 정의한 리턴 값
	public final HashMap<String, String> userDefinedReturnValues = new HashMap<String, String>();
	
	/**
	 * Set only by constructors taking a Context. The no-argument constructor leaves this field,
	 * mContext and the helper objects null.
	 */
	public CertificateManager certificateManager;
	
	public MoaSignPolicy mMoaSignPolicy = null;   	
	
	public Context mContext;
	
	/**
	 * These three are created only by the policy constructors. The send, filter, list and charset
	 * methods need them.
	 */
	public MoaSignCertificate mMoasignCertificate = null;
	public MoaSignConnection mMoaSignConnection = null;
	public MoaSignMsgGenerator mMoaSignMsgGen = null;

	// MoaSign CharSet
	public String mCharSet = "EUC-KR";
	
	/**********************************************
	 * 
	 * Constructor
	 * 
	 **********************************************/
	
	@Deprecated
	public MoaSignCommon() {
	}
	
	/**
	 * context 를 입력 받는 생성자
	 * @param context
	 */
	public MoaSignCommon(Context context) {
		this.mContext = context;
		
		this.certificateManager = new CertificateManager(this.mContext);
	}
	/**
	 * Map 형태로 Policy를 입력 받는 생성자
	 * 
	 * @param context
	 * @param policy
	 */
	public MoaSignCommon(Context context, HashMap<String, String> policy) {
		this.mContext = context;

		mMoasignCertificate = new MoaSignCertificate(this.mContext);
		mMoaSignConnection = new MoaSignConnection();
		mMoaSignMsgGen = new MoaSignMsgGenerator();

		mMoaSignPolicy = new MoaSignPolicy();
		
		mMoaSignPolicy.setData(policy);
		
		this.certificateManager = new CertificateManager(this.mContext);
	}
	
	/**
	 * MoaSignPolicy 객체를 전달할 때 사용 하는 생성자
	 * 
	 * @param context
	 * @param policy
	 */
	public MoaSignCommon(Context context, MoaSignPolicy policy) {
		this.mContext = context;

		mMoasignCertificate = new MoaSignCertificate(this.mContext);
		mMoaSignConnection = new MoaSignConnection();
		mMoaSignMsgGen = new MoaSignMsgGenerator();

		// The policy is stored as given and may be null. A null policy makes the list and filter
		// methods raise 2015.
		mMoaSignPolicy = policy;
		
		this.certificateManager = new CertificateManager(this.mContext);
	}
	
	/**********************************************
	 * 
	 * Public Methods 
	 *  - 간단한 확인용 메소드 및 각 Method 별 Exception 으로 wrapping 하여 전달
	 * 
	 **********************************************/

	
	/**
	 * 인증서의 Password 확인 
	 * @param certInfo 인증서 정보
	 * @param pwd 패스워드
	 * @return 패스워드 일치여부
	 * @throws Exception 오류 발생시
	 * @deprecated <code>{@link #checkPassword(CertInfo, char[])}</code> 를 사용합니다.
	 */
	@Deprecated
	public boolean checkPassword(CertInfo certInfo, String pwd) throws Exception{		
		return checkPassword(certInfo, pwd.toCharArray());
	}
	
	/**
	 * 인증서의 Password 확인
	 * @param certInfo 인증서 정보
	 * @param pwd 패스워드
	 * @return 패스워드 일치여부
	 * @throws Exception 오류 발생시
	 */
	public boolean checkPassword(CertInfo certInfo, char[] pwd) throws Exception{		
		// Unlike the other overloads, library exceptions pass through here unwrapped.
		return certificateManager.checkPassword(certInfo.index, pwd);
	}
	
	/**
	 * 전자서명용 인증서의 Password 확인 
	 * @param certInfo 전자서명용 인증서 정보
	 * @param pwd 패스워드
	 * @return 패스워드 일치여부
	 * @throws MoaSignClientSdkException MoaSign S Client SDK 단위에서 처리한 Exception
	 * @deprecated <code>{@link #checkSignCertPassword(CertInfo, char[])}</code> 를 사용합니다.
	 */
	@Deprecated
	public boolean checkSignCertPassword(CertInfo certInfo, String pwd) throws MoaSignClientSdkException {
		return checkSignCertPassword(certInfo, pwd.toCharArray());
	}
	
	/**
	 * 전자서명용 인증서의 Password 확인
	 * @param certInfo 전자서명용 인증서 정보
	 * @param pwd 패스워드
	 * @return 패스워드 일치여부
	 * @throws MoaSignClientSdkException MoaSign S Client SDK 단위에서 처리한 Exception
	 */
	public boolean checkSignCertPassword(CertInfo certInfo, char[] pwd) throws MoaSignClientSdkException {
		try {
			return certificateManager.checkSignCertPassword(certInfo.index, pwd);
		} catch (INIXSAFEException e) {
			// Codes 2006 and 2003 become 2023. Any other INIXSAFE code keeps errorCode 0 and a
			// null lookup message. The raw library code is appended to the message, for example
			// "...2006".
			int errorCode = 0;
			String errorMsg = null;
			
			if(e.getErrorCode().equals("2006") 
					|| e.getErrorCode().equals("2003")) {					
				errorCode = MoaSignClientSdkException.BIZ_2023;
				errorMsg = MoaSignClientSdkException.errorMsgMap.get(errorCode);
			}
			throw new MoaSignClientSdkException(e, errorCode, errorMsg + e.getErrorCode());						
		} catch (Exception e) {					
			int errorCode = MoaSignClientSdkException.BIZ_2022;
			String errorMessage = MoaSignClientSdkException.errorMsgMap.get(errorCode);
			
			throw new MoaSignClientSdkException(e, errorCode, errorMessage);
		}		
	}
	
	
	/**
	 * 인증서 Password 확인
	 * 
	 * @param certInfo 인증서 정보
	 * @param pwd 패스워드 char array
	 * @param usePaddingOracle CertificateManager 로 전달되는 옵션
	 * @return 패스워드 일치 여부 리턴
	 * @throws MoaSignClientSdkException MoaSign S Client SDK 단위에서 처리한 Exception
	 */
	public boolean checkPassword(CertInfo certInfo, char[] pwd, boolean usePaddingOracle) throws MoaSignClientSdkException{
		try {
			return certificateManager.checkPassword(certInfo.index, pwd, usePaddingOracle);
		} catch (INIXSAFEException e) {
			int errorCode=0;
			String errorMsg=null;
			
			// Same mapping as checkSignCertPassword, plus 4000, 4010 and 4011, which become 1208
			// and keep the library's own message. The raw code follows after " : ".
			String errorID = e.getErrorCode();			
			if(errorID.equals("2006")
					|| errorID.equals("2003")){
				errorCode = MoaSignClientSdkException.BIZ_2023;
				errorMsg =	MoaSignClientSdkException.errorMsgMap.get(errorCode);
			}else if(errorID.equals("4000") 
					|| errorID.equals("4010") 
					|| errorID.equals("4011")){
				errorCode = MoaSignClientSdkException.FCD_1208;
				errorMsg = e.getErrorMessage();
			}
			
			throw new MoaSignClientSdkException(e, errorCode, errorMsg + " : " + e.getErrorCode());			
		} catch (Exception e) {
			int errorCode = MoaSignClientSdkException.BIZ_2022;
			String errorMessage = MoaSignClientSdkException.errorMsgMap.get(errorCode);
			
			throw new MoaSignClientSdkException(e, errorCode, errorMessage);
		}
	}


	/**
	 * 전자서명용 인증서 Password 확인
	 * 
	 * @param certInfo 전자서명용 인증서 정보
	 * @param pwd 패스워드 char array
	 * @param usePaddingOracle CertificateManager 로 전달되는 옵션
	 * @return 패스워드 일치 여부 리턴
	 * @throws MoaSignClientSdkException MoaSign S Client SDK 단위에서 처리한 Exception
	 */
	public boolean checkSignCertPassword(CertInfo certInfo, char[] pwd, boolean usePaddingOracle) 
	throws MoaSignClientSdkException {
		try {
			return certificateManager.checkSignCertPassword(certInfo.index, pwd, usePaddingOracle);
		} catch (INIXSAFEException e) {					
			int errorCode=0;
			String errorMsg=null;
			String errorID = e.getErrorCode();
			if(errorID.equals("2006")
					|| errorID.equals("2003")){
				errorCode = MoaSignClientSdkException.BIZ_2023;
				errorMsg =	MoaSignClientSdkException.errorMsgMap.get(errorCode);
			}
			
			throw new MoaSignClientSdkException(e, errorCode, errorMsg + e.getErrorCode());						
		} catch (Exception e) {					
			int errorCode = MoaSignClientSdkException.BIZ_2022;
			String errorMessage = MoaSignClientSdkException.errorMsgMap.get(errorCode);
			
			throw new MoaSignClientSdkException(e, errorCode, errorMessage);
		}				
	}
	
	/**
	 * Policy 에 따라서 소지하고 있는 인증서 List 호출
	 * 
	 * @return CertItem List
	 * @see CertItem
	 * @throws MoaSignClientSdkException MoaSign S Client SDK 단위에서 처리한 Exception
	 */
    public ArrayList<CertItem> getCertListWithPolicy() throws MoaSignClientSdkException {
    	return getCertListWithPolicy(this.mMoaSignPolicy);
    }
    
    /**
     * Policy 에 따라서 소지하고 있는 인증서 List 호출
     * 
     * @return CertItem List
     * @see CertItem
     * @throws MoaSignClientSdkException MoaSign S Client SDK 단위에서 처리한 Exception
     */
    public ArrayList<CertItem> getCertListWithPolicy(MoaSignPolicy policy) throws MoaSignClientSdkException {    	
    	ArrayList<CertItem> returnValue = new ArrayList<CertItem>();
		// The guard checks the argument, the policy used for the lookup: a null or empty one
		// raises 2015.
		if (policy != null && policy.getSize() != 0) {
			for (CertInfo certInfo : mMoasignCertificate.getCertListWithPolicy(policy)) {
				returnValue.add(new CertItem(certInfo));
			}
			return returnValue;
		} else {
			int errorCode = MoaSignClientSdkException.BIZ_2015;
			String errorMsg = MoaSignClientSdkException.errorMsgMap.get(errorCode);
			// The NullPointerException is created here only as the cause that 2015 carries. No
			// null was dereferenced.
			throw new MoaSignClientSdkException(new NullPointerException(), errorCode, errorMsg);
		}
    }
    


	/**
	 * MoaSignFilterInfo 를 만들어 리턴 
	 * 
	 * @param policy 전송 Policy
	 * @return MoaSignFilterInfo
	 * @see MoaSignFilterInfo
	 * @throws MoaSignClientSdkException MoaSign S Client SDK 단위에서 처리한 Exception
	 */
	public MoaSignFilterInfo getFilterInfo(MoaSignPolicy policy)
			throws MoaSignClientSdkException {
		// Same guard as getCertListWithPolicy. mMoaSignPolicy must be non-null and non-empty,
		// while the filter is built from the argument.
		if (mMoaSignPolicy != null && mMoaSignPolicy.getSize() != 0) {
			return mMoasignCertificate.getFilterInfo(policy);
		} else {
			int errorCode = MoaSignClientSdkException.BIZ_2015;
			String errorMsg = MoaSignClientSdkException.errorMsgMap.get(errorCode);
			throw new MoaSignClientSdkException(new NullPointerException(),
					errorCode, errorMsg);
		}
	}

	/**
     * 전자 서명 policy 를 반환
     * 
     * @return 전자서명 policy
     */
    public MoaSignPolicy getMoaSignPolicy() {
    	return this.mMoaSignPolicy;
    }
    
    /**
     * 브라우저가 죽어 있는고 간단하게 확인하기 위한 메소드 
     * @return 브라우저가 죽어 있다면 true, 아니면 false 리턴
     */
    public boolean isBrowserDied() {
    	BrowserChecker checker = new BrowserChecker(mContext);
        
    	String browserName = null;
    	if(mMoaSignPolicy != null){
    		// "Safari" is used both when there is no policy and when the key is absent.
    		browserName =  mMoaSignPolicy.getString("browserName", "Safari");
    	} else {
    		browserName = "Safari";
    	}
    	
    	if (checker.isBrowserDied(browserName)) {
    		return true;	
    	} else {
    		return false;
    	}
    }

    /**
	 * Return Value 를 생성하여 반환
	 * 
	 * @param context
	 * @param policy
	 * @return String
	 */
    public String makeReturnValue(Context context, MoaSignPolicy policy){    	
		String nonce = policy.getString("Nonce");
		
		// Every entry starts with "&", so the result also starts with "&". For example, {a=1}
		// gives "&a=1&devinfo=...". User values follow HashMap order, which is unspecified, and
		// devinfo is always last.
		StringBuffer value = new StringBuffer();		
		
		//add user defined return value
		for(String key : userDefinedReturnValues.keySet()){
			value.append("&").append(key).append("=").append(MoaSignURLEncoder.encode(userDefinedReturnValues.get(key), mCharSet));
		}
				
		DevInfoManager dev = new DevInfoManager(context, nonce);
		// The device info is keyed by the Nonce of the policy argument, which need not be
		// mMoaSignPolicy.
		value.append("&").append("devinfo=").append(MoaSignURLEncoder.encode(dev.getEncDevInfo(null),mCharSet));
		
		IniSafeLog.debug("Return Value: "+value.toString());
		
		return value.toString();
	}
	
	/**
	 * 사용자가 취소를 했음을 통보
	 * 
	 * @param handler 전송 이후 결과를 처리할 핸들러
	 */
	public void sendCancelResult(MoaSignResponseHandler handler) {
		// A cancel carries an empty result value.
		mMoaSignConnection.sendResult(STATUS_CANCEL, "", mMoaSignPolicy, handler);
		
	}

	/**
	 * 사용자가 지정한 결과 코드로 결과 전송
	 * 
	 * @param resultCode
	 * @param resultValue
	 * @param handler 전송 이후 결과를 처리할 핸들러
	 */
	public void sendCustomResult(int resultCode, String resultValue, MoaSignResponseHandler handler) {
		mMoaSignConnection.sendResult(resultCode, resultValue, mMoaSignPolicy, handler);
	}

	/**
	 * 에러가 발생했음을 통보
	 * 
	 * @param errorMsg
	 * @param handler 전송 이후 결과를 처리할 핸들러
	 */
	public void sendErrorResult(String errorMsg, MoaSignResponseHandler handler) {
		mMoaSignConnection.sendResult(STATUS_ERROR, errorMsg, mMoaSignPolicy, handler);
	}

	/**
	 * 결과를 Server로 전달
	 * 
	 * @param msg
	 * @param handler 전송 이후 결과를 처리할 핸들러
	 */
	public void sendSuccessResult(String msg, MoaSignResponseHandler handler) {		
		mMoaSignConnection.sendResult(STATUS_SUCCESS, msg, mMoaSignPolicy, handler);
	}
    
	
	/**
	 * MoaSign SDK 의 CharSet을 설정한다. 기본값은 EUC-KR 이다.
	 * 
	 * @param encodingType
	 */
	public void setCharSet(String encodingType){
		mCharSet = encodingType;
		
		// The connection and generator exist only after a policy constructor. Values already
		// encrypted by setUserDefinedReturnValue keep the bytes of the earlier charset.
		mMoaSignConnection.setCharSet(mCharSet);
		mMoaSignMsgGen.setCharSet(mCharSet);
	}
	
	/**
	 * 로그 레벨 설정
	 * @param logLevel
	 */
	public void setLogLevel(int logLevel){
		IniSafeLog.trace("Set LogLevel: "+logLevel);
		IniSafeLog.setLevel(logLevel);
	}

	/**
	 * 사용자가 정의한 리턴 값 세팅
	 * 
	 * @param key 이름
	 * @param value 값
	 * @throws MoaSignClientSdkException MoaSign S Client SDK 단위에서 처리한 Exception
	 * 
	 * @hide
	 */	
	public void setUserDefinedReturnValue(String key, String value, boolean isEnc, boolean isNFilter) throws MoaSignClientSdkException {
		// NFilter 사용시에 NFilter로 보호된 문자열인지 검증
		if ( isNFilter ) {
			// The decryption only proves that value is protected input. Its result is discarded,
			// and the original value is stored.
			try {
				String signKey = NFilterXSafeUtil.deriveSignKey();
				NFilterXSafeUtil.decryptAes(signKey, value);
			} catch (Exception e) {
				try {
					// The failure is turned into an INIXSAFEException with code 3007 so that it
					// can be logged. The caller always sees 2022.
					INIXSAFEException ex = new INIXSAFEException(e);
					ex.setErrorCode("3007");
					ex.setErrorMessage("NSHC NFilter \ubb38\uc790\uc5f4 \ubcf5\ud638\ud654 \uc2e4\ud328");
					throw ex;
				} catch (INIXSAFEException ix) {
					IniSafeLog.error(ix.toString(), ix);
					
					int code = MoaSignClientSdkException.BIZ_2022;
					String msg = MoaSignClientSdkException.errorMsgMap.get(code);
					
					throw new MoaSignClientSdkException(ix, code, msg);
				}
			}
		}
		
		setUserDefinedReturnValue(key, value, isEnc);
	}
	
	/**
	 * 사용자가 정의한 Return Value 값 세팅
	 * 
	 * 암호화 시에는 MoaSignPolicy 의 Nonce 값을 사용한다.
	 * 
	 * @param key ReturnValues 에서 Map에서 Key 값에 해당하는 이름
	 * @param value ReturnValues 에서 Map에서 value 값
	 * @param isEnc 사용자가 정의한 Return Value 값을 암호화 할지에 대한 여부를 Boolean 값으로 세팅
	 * @throws MoaSignClientSdkException
	 */
	public void setUserDefinedReturnValue(String key, String value, boolean isEnc) throws MoaSignClientSdkException{
		String encValue = value;
		
		// Encryption needs mMoaSignPolicy, so it needs one of the policy constructors. The Nonce
		// comes from that policy.
		if(isEnc){
			CryptoUtil util = new CryptoUtil();			
			String nonce = mMoaSignPolicy.getString("Nonce");
			
			byte[] enc = null;
			try{
				enc = util.encryptWithNonce(nonce, value.getBytes(mCharSet));
			}catch( UnsupportedEncodingException e ){
				// If mCharSet is not a supported charset name, the platform default encoding is
				// used instead, so no error is raised here.
				enc = util.encryptWithNonce(nonce, value.getBytes());
			}
			
			try {
				// Base64 output is ASCII, so decoding it with mCharSet only fails on an
				// unsupported charset name. That case is reported as 2000.
				encValue = new String(Base64Util.encode( enc ), mCharSet);
				
			} catch (IOException e) {
				IniSafeLog.error(e.toString(), e);					
				int code = MoaSignClientSdkException.BIZ_2000;
				String msg = MoaSignClientSdkException.errorMsgMap.get(code);								
				throw new MoaSignClientSdkException(e, code, msg);
			}
		}
		
		// Putting the same key again replaces the earlier value.
		userDefinedReturnValues.put(key, encValue);
	}

	/**
	 * 인증서 Password 확인
	 * 
	 * @param certInfo
	 * @param pwd String input password
	 * @param usePaddingOracle CertificateManager 로 전달되는 옵션
	 * @return 일치하면 true 리턴
	 * @throws MoaSignClientSdkException
	 * @deprecated <code>{@link #checkPassword(CertInfo, char[], boolean)}</code> 를 사용합니다.
	 */
	@Deprecated
	public boolean checkPassword(CertInfo certInfo, String pwd, boolean usePaddingOracle) throws MoaSignClientSdkException {
		// pwd.toCharArray() runs outside the wrapped method's try, so a null pwd throws
		// NullPointerException instead of MoaSignClientSdkException.
		return checkPassword(certInfo, pwd.toCharArray(), usePaddingOracle);
	}

	/**
	 * 전자서명용 인증서 Password 확인
	 * 
	 * @param certInfo
	 * @param pwd String input password
	 * @param usePaddingOracle CertificateManager 로 전달되는 옵션
	 * @return 일치하면 true 리턴
	 * @throws MoaSignClientSdkException
	 * @deprecated <code>{@link #checkSignCertPassword(CertInfo, char[], boolean)}</code> 를 사용합니다.
	 */
	@Deprecated
	public boolean checkSignCertPassword(CertInfo certInfo, String pwd, boolean usePaddingOracle) throws MoaSignClientSdkException{
		// A null pwd fails here with a plain NullPointerException, before any error mapping.
		return checkSignCertPassword(certInfo, pwd.toCharArray(), usePaddingOracle);
	}

}
