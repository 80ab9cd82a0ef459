package com.lordara.moasign.client.sdk.facade;

import android.content.Context;

import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.moasign.client.sdk.biz.CryptoUtil;
import com.lordara.moasign.client.sdk.biz.MoaSignURLEncoder;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.pki.util.Hex;
import com.lordara.xsafe.cert.CertInfo;
import com.lordara.xsafe.cert.INIXSAFEException;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <b>기기에 저장된 인증서를 관리할 때 사용되는 서비스 클래스</b>
 * 
 *
 */
public class Manage extends MoaSignCommon {
	@Deprecated
	public Manage() {
	}
	
	public static final String VERSION = "version";
	public static final String SERIAL = "serial";
	public static final String SIGN_ALGORITHM = "sigAlg";
	public static final String SUBJECT_DN = "subjectDN";
	public static final String ISSUER_DN = "issuerDN";
	public static final String GUBUN = "gubun";
	public static final String NOTAFTER = "notAfter";
	public static final String THUMBPRINT = "thumbPrint";
	public static final String THUMBPRINT_ALGORITHM = "thumbPrintAlg";
	public static final String POLICY = "policy";
	public static final String CERT_PATH = "certPath";
	/**
	 * The same name is used to compute the thumbprint and is reported under thumbPrintAlg, so the
	 * two map entries always agree.
	 */
	public static final String HASH_ALGORITHM = "SHA1";

	/**
	 * <b>기기에 저장된 인증서를 관리할 때 사용되는 서비스 클래스</b>생성자
	 * @param context
	 * @param policy
	 */
	public Manage(Context context,MoaSignPolicy policy) throws MoaSignClientSdkException {
		super(context,policy);
	}

	/**
	 * <b>기기에 저장된 인증서를 관리할 때 사용되는 서비스 클래스</b>생성자
	 * @param context
	 * @param policy
	 */
	public Manage(Context context,HashMap<String, String> policy) throws MoaSignClientSdkException{
		super(context,policy); 
	}

	/**
	 * <b>기기에 저장된 인증서를 관리할 때 사용되는 서비스 클래스</b>생성자
	 * @param context
	 */
	public Manage(Context context)  {
		super(context);
	}

	/**
	 * 인증서 정보와 새로운 비밀번호, 현재 비밀번호를 이용해 selected Certificate 인증서 비밀번호를 변경함.
	 * @param newPassword
	 * @param certInfo
	 * @param password
	 * @return
	 * @throws INIXSAFEException
	 * @deprecated Use changePassword(CertInfo certInfo, char[] password, char[] newPassword) instead
	 */
	//인증서 비밀번호 변경
	@Deprecated
	public boolean changePassword(CertInfo certInfo, String password,String newPassword) throws INIXSAFEException {
		return changePassword(certInfo, password.toCharArray(),newPassword.toCharArray());
	}

	/**
	 * 인증서 정보와 새로운 비밀번호, 현재 비밀번호를 이용해 selected Certificate 인증서 비밀번호를 변경함.
	 * @param certInfo
	 * @param newPassword
	 * @param password
	 * @return
	 * @throws INIXSAFEException
	 */
	//인증서 비밀번호 변경
	public boolean changePassword(CertInfo certInfo, char[] password,char[] newPassword) throws INIXSAFEException {
		return certificateManager.changePassword(certInfo.index, password, newPassword);
	}

	/**
	 * Certificate index를 이용해 certificate 삭제.
	 * @param certInfo
	 * @return
	 * @throws INIXSAFEException
	 */
	public boolean deleteCertificate(CertInfo certInfo)throws INIXSAFEException{
		return certificateManager.deleteUserCert(certInfo.index);
	}


	/**
	 * 인증서 정보와 password,  vid를 이용해 selected Certificate vid check
	 * @param certInfo
	 * @param password
	 * @param vid
	 * @return
	 * @throws INIXSAFEException
	 * @deprecated Use checkVID(CertInfo certInfo, char[] password, char[] vid) instead
	 */
	//인증서 vid 재인증
	@Deprecated
	public boolean checkVID(CertInfo certInfo,String password,String vid) throws INIXSAFEException{		
		return checkVID(certInfo, password.toCharArray(),vid.toCharArray());
	}
	/**
	 * identifier를 이용해 selected Certificate vid check.
	 * @param certInfo
	 * @param password
	 * @param vid
	 * @return
	 * @throws INIXSAFEException
	 */
	//인증서 vid 재인증
	public boolean checkVID(CertInfo certInfo,char[] password,char[] vid) throws INIXSAFEException{		
		// The manager takes vid before the password, which is the reverse of this method's
		// parameter order. Keep that order when editing.
		return certificateManager.checkVID(certInfo.index, vid,password);
	}

	/**
	 * To get the list of all certificates from the certificate manager, without policy filtering.
	 * @return certificate list
	 */
	public ArrayList<CertItem> getCertListNoPolicy(){ 
		// No policy filtering is applied. Every certificate from the manager is wrapped, in the
		// manager's order.
		ArrayList<CertInfo> certInfos = certificateManager.getCertList(); 
		ArrayList<CertItem> certs = new ArrayList<CertItem>();
		for (CertInfo c : certInfos) {
			certs.add(new CertItem(c));
		}
		return certs;
	}
	
  /**
   * CertInfo 정보 및 지정된 cert파일 경로에 있는 인증서 파일을 이용해 인증서 정보를 가져옴.
   * @param certInfo
   * @return 인증서 정보를 담고있는 HashMap
   * @throws MoaSignClientSdkException
   */
  public HashMap<String, String> getCertDetailInfo(CertInfo certInfo) throws MoaSignClientSdkException {
    HashMap<String, String> hm = new HashMap<String, String>();
    X509Certificate cert = null;
    try {
      // The certificate is read from certInfo.certPath. Any failure to load it is reported as code
      // 2006.
      cert = x509CertificateInfo.loadCertificateFromFile(certInfo.certPath);
    } catch (Exception e) {
      int errorCode = MoaSignClientSdkException.BIZ_2006;
      String errorMessage = MoaSignClientSdkException.errorMsgMap.get(errorCode);
      throw new MoaSignClientSdkException(e, errorCode, errorMessage);
    } 

    hm.put(VERSION, cert.getVersion()+"");
    hm.put(SERIAL, cert.getSerialNumber().toString()); 
    hm.put(SIGN_ALGORITHM, cert.getSigAlgName());
    hm.put(SUBJECT_DN, cert.getSubjectDN().toString());
    hm.put(ISSUER_DN, cert.getIssuerDN().toString());
    // Type and expiry come from certInfo, not from the certificate itself. The X509Certificate
    // overload derives both instead.
    hm.put(GUBUN, certInfo.type);
    hm.put(NOTAFTER,certInfo.expireDate);
    hm.put(THUMBPRINT_ALGORITHM, HASH_ALGORITHM);
    byte[] thumbPrint=null;
   	CryptoUtil cu = new CryptoUtil();
	try {
		// A certificate encoding failure is only logged, not thrown, and thumbPrint stays null.
		thumbPrint = cu.doHash(cert.getEncoded(), HASH_ALGORITHM);
	} catch (CertificateEncodingException e) {
		IniSafeLog.error(e.toString(),e);
	}

    String policyInfo = null;
    try {
      // If the policy extension cannot be read, the certificate OID is reported in the policy
      // entry instead.
      policyInfo = x509CertificateInfo.getCertificatePolicy(cert);
    } catch(Exception e) {
      policyInfo = x509CertificateInfo.getCertOID(cert);
    }
    hm.put(THUMBPRINT,Hex.dumpHex(thumbPrint));
    hm.put(POLICY, policyInfo);
    // Only this overload adds certPath, because an X509Certificate alone carries no file location.
    hm.put(CERT_PATH, certInfo.certPath);
    return hm;
  }
  
  /**
	 * X509Certificate 정보를 이용해 인증서 정보를 가져옴.
	 * @param x509Cert
	 * @return
	 * @throws MoaSignClientSdkException
	 */
	public HashMap<String, String> getCertDetailInfo(X509Certificate x509Cert) throws MoaSignClientSdkException {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(VERSION, x509Cert.getVersion()+"");
		hm.put(SERIAL, x509Cert.getSerialNumber().toString()); 
		hm.put(SIGN_ALGORITHM, x509Cert.getSigAlgName());
		hm.put(SUBJECT_DN, x509Cert.getSubjectDN().toString());
		hm.put(ISSUER_DN, x509Cert.getIssuerDN().toString());
		// The type is derived through the certificate manager, since no CertInfo is available
		// here.
		String typeOfCert = certificateManager.getCertType(x509Cert);
		hm.put(GUBUN, typeOfCert);
		// The expiry is formatted as yyyy-MM-dd.
		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd");
		String expireDate = sdf.format(x509Cert.getNotAfter());
		hm.put(NOTAFTER, expireDate);//만료일 
		hm.put(THUMBPRINT_ALGORITHM, HASH_ALGORITHM);
		
		byte[] thumbPrint=null;
		CryptoUtil cu = new CryptoUtil();
		try {
			thumbPrint = cu.doHash(x509Cert.getEncoded(), HASH_ALGORITHM);
		} catch (CertificateEncodingException e) {
			IniSafeLog.error(e.toString(),e);
		}
		
		String policyInfo = null;
		try {
			policyInfo = x509CertificateInfo.getCertificatePolicy(x509Cert);
		} catch (Exception e) {
			policyInfo = x509CertificateInfo.getCertOID(x509Cert);
		}
		
		hm.put(THUMBPRINT, Hex.dumpHex(thumbPrint));
		hm.put(POLICY, policyInfo);
		
		return hm;
	}
	
	

	/**
	 * ReturnValue생성함수
	 * @return
	 */
	public String makeManageReturnValue() {
		// Without user-defined values the result is an empty string.
		StringBuffer sb = new StringBuffer(); 
		
		for (String k : userDefinedReturnValues.keySet()) {
		    //출력형태: &key=URL인코딩된 value
			sb.append("&"+k+"="+MoaSignURLEncoder.encode(userDefinedReturnValues.get(k),mCharSet));
		}
		return sb.toString(); 
	}
	
	/**
	 * 
	 * @param certInfo
	 * @param password
	 * @param newPassword
	 * @param encfree
	 * @return
	 * @throws MoaSignClientSdkException
	 */
	public boolean changePassword(CertInfo certInfo, char[] password, char[] newPassword, boolean encfree) 
			throws MoaSignClientSdkException{
	
		boolean result = false;
		try {
			// encfree is handed through to the manager. Any exception, of any type, becomes code
			// 2022.
			result =  certificateManager.changePassword(certInfo.index, password, newPassword,encfree);
		} catch (Exception e) {
			int errorCode = MoaSignClientSdkException.BIZ_2022;
			String errorMessage = MoaSignClientSdkException.errorMsgMap.get(errorCode);
			throw new MoaSignClientSdkException(e, errorCode, errorMessage ); 
		}
		
		return result;
	}
	
	/**
	 * 
	 * @param certInfo
	 * @param password
	 * @param vid
	 * @param encfree
	 * @return
	 * @throws MoaSignClientSdkException
	 */
	public boolean checkVID(CertInfo certInfo, char[] password, char[] vid, boolean encfree) 
			throws MoaSignClientSdkException{
		boolean result = false;
		try {
			// vid is passed before password, matching the manager's order. Failures share code
			// 2022 with the encfree changePassword.
			result =  certificateManager.checkVID(certInfo.index, vid, password,encfree);
		} catch (Exception e) {
			int errorCode = MoaSignClientSdkException.BIZ_2022;
			String errorMessage = MoaSignClientSdkException.errorMsgMap.get(errorCode);
			throw new MoaSignClientSdkException(e, errorCode, errorMessage ); 
		}
		
		return result;
	}
	
	/**
	 * 
	 * @param certInfo
	 * @param password
	 * @param vid
	 * @param enckey
	 * @return
	 * @throws MoaSignClientSdkException
	 * @deprecated Use checkVID(CertInfo certInfo, char[] password, char[] vid, boolean encfree) instead
	 */
	@Deprecated
	public boolean checkVID(CertInfo certInfo, String password, String vid, boolean enckey) 
			throws MoaSignClientSdkException{
		// password and vid must not be null, because toCharArray is called on both before
		// delegating.
		return checkVID(certInfo, password.toCharArray(), vid.toCharArray(), enckey);
	}
	
	/**
	 * 
	 * @param certInfo
	 * @param password
	 * @param newPassword
	 * @param enckey
	 * @return
	 * @deprecated Use changePassword(CertInfo certInfo, char[] password, char[] newPassword, boolean encfree) instead
	 * @throws MoaSignClientSdkException
	 */
	@Deprecated
	public boolean changePassword(CertInfo certInfo, String password, String newPassword,boolean enckey) 
			throws MoaSignClientSdkException{
		return changePassword(certInfo, password.toCharArray(), newPassword.toCharArray(), enckey);
	}
}
