/*
 * Builds the URL-encoded parameter strings that the client returns to the server after a login or
 * a signature. Each generate method first builds a block of cert, er, sg and devinfo values. That
 * block comes either from a certificate and private key loaded through a CertInfo
 * (buildCertParams, then buildSignedParams) or from bytes the caller supplies
 * (buildSignedParamsFromBytes). The sign variants also build a PKCS#7 value through signPkcs7Data.
 * A builder method then appends the signature, an optional ssoDeviceId and the extValues pairs.
 * Every value is URL-encoded with the shared charSet field, so setCharSet must run before the
 * generate calls it should affect, and because each piece starts with '&' the result also starts
 * with '&'.
 */
package com.lordara.moasign.client.sdk.biz;

import android.app.Application;
import android.content.Context;

import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.util.Base64Util;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.ssonapps.android.device.DeviceManager;
import com.lordara.xsafe.cert.CertInfo;
import com.lordara.xsafe.cert.CertificateManager;
import com.lordara.xsafe.cert.XSafeSign;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 모아사인(moasign) 서버에 각종 요청 진행 중 발생하는 인증서 및 서명 값 등을 생성하는 역할을 한다.
 * 
 */
public class MoaSignMsgGenerator {
	/**
	 * Created in the constructor and used by both block builders: for the er value in both, and
	 * for the sg value in buildSignedParams. The field is public, so replacing it changes how
	 * those values are produced.
	 */
	public CryptoUtil cryptoUtil = null;
	
	/**
	 * Wrapped around the Base64 body in toPemCertificate. A newline follows the header, but none
	 * is inserted before the footer, so the footer joins directly onto the end of the Base64 text.
	 */
	public static final String CERT_PEM_HEADER = "-----BEGIN CERTIFICATE-----";
	public static final String CERT_PEM_FOOTER = "-----END CERTIFICATE-----";
	
	/**
	 * Parameter-name prefixes that already end in '=', so each builder appends the encoded value
	 * directly after them.
	 */
	public static final String CERT		= "cert=";
	public static final String ER			= "er=";
	public static final String SG			= "sg=";
	
	/**
	 * Same convention as the prefixes above: the name and '=' are written together, and the
	 * URL-encoded value follows.
	 */
	public static final String SIGNATURE			= "signature=";
	public static final String SSO_DEVICE_ID  = "ssoDeviceId=";
	public static final String DEV_INFO  = "devinfo=";
		
	/**
	 * Charset passed to every MoaSignURLEncoder.encode call in this class. If the runtime does not
	 * support it, the encoder logs a warning and falls back to the platform default encoding.
	 */
	public String charSet = "EUC-KR";
	
	public MoaSignMsgGenerator(){
		this.cryptoUtil = new CryptoUtil();
	}

	/**
	 * pem 형식의 인증서 만들기.
	 * 
	 * @param x509cert
	 *            pem 으로 변환할 인증서.
	 * @return pem 으로 반환한 인증서.
	 * @throws MoaSignClientSdkException
	 *             pem 변환에 문제가 생겼을 경우.
	 */
	public final String toPemCertificate(X509Certificate x509cert) throws MoaSignClientSdkException {

		// The result is the header, a newline, the Base64 of the DER bytes from getEncoded(), and
		// then the footer.
		StringBuffer buf = new StringBuffer();
		buf.append(CERT_PEM_HEADER);
		buf.append("\n");

		byte [] encodedCert;
		try {
			encodedCert = x509cert.getEncoded();
			buf.append(new String(Base64Util.encode(encodedCert)));
		} catch (CertificateEncodingException e) {
			// A failure in getEncoded maps to BIZ_2004 and a Base64 failure maps to BIZ_2000; both
			// keep the original exception as the cause.
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2004, MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2004));
		} catch (IOException e) {
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2000, MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2000));
		}

		buf.append(CERT_PEM_FOOTER);
		IniSafeLog.debug("pemCert: " + buf.toString());
		return buf.toString();
	}

	/**
	 * <p>
	 * return value 조합 후, encoding 돔.
	 * {@link #buildQueryString(HashMap, String)} 참고.
	 * </p>
	 * 
	 * @param context
	 * @param signCert
	 * @param signPwd
	 * @param serverNonce
	 * @param extValues
	 *            return value
	 * @return 인증서 및 확장 값 인코딩 될 스트링.
	 * @throws MoaSignClientSdkException
	 */
	public String generateLoginReturnValue(Context context,
			CertInfo signCert, String signPwd,
			String serverNonce, HashMap<String, String> extValues) throws MoaSignClientSdkException {				
			
		// Behaves like the isRandVal overload called with false, so the private key is loaded with
		// flag 0.
		String certInfo = buildCertParams(context, signCert, signPwd, serverNonce, false);
		return buildQueryString(extValues, certInfo);
	}
	
	/**
	 * return value 조합.
	 * 
	 * @param context
	 * @param signCert
	 * @param signPwd
	 * @param policy
	 * @param extValues
	 *            return value
	 * @return 인증서 및 확장 값이 인코딩 될 스트링.
	 * @throws MoaSignClientSdkException
	 */
	public String generateSignReturnValue(Context context,
			CertInfo signCert, String signPwd,
			MoaSignPolicy policy, HashMap<String, String> extValues) throws MoaSignClientSdkException {
				
		// The nonce is read from the policy's Nonce entry instead of being passed in as the login
		// variants do, and it feeds the er and sg values of the cert block.
		String serverNonce = policy.getString("Nonce");
		String generatedCertInfo = buildCertParams(context, signCert, signPwd, serverNonce, false);
		
		// The PKCS#7 value is built separately from the cert block: signPkcs7Data receives the
		// CertInfo paths and the password on its own, and signs the policy's param1 text rather
		// than the nonce.
		String generatedSignature = signPkcs7Data(signCert, signPwd, policy, false);
		
		// Output order is the cert block, then signature=, then the extValues pairs.
		return buildSignQueryString(extValues, generatedCertInfo, generatedSignature);
	}
	
	/**
	 * Affects only encoding done after the call. MoaSignPolicyLoader keeps its own separate
	 * charSet, so that one must be set on its own.
	 */
	public void setCharSet(String charSet){
		IniSafeLog.trace("Set CharSet: "+charSet);
		this.charSet = charSet;
	}

	public String generateLoginReturnValue(Context context,
			CertInfo signCert, String signPwd,
			String serverNonce, HashMap<String, String> extValues, boolean isRandVal)
	throws MoaSignClientSdkException {					
		// isRandVal becomes the integer flag passed to CertificateManager.loadPrivateKey: true
		// gives 1 and false gives 0.
		String certInfo = buildCertParams(context, signCert, signPwd, serverNonce, isRandVal);		
		
		return buildQueryString(extValues, certInfo);
	}
	
	public String generateLoginReturnValue(Application application,
			CertInfo signCert, String signPwd,
			String serverNonce, MoaSignPolicy policy, HashMap<String, String> extValues)
			throws MoaSignClientSdkException {
			
		String certInfo = buildCertParams(application.getApplicationContext(), signCert, signPwd, serverNonce, false);
		
		// Unlike the Context overloads, the Application variants go through
		// buildQueryWithDeviceId, which can add ssoDeviceId depending on the policy.
		return buildQueryWithDeviceId(application, policy, extValues, certInfo);
	}

	public String generateSignReturnValue(Context context,
			CertInfo signCert, String signPwd,
			MoaSignPolicy policy, HashMap<String, String> extValues, boolean isRandom)
			throws MoaSignClientSdkException {
		
		String serverNonce = policy.getString("Nonce");
		// The same isRandom flag is used both for loading the key into the cert block and for the
		// PKCS#7 signing call.
		String generatedCertInfo = buildCertParams(context, signCert, signPwd, serverNonce, isRandom);
		
		String generatedSignature = signPkcs7Data(signCert, signPwd, policy, isRandom);
		return buildSignQueryString(extValues, generatedCertInfo, generatedSignature);
		
	}
	
	public String generateLoginReturnValue(Application application,
			CertInfo signCert, String signPwd,
			String serverNonce, MoaSignPolicy policy, HashMap<String, String> extValues,
			boolean isRandomVal) throws MoaSignClientSdkException {
				
		// Same as the Application login overload above, except that the random flag is taken from
		// the caller.
		String certInfo = buildCertParams(application.getApplicationContext(), signCert, signPwd, serverNonce, isRandomVal);
		
		return buildQueryWithDeviceId(application, policy, extValues, certInfo);
	}
	
	public String generateLoginReturnValue(Context context, X509Certificate cert,
			byte[] vid, byte[] sign, byte[] devInfo, String serverNonce, HashMap<String, String> extValues)
		throws MoaSignClientSdkException {
		
		// Uses the caller's certificate, vid, signature and device info instead of loading a key,
		// so no password is needed. A null vid produces an empty er.
		String certInfo = buildSignedParamsFromBytes(context, serverNonce, cert, vid, sign, devInfo);
		
		return buildQueryString(extValues, certInfo);
	}
	
	/**
	 * return value 조합.
	 * 
	 * @param application
	 * @param signCert
	 * @param signPwd
	 * @param policy
	 * @param extValues
	 *            return value
	 * @return 인증서 및 확장 값이 인코딩 될 스트링.
	 * @throws MoaSignClientSdkException
	 */
	public String generateSignReturnValue(Application application,
			CertInfo signCert, String signPwd,
			MoaSignPolicy policy, HashMap<String, String> extValues) throws MoaSignClientSdkException {
				
		String serverNonce = policy.getString("Nonce");
		String certInformation = buildCertParams(application.getApplicationContext(), signCert, signPwd, serverNonce, false);
		
		String generatedSignature = signPkcs7Data(signCert, signPwd, policy, false);
		
		// The Application sign variants use buildSignQueryWithDeviceId, so ssoDeviceId is placed
		// after signature= and before the extValues pairs.
		return buildSignQueryWithDeviceId(application, policy, extValues, certInformation, generatedSignature);
	}
	
	public String generateLoginReturnValue(Application application, X509Certificate cert,
			byte[] vid, byte[] sign, byte[] devInfo, String serverNonce, HashMap<String, String> extValues)
	throws MoaSignClientSdkException {		
		// Delegates with the application context, so this path never adds ssoDeviceId, unlike the
		// CertInfo-based Application overloads.
		return generateLoginReturnValue(application.getApplicationContext(),
				cert, vid, sign, devInfo, serverNonce, extValues);
	}

	public String generateSignReturnValue(Application application,
			CertInfo signCert, String signPwd, MoaSignPolicy policy,
			HashMap<String, String> extValues, boolean isRandomVal)
			throws MoaSignClientSdkException {
				
		String serverNonce = policy.getString("Nonce");
		String generatedCertInfo = buildCertParams(application.getApplicationContext(), signCert, signPwd, serverNonce, isRandomVal);
		
		String generatedSignature = signPkcs7Data(signCert, signPwd, policy, isRandomVal);
		
		return buildSignQueryWithDeviceId(application, policy, extValues, generatedCertInfo, generatedSignature);
	}
	
	public String generateSignReturnValue(Context context, X509Certificate cert,
			byte[] vid,
			byte[] signature, byte[] signedData, byte[] devInfo, MoaSignPolicy policy,
			HashMap<String, String> extValues) throws MoaSignClientSdkException {

		// The nonce comes from the policy's Nonce entry and is passed to
		// buildSignedParamsFromBytes together with the caller's vid and signature bytes.
		String certInfo = buildSignedParamsFromBytes(context, policy.getString("Nonce"), cert, vid, signature, devInfo);
		
		String result = null;
		try {
			// signedData is decoded with the platform default charset and then used as the
			// signature value. A null array throws NullPointerException, which is caught and
			// reported as FCD_1214.
			result = new String(signedData);
		} catch (Exception e) {
			IniSafeLog.error(e.toString(),e);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.FCD_1214, MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.FCD_1214));			
		}
		
		return buildSignQueryString(extValues, certInfo, result);
	}

	/**
	 * <p>
	 * 생성된 pkcs7 data를 반환한다.
	 * </p>
	 * 
	 * @param signCert
	 * @param signPwd
	 * @param policy
	 * @param isRandomVal
	 * @return pkcs7 data
	 * @throws MoaSignClientSdkException
	 *             pkcs7 data 생성 과정에서 오류가 발생했을 경우.
	 */
	public final String signPkcs7Data(CertInfo signCert, String signPwd, MoaSignPolicy policy, boolean isRandomVal)
			throws MoaSignClientSdkException {
		// The data to sign is the policy's param1 text, turned into bytes with the
		// SignaturePlainTextEncoding policy value, and ServerTime is passed as the signing time.
		// An unsupported or null encoding fails inside the try block and surfaces as BIZ_2005.
		String plainTextEncoding = policy.getString("SignaturePlainTextEncoding");
		IniSafeLog.debug("plainTextEncoding: " + plainTextEncoding);
		String tbs = policy.getString("param1");
		IniSafeLog.debug("tbsMessage: " + tbs);
		String signTime = policy.getString("ServerTime");
		IniSafeLog.debug("serverTime: " + signTime);
		// RemovePlainText defaults to an empty string, so only an explicit "1" selects
		// signAndRemoveHashData; any other value uses XSafeSign.sign. The two calls also take the
		// password in different forms, a char array versus a String.
		String removePlainText = policy.getString("RemovePlainText", "");
		byte [] pkcs7SignedData;
		try {
			if(removePlainText.equals("1")){
				// Both signing calls run inside the same try block, so any exception from either
				// of them, from getBytes, or from a null password becomes BIZ_2005.
				pkcs7SignedData = XSafeSign.signAndRemoveHashData(signCert.certPath, signCert.privKeyPath, signPwd.toCharArray(), tbs.getBytes(plainTextEncoding), signTime, true, isRandomVal?1:0);
			}else{
				pkcs7SignedData = XSafeSign.sign(signCert.certPath, signCert.privKeyPath, signPwd, tbs.getBytes(plainTextEncoding), signTime, true, isRandomVal?1:0);
			}

			IniSafeLog.debug("pkcs7SignedData: " + new String(pkcs7SignedData));
		} catch (Exception e) {
			IniSafeLog.error(e.toString(), e);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2005, MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2005));
		}
		// The returned PKCS#7 bytes are turned into a String with the platform default charset.
		// The callers then URL-encode that String as the signature value.
		return new String (pkcs7SignedData);
	}
	
	/**
	 * <p>
	 * 확장 응답 값이 있으면 해당 값들을 기존 인증서 관련 값들 뒤에 붙인다.
	 * extValues 내 존재하는 key 만큼 key=value 형태로 붙이며,
	 * value 는 지정된 character set 으로 UrlEncoding 한다.
	 * </p>
	 * 
	 * @param extValues
	 * @param certParams 
	 * @return 조합된 값 반환 (e.g.[&cert=...&er=...&sg=...&devinfo=...&extkey1=extVal1&extkey2=extVal2]).
	 * @throws MoaSignClientSdkException
	 */
	public final String buildQueryString(HashMap extValues, String certParams) throws MoaSignClientSdkException {
		// Appends each extValues entry as &key=value after certParams. Only the values are
		// URL-encoded; keys are appended as given. The order follows HashMap iteration, which is
		// not defined, and an empty map returns certParams unchanged. A null value reaches
		// URLEncoder.encode, which throws NullPointerException.
		StringBuffer buf = new StringBuffer();
		buf.append(certParams);
		Set keySet = extValues.keySet();
		for (Iterator i = keySet.iterator(); i.hasNext();) {
			String key = (String) i.next();
			buf.append("&");
			buf.append(key);
			buf.append("=");
			buf.append(MoaSignURLEncoder.encode((String) extValues.get(key), this.charSet));
		}
		IniSafeLog.debug("Login Return Value: "+buf.toString());
		return buf.toString();
	}
	
	public final String buildQueryWithDeviceId(Application application, MoaSignPolicy policy,
			HashMap<String, String> extValues, String certParams) throws MoaSignClientSdkException {

		StringBuffer buf = new StringBuffer();
		buf.append(certParams);

		/*
		 sso.device.id   SSODeviceIdMode 정책값이 1인 경우,
		SSO SDK를 이용해 단말별 unique id를 획득하여 서버로 전달한다.
		key명 : ssoDeviceId
		*/
		String enableDeviceId = policy.getString("SSODeviceIdMode");
		// The null check comes first, so a policy without SSODeviceIdMode adds no device id. Only
		// the exact string "1" enables it.
		if(enableDeviceId != null && enableDeviceId.equals("1")) {
			// The device id comes from DeviceManager and is URL-encoded before being appended
			// under the ssoDeviceId= prefix.
			String deviceId = DeviceManager.getUniqueId(application);
			String urlEncoded = MoaSignURLEncoder.encode(deviceId, this.charSet);
			buf.append("&");
			buf.append(SSO_DEVICE_ID);
			buf.append(urlEncoded);
		}
		
		// Extension pairs come last, after the optional device id, using the same
		// key=encoded-value form as buildQueryString.
		Set keySet = extValues.keySet();
		for (Iterator i = keySet.iterator(); i.hasNext();) {
			String key = (String) i.next();
			buf.append("&");
			buf.append(key);
			buf.append("=");
			buf.append(MoaSignURLEncoder.encode(extValues.get(key), this.charSet));
		}
		IniSafeLog.debug("Login Return Value: "+buf.toString());
		return buf.toString();
	}
		
	/**
	 * Always appends signature= after certParams, even when the encoded signature is empty. The
	 * extValues pairs follow in HashMap iteration order.
	 */
	public final String buildSignQueryString(HashMap<String, String> extValues, String certParams, String signature) throws MoaSignClientSdkException {
		StringBuffer buf = new StringBuffer();
		buf.append(certParams);
		
		buf.append("&");
		String urlEncodedSig = MoaSignURLEncoder.encode(signature, this.charSet);
		buf.append(SIGNATURE);
		buf.append(urlEncodedSig);
		
		Set keySet = extValues.keySet();
		for (Iterator i = keySet.iterator(); i.hasNext();) {
			String key = (String) i.next();
			buf.append("&");
			buf.append(key);
			buf.append("=");
			buf.append(MoaSignURLEncoder.encode(extValues.get(key), this.charSet));
		}
		IniSafeLog.debug("Sign Return Value: "+buf.toString());
		return buf.toString();		
	}
	
	public final String buildSignQueryWithDeviceId(Application application, MoaSignPolicy policy,
			HashMap<String, String> extValues, String certParams,
			String signature) throws MoaSignClientSdkException {

		Context context = application.getApplicationContext();
		
		StringBuffer buf = new StringBuffer();
		buf.append(certParams);
		buf.append("&");
		// The signature is URL-encoded because the PKCS#7 text can contain characters such as '+',
		// '/' and '=' that would otherwise break the query format.
		String urlEncodedSig = MoaSignURLEncoder.encode(signature, this.charSet);
		buf.append(SIGNATURE);
		buf.append(urlEncodedSig);
			
		/*
		 sso.device.id   SSODeviceIdMode 정책값이 1인 경우,
		SSO SDK를 이용해 단말별 unique id를 획득하여 서버로 전달한다.
		key명 : ssoDeviceId
		*/
		String enableDeviceId = policy.getString("SSODeviceIdMode");
		if(enableDeviceId != null && enableDeviceId.equals("1")) {
			String deviceId = DeviceManager.getUniqueId(application);
			String urlEncoded = MoaSignURLEncoder.encode(deviceId, this.charSet);
			buf.append("&");
			buf.append(SSO_DEVICE_ID);
			buf.append(urlEncoded);
		}
		
		Set keySet = extValues.keySet();
		for (Iterator i = keySet.iterator(); i.hasNext();) {
			String key = (String) i.next();
			buf.append("&");
			buf.append(key);
			buf.append("=");
			buf.append(MoaSignURLEncoder.encode(extValues.get(key), this.charSet));
		}
		IniSafeLog.debug("Sign Return Value: "+buf.toString());
		return buf.toString();
	}	
	
	/**
	 * Loads the certificate first and the private key second. A certificate failure logs the path
	 * and throws BIZ_2006. A key failure logs the key path and throws BIZ_2007. For example, a
	 * null signPwd fails in toCharArray inside the second try block and is reported as BIZ_2007.
	 */
	public final String buildCertParams(Context context,
			CertInfo signCert, String signPwd,
			String serverNonce, boolean isRandomVal) throws MoaSignClientSdkException {
		PrivateKey signKey = null;
		X509Certificate x509cert;
		
		try {
			x509cert = x509CertificateInfo.loadCertificateFromFile(signCert.certPath);
		} catch(Exception e) {
			IniSafeLog.error("certPath: "+signCert.certPath);
			IniSafeLog.error(e.toString(), e);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2006, MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2006));
		}
		
		try {
			signKey = CertificateManager.loadPrivateKey(signCert, signPwd.toCharArray(), isRandomVal?1:0);
		} catch(Exception e) {
			IniSafeLog.error("privKeyPath: "+signCert.privKeyPath);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2007, MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2007));
		}
		
		return buildSignedParams(context, serverNonce, x509cert, signKey);
	}
	
	/**
	 * Produces the block &cert=...&er=...&sg=...&devinfo=..., with each value URL-encoded using
	 * charSet.
	 */
	public final String buildSignedParams(Context context, String serverNonce, X509Certificate x509cert, PrivateKey signKey) throws MoaSignClientSdkException {

		StringBuffer buf = new StringBuffer();
		buf.append("&");
		buf.append(CERT);
		String pemCert = toPemCertificate(x509cert);
		String urlEncodedCert = MoaSignURLEncoder.encode(pemCert, this.charSet);
		buf.append(urlEncodedCert);
		
		buf.append("&");
		buf.append(ER);
		// VID random 값을 얻지 못하면 er 값은 빈 문자열로 보낸다.
		String er = null;
		byte[] erVal;
		try {
			// Any exception from getVIDRandom is treated the same as a null result and leads to an
			// empty er, not to a failure.
			erVal = INIHandlerKeyPair.getVIDRandom(signKey, false);
		} catch (Exception e) {
			erVal = null;
		}
		if(erVal != null) {
			// The output of encryptWithNonce is Base64-encoded and then URL-encoded, because
			// Base64 text can contain '+', '/' and '='.
			byte[] encryptedEr = cryptoUtil.encryptWithNonce(serverNonce, erVal);
			try {
				er = new String(Base64Util.encode(encryptedEr));
				IniSafeLog.debug("ER: "+er);
			} catch (IOException e) {
				throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2000, MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2000));
			}
		} else {
			er = "";
		}
		String urlEncodedEr = MoaSignURLEncoder.encode(er, this.charSet);
		buf.append(urlEncodedEr);
		
		buf.append("&");
		buf.append(SG);

		// The sg value is computed with the certificate's own signature algorithm name, for
		// example SHA256withRSA, applied to the server nonce with the loaded private key.
		String signAlg = x509cert.getSigAlgName();
		IniSafeLog.debug("SigAlgorithm: "+signAlg);
		byte[] sigBytes = cryptoUtil.signNonceWithPrivateKey(serverNonce, signKey, signAlg);
		
		String sig = null;
		try {
			sig = new String(Base64Util.encode(sigBytes));
			IniSafeLog.debug("SG: "+sig);
		} catch (IOException e) {
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2000, MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2000));
		}
		String urlEncodedSig = MoaSignURLEncoder.encode(sig, this.charSet);
		buf.append(urlEncodedSig);
		
		// DevInfoManager is given the nonce. This path passes null to getEncDevInfo, while
		// buildSignedParamsFromBytes passes the caller's devInfo bytes.
		DevInfoManager devInfoMgr = new DevInfoManager(context, serverNonce);
		buf.append("&");
		buf.append(DEV_INFO);
		urlEncodedSig = MoaSignURLEncoder.encode(devInfoMgr.getEncDevInfo(null), this.charSet);
		buf.append(urlEncodedSig);
		
		return buf.toString();
	}
	
	/**
	 * Same layout as buildSignedParams, but the sg value is the caller's sign bytes Base64-encoded
	 * as given rather than a signature computed here.
	 */
	public final String buildSignedParamsFromBytes(Context context, String serverNonce, X509Certificate x509Cert, byte[] vid, byte[] sign, byte[] devInfo)
	throws MoaSignClientSdkException {

		StringBuffer buf = new StringBuffer();
		buf.append("&");
		buf.append(CERT);
		String pemCert = toPemCertificate(x509Cert);
		String urlEncoded = MoaSignURLEncoder.encode(pemCert, this.charSet);
		buf.append(urlEncoded);

		buf.append("&");
		buf.append(ER);
		String er = null;
		// Here a null vid is the only case that gives an empty er; a non-null vid is always passed
		// to encryptWithNonce with the nonce.
		if(vid != null) {
			byte[] erVal = cryptoUtil.encryptWithNonce(serverNonce, vid);
			try {
				er = new String(Base64Util.encode(erVal));
				IniSafeLog.debug("ER: "+er);
			} catch (IOException e) {
				throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2000, MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2000));
			}
		} else {
			er = "";
		}
		urlEncoded = MoaSignURLEncoder.encode(er, this.charSet);
		buf.append(urlEncoded);

		buf.append("&");
		buf.append(SG);
		String sig = null;
		try {
			sig = new String(Base64Util.encode(sign));
			IniSafeLog.debug("SG: "+sig);
		} catch (IOException e) {
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2000, MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2000));
		}
		urlEncoded = MoaSignURLEncoder.encode(sig, this.charSet);
		buf.append(urlEncoded);

		DevInfoManager devInfoMgr = new DevInfoManager(context, serverNonce);
		buf.append("&");
		buf.append(DEV_INFO);
		urlEncoded = MoaSignURLEncoder.encode(devInfoMgr.getEncDevInfo(devInfo), this.charSet);
		buf.append(urlEncoded);

		return buf.toString();
	}

	public String generateSignReturnValue(Application application, X509Certificate cert,
			byte[] vid,
			byte[] signature, byte[] signedData, byte[] devInfo, MoaSignPolicy policy,
			HashMap<String, String> extValues) throws MoaSignClientSdkException {
		// Delegates with the application context, so like the Context variant it adds no
		// ssoDeviceId.
		return generateSignReturnValue(application.getApplicationContext(),
				cert, vid, signature, signedData, devInfo, policy, extValues);
	}
}
